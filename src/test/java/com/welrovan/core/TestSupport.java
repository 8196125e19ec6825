/*
 * Holds the steps the Robolectric tests share: starting the UpdateServer, resetting the program's
 * static state, pointing the program at the server, opening the splash or main screen the way the
 * program does, and reading back files, dialogs, toasts and started activities. Tests run on the
 * main looper's thread, so waitFor and settle idle that looper in a loop and sleep between passes
 * to give background threads time. resetGlobals must run before each test, as ServerTest does,
 * because the program keeps its links, versions and network status in singletons that outlive a
 * test.
 */
package com.welrovan.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.utils.INIFile;
import com.welrovan.core.utils.Utilities;
import java.io.File;
import java.util.function.BooleanSupplier;
import org.json.JSONArray;
import stubs.UpdateServer;

/** Shared steps of the tests: the update server stand-in, the settings file and waiting. */
public final class TestSupport {
    private TestSupport() {}

    public static UpdateServer startServer() throws Exception {
        // Files are served from stubs/server-data, a path relative to the test's working
        // directory.
        return new UpdateServer(new File("stubs/server-data"), 0);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Points the url_core setting at the stand-in server, as a device user's setting. */
    public static void pointAt(UpdateServer server) {
        // commit, unlike apply, has written the preference by the time the next step reads it.
        app().getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit()
                .putString("url_core", server.base() + "/links.json").commit();
    }

    /** Runs the main looper until the condition holds, or fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // The looper is idled first, so a condition that is already true returns after one
            // pass without sleeping.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                // The sleep gives background threads time between passes; the deadline is checked
                // after the condition, so the last pass still counts.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The class names of the activities that this one has started since the last call. */
    public static java.util.List<String> started(android.app.Activity activity) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each call drains the shadow's queue of started intents; an intent without a component is
        // listed by its action instead.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        }
        return names;
    }

    /** Starts the splash as the program does, grants storage and returns it once it has answered. */
    public static com.welrovan.core.ui.activities.splash.SplashActivity splash(UpdateServer server, Intent intent) {
        com.welrovan.core.ui.activities.splash.SplashActivity splash = org.robolectric.Robolectric
                .buildActivity(com.welrovan.core.ui.activities.splash.SplashActivity.class, intent).setup().get();
        waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        // The server is set after the splash has asked for permission and before the grant, in the
        // same order as StartTest.
        pointAt(server);
        splash.onRequestPermissionsResult(0, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        return splash;
    }

    /** Waits until the activity has started one of the given class, and returns its intent. */
    public static Intent waitStarted(android.app.Activity activity, Class<?> cls) {
        Intent[] found = new Intent[1];
        waitFor(cls.getSimpleName() + " to start", () -> {
            // Every queued intent is drained on each poll and the last match is kept; intents of
            // other classes are dropped, so a later started call will not see them.
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A file under the external storage's CyteRel folder. */
    public static File cyteRel(String path) {
        return new File(android.os.Environment.getExternalStorageDirectory(), "CyteRel/" + path);
    }

    public static String read(File file) {
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads the links as the splash does and opens the main screen; with a nickname in settings.ini. */
    public static MainActivity main(UpdateServer server, String nickname) {
        // NETWORK_STATUS is set to true because resetGlobals leaves it false, and the links are
        // loaded here so the URLs are set before the activity opens.
        pointAt(server);
        Utilities.INSTANCE.setNETWORK_STATUS(true);
        Utilities.INSTANCE.getLinks(app());
        // With a nickname, the file is rewritten to defaults plus that name; with null, it is left
        // as a previous step saved it, so a test can reopen the screen and read its own choices
        // back.
        if (nickname != null) {
            Utilities.INSTANCE.writeDefaultSettings(app());
            INIFile ini = new INIFile(app(), cyteRel("SAMP/settings.ini").getPath());
            ini.setStringProperty("client", "name", nickname, null);
            ini.save();
        }
        MainActivity main = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        // 300 ms of idling lets the work the activity posts at start-up finish before the test
        // touches its views.
        settle(300);
        return main;
    }

    /** The dialog shown last, and its message. */
    public static android.app.Dialog dialog() {
        // This is the latest dialog of any activity, and it may still be one from an earlier step.
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    public static String alertMessage() {
        android.widget.TextView message = dialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Clicks an AlertDialog button and lets its posted click run. */
    public static void press(int which) {
        ((androidx.appcompat.app.AlertDialog) dialog()).getButton(which).performClick();
        // settle(0) still runs its loop once, which gives one idle and one 20 ms sleep for the
        // click that the button posted.
        settle(0);
    }

    public static String toast() {
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** How many times the server has answered exactly this request line. */
    public static long count(UpdateServer server, String request) {
        return server.requests.stream().filter(request::equals).count();
    }

    /** The one-minute server refresh timers that are running. */
    public static long timers() {
        // Counts live threads of any origin that are named update_servers_data_timer.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().equals("update_servers_data_timer")).count();
    }

    /** Takes the device off the network. */
    public static void offline() {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both calls are needed: one marks the default network inactive and the other removes
        // every known network.
        shadowOf(cm).setDefaultNetworkActive(false);
        shadowOf(cm).clearAllNetworks();
    }

    /** Runs the main looper for a while, for work that should not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The do-while runs at least one pass, so a millis of 0 still idles once; unlike waitFor,
        // nothing can end it early.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** The program's global state back to how a fresh process starts. */
    public static void resetGlobals() {
        Utilities.URLS urls = Utilities.URLS.INSTANCE;
        urls.setFILES(""); urls.setLITE_CACHE(""); urls.setFULL_CACHE(""); urls.setVERSIONS("");
        urls.setGAME_SETTINGS(""); urls.setNEWS(""); urls.setSERVERS(""); urls.setMODPACK("");
        urls.setBACKUP(""); urls.setCONFIG(""); urls.setLAUNCHER(""); urls.setREFERAL("");
        // Integer.MAX_VALUE versions and empty URLs cannot match the server's data, so a test that
        // later reads real values knows they were loaded.
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(Integer.MAX_VALUE);
        Utilities.VERSIONS.LOCAL.INSTANCE.setMODPACK(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setFILES(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setMODPACK(Integer.MAX_VALUE);
        Utilities.VERSIONS.SERVER.INSTANCE.setLAUNCHER("");
        Utilities.DATA.INSTANCE.setFILES(new JSONArray());
        Utilities.DATA.INSTANCE.setMODPACK(new JSONArray());
        Utilities.INSTANCE.setNETWORK_STATUS(false);
        Utilities.CLIENT_DATA.INSTANCE.setUUID("");
        Utilities.CLIENT_DATA.INSTANCE.setIS_UUID_CHANGED(false);
        Utilities.INSTANCE.setREQUEST_PERMISSION(false);
        // The flag is static and survives between tests, so it is restored here for any test that
        // turned it off.
        com.google.android.gms.ads.identifier.AdvertisingIdClient.playServicesAvailable = true;
    }
}
