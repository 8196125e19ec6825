package com.welrovan.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.welrovan.core.utils.Utilities;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import stubs.UpdateServer;

/** Shared steps of the tests: the update server stand-in, the settings file and waiting. */
public final class TestSupport {
    private TestSupport() {}

    public static UpdateServer startServer() throws Exception {
        return new UpdateServer(new File("stubs/server-data"), 0);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the url_core setting at the stand-in server, as a device user's setting. */
    public static void pointAt(UpdateServer server) {
        app().getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                .putString("url_core", server.base() + "/links.json").commit();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The class names of the activities that this one has started since the last call. */
    public static java.util.List<String> started(android.app.Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The program's global state back to how a fresh process starts. */
    public static void resetGlobals() {
        Utilities.URLS urls = Utilities.URLS.INSTANCE;
        urls.setFILES(""); urls.setLITE_CACHE(""); urls.setFULL_CACHE(""); urls.setVERSIONS("");
        urls.setGAME_SETTINGS(""); urls.setNEWS(""); urls.setSERVERS(""); urls.setMODPACK("");
        urls.setBACKUP(""); urls.setCONFIG(""); urls.setLAUNCHER(""); urls.setREFERAL("");
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(Integer.MAX_VALUE);
        Utilities.VERSIONS.LOCAL.INSTANCE.setMODPACK(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setFILES(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setMODPACK(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setLAUNCHER("");
        Utilities.DATA.INSTANCE.setFILES(new JSONArray());
        Utilities.DATA.INSTANCE.setMODPACK(new JSONArray());
        Utilities.INSTANCE.setNETWORK_STATUS(false);
    }
}
