/*
 * Robolectric tests that place the com.cyterel.launcher play and donate fragments on the main
 * screen. The play tests check which client prompt a server tap shows as the client apk and
 * package change, and that the fragment's timers stop with the screen. The donate test checks that
 * loading the config again keeps one spinner entry per server.
 */
package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.Spinner;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import com.client.core.R;
import com.cyterel.launcher.ui.fragments.donate.DonateFragment;
import com.cyterel.launcher.ui.fragments.play.PlayFragment;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.fragments.donate.DonateViewModel;
import com.welrovan.core.utils.Utilities;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The other versions' play and donate screens, shown on the program's main screen. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest extends ServerTest {
    /**
     * Kept so that a test can destroy the screen that show built.
     */
    private ActivityController<MainActivity> screen;

    /**
     * main() runs the usual start first; a second main screen is then built, and commitNow adds
     * the fragment at once, so its view exists by the time it is returned.
     */
    private <T extends Fragment> T show(T fragment) {
        main(server, "Ivan_Petrov");
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static void tap(ListView list, String message) {
        shadowOf(list).performItemClick(0);
        // The wait succeeds only on a dialog with exactly this message, and dismissing it lets the
        // next tap's dialog be told apart from this one.
        waitFor(message, () -> dialog() != null && dialog().isShowing() && alertMessage().equals(message));
        dialog().dismiss();
    }

    @Test
    public void playAsksForTheClientOnlyWhenItIsMissingAndStopsItsTimer() throws Exception {
        long before = timers();
        PlayFragment play = show(new PlayFragment());
        // Three timers are added: one for the screen started by main(), one for the screen built
        // by show, and one for the play fragment. Destroying the built screen must end its own
        // timer and the fragment's, which leaves before + 1.
        assertEquals(before + 3, timers());
        ListView list = play.requireView().findViewById(R.id.listview_servers);
        waitFor("the servers", () -> list.getAdapter().getCount() == 2);
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(3);
        // An empty client.apk in the external files dir, with the files version set to 3, is the
        // state in which only the client is asked for.
        File apk = new File(app().getExternalFilesDir(null), "client.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        tap(list, "Для игры на наших серверах необходимо установить клиент.");

        // The test then expects the longer message, naming the game, the files and the client,
        // once the com.cyterel.game package is installed.
        PackageInfo client = new PackageInfo();
        client.packageName = "com.cyterel.game";
        shadowOf(app().getPackageManager()).installPackage(client);
        tap(list, "Для игры на наших серверах необходимо установить игру, дополнительные файлы и клиент.");

        screen.destroy();
        waitFor("the timers to end", () -> timers() == before + 1);
    }

    @Test
    public void donateListsEachServerOnceWhenTheConfigComesAgain() {
        DonateFragment donate = show(new DonateFragment());
        Spinner servers = donate.requireView().findViewById(R.id.donate_servers);
        waitFor("the donate servers", () -> servers.getAdapter() != null && servers.getAdapter().getCount() == 3);
        // The pause lets the first load finish before the config requests are counted, so the wait
        // below sees only the second load.
        settle(300);
        long configs = count(server, "GET /config.json");
        new ViewModelProvider(donate).get(DonateViewModel.class).loadConfig(app());
        waitFor("the second config", () -> count(server, "GET /config.json") == configs + 1);
        settle(200);
        // Three entries after the second load means the reloaded servers replaced the first ones
        // instead of being added to them.
        assertEquals(3, servers.getAdapter().getCount());
    }
}
