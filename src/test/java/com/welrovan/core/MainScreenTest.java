package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;
import com.client.core.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.activities.splash.SplashActivity;
import com.welrovan.core.utils.INIFile;
import com.welrovan.core.utils.Utilities;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 3, 5, 6 and 10: the main screen, the nickname, the launcher update and play by address. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    @Test
    public void tabsFollowBottomBarAndSwipeAndMenuOpensCommunity() {
        MainActivity main = main(server, "Ivan_Petrov");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ViewPager pager = main.findViewById(R.id.nav_pager);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(main.getString(R.string.title_news), toolbar.getTitle().toString());

        nav.setSelectedItemId(R.id.navigation_donate);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.replenish_account), toolbar.getTitle().toString());

        pager.setCurrentItem(3);
        assertTrue(nav.getMenu().getItem(3).isChecked());
        assertEquals(main.getString(R.string.title_settings), toolbar.getTitle().toString());

        assertTrue(shadowOf(main).clickMenuItem(R.id.open_vk));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.base() + "/community", page.getDataString());
    }

    @Test
    public void firstStartAsksForNicknameAndChecksIt() {
        MainActivity main = main(server, null);
        TextView input = dialog().findViewById(R.id.dialog_change_nickname_input);
        View accept = dialog().findViewById(R.id.dialog_change_nickname_accept);
        input.setText("ivan petrov");
        accept.performClick();
        assertTrue(toast().startsWith("Некорректно набран ник-нейм"));
        assertTrue(dialog().isShowing());

        input.setText("Ivan_Petrov");
        accept.performClick();
        assertFalse(dialog().isShowing());
        assertEquals("Ivan_Petrov", new INIFile(main, cyteRel("SAMP/settings.ini").getPath()).getStringProperty("client", "name"));
        assertEquals("Ivan_Petrov", main.getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).getString("nickname", ""));
        assertEquals("Ivan_Petrov", ((TextView) main.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void savedNicknameFillsEmptySettings() {
        app().getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE).edit().putString("nickname", "Oleg_Sidorov").commit();
        Utilities.INSTANCE.writeDefaultSettings(app());
        MainActivity main = main(server, null);
        assertEquals("Oleg_Sidorov", new INIFile(main, cyteRel("SAMP/settings.ini").getPath()).getStringProperty("client", "name"));
        assertFalse(dialog() != null && dialog().isShowing());
    }

    @Test
    public void newLauncherVersionLeadsToLauncherInstall() {
        Utilities.VERSIONS.SERVER.INSTANCE.setLAUNCHER("0.1.44");
        MainActivity main = main(server, "Ivan_Petrov");
        assertEquals("Доступно новое обновление для лаунчера.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        Intent splash = waitStarted(main, SplashActivity.class);
        assertEquals(6, splash.getIntExtra("install_type", -1));
        assertTrue(main.isFinishing());
    }

    private static Gesture circle() {
        ArrayList<GesturePoint> points = new ArrayList<>();
        for (int i = 0; i <= 40; i++) {
            double a = 2 * Math.PI * i / 40 - Math.PI / 2;
            points.add(new GesturePoint((float) (300 + 120 * Math.cos(a)), (float) (300 + 120 * Math.sin(a)), i * 10L));
        }
        Gesture gesture = new Gesture();
        gesture.addStroke(new GestureStroke(points));
        return gesture;
    }

    @Test
    public void circleOpensPlayByAddress() {
        MainActivity main = main(server, "Ivan_Petrov");
        GestureOverlayView overlay = main.findViewById(R.id.gestures);
        main.onGesturePerformed(overlay, circle());
        TextView address = dialog().findViewById(R.id.dialog_play_to_input);
        View join = dialog().findViewById(R.id.dialog_play_to_button_accept);

        address.setText("");
        join.performClick();
        assertEquals("Введите IP-адрес", toast());

        address.setText("127.0.0.1:7777");
        join.performClick();
        Intent game = waitStarted(main, com.client.core.GTASA.class);
        assertEquals("127.0.0.1", game.getStringExtra("address"));
        assertEquals(7777, game.getIntExtra("port", 0));
        assertEquals("127.0.0.1:7777", main.getSharedPreferences("cyterel-settings", 0).getString("last_ip", ""));
    }
}
