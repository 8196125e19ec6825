/*
 * Checks the splash screen's start-up under Robolectric. The splash asks for storage access; when
 * access is granted it reads the UpdateServer's data and opens the main screen, and when it is
 * denied it offers to ask again. startSplash brings the splash up, waits for its permission
 * request and only then points url_core at the server, after which each test answers the request
 * itself. A separate test feeds a lost network to the registered connectivity callbacks.
 */
package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;
import com.client.core.R;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.activities.splash.SplashActivity;
import com.welrovan.core.utils.Utilities;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The splash asks for storage, then reads the server and goes on to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends ServerTest {
    private SplashActivity startSplash() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        pointAt(server);
        return splash;
    }

    @Test
    public void grantedGoesToMainWithServerVersions() {
        SplashActivity splash = startSplash();
        // Request code 0 is the code that the tests send back in onRequestPermissionsResult.
        assertEquals(0, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        assertTrue(started(splash).contains(MainActivity.class.getName()));
        // resetGlobals left the versions at Integer.MAX_VALUE and the URLs empty, so 3, 2 and the
        // files.zip address can only have come from the server's data.
        assertEquals(3, Utilities.VERSIONS.SERVER.INSTANCE.getFILES());
        assertEquals(2, Utilities.VERSIONS.SERVER.INSTANCE.getMODPACK());
        assertEquals(server.base() + "/files.zip", Utilities.URLS.INSTANCE.getFILES());
    }

    @Test
    public void aLostNetworkIsSeen() {
        startSplash();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // The status is forced true first, so a false afterwards can only come from the onLost
        // calls.
        Utilities.INSTANCE.setNETWORK_STATUS(true);
        offline();
        // Every callback the program registered gets onLost, as the system sends when a network
        // drops.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(network);
        }
        assertFalse(Utilities.INSTANCE.getNETWORK_STATUS());
    }

    @Test
    public void deniedShowsMessageAndAskAgainButton() {
        SplashActivity splash = startSplash();
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        TextView status = splash.findViewById(R.id.text_progress_status);
        assertEquals(splash.getString(R.string.permission_denied), status.getText().toString());
        View again = splash.findViewById(R.id.button_request_permission);
        assertEquals(View.VISIBLE, again.getVisibility());
        assertFalse(started(splash).contains(MainActivity.class.getName()));
        // The ask-again button must issue a new storage request.
        again.performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }
}
