/*
 * Robolectric tests of the main screen: its tabs, which follow a swipe, the bottom bar and the
 * toolbar, the screen-bound servers timer, the nickname dialog on a first start, and the prompt
 * for a newer launcher. Gestures are drawn as a series of touch events by draw, with line giving a
 * left swipe and circle a closed loop. The loop opens the play-by-address dialog, whose checks and
 * game start are tested last.
 */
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
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The main screen, the nickname, the launcher update and play by address. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends ServerTest {
    @Test
    public void tabsFollowBottomBarAndSwipeAndMenuOpensCommunity() {
        MainActivity main = main(server, "Ivan_Petrov");
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        ViewPager pager = main.findViewById(R.id.nav_pager);
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals(main.getString(R.string.title_news), toolbar.getTitle().toString());

        draw(main, line());
        assertEquals(1, pager.getCurrentItem());
        // The swipe must not be taken for the circle gesture, which would open the play-by-address
        // dialog.
        assertTrue(dialog() == null || !dialog().isShowing());
        assertTrue(nav.getMenu().getItem(1).isChecked());
        assertEquals(main.getString(R.string.our_servers), toolbar.getTitle().toString());

        nav.setSelectedItemId(R.id.navigation_donate);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(main.getString(R.string.replenish_account), toolbar.getTitle().toString());

        assertTrue(shadowOf(main).clickMenuItem(R.id.open_vk));
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals(server.base() + "/community", page.getDataString());
    }

    @Test
    public void theServersTimerEndsWithTheScreen() {
        main(server, "Ivan_Petrov");
        long before = timers();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(before + 1, timers());
        screen.destroy();
        waitFor("the timer to end", () -> timers() == before);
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

    /** A finger drawn through the window along the points (x, y pairs), then a second of frames. */
    private static void draw(MainActivity main, float[] xy) {
        // Events go to the decor view, so every view in the window, the gesture handling included,
        // sees them as a real touch would.
        View decor = main.getWindow().getDecorView();
        long t = android.os.SystemClock.uptimeMillis();
        // The number of points is half the array length; line's 26 values give 13 points, so last
        // is 12. With a single point only a DOWN is sent.
        int last = xy.length / 2 - 1;
        for (int i = 0; i <= last; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == last ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Events are 16 ms apart from one shared down time, so the gesture's speed is fixed
            // regardless of how long the test takes.
            MotionEvent e = MotionEvent.obtain(t, t + i * 16L, action, xy[2 * i], xy[2 * i + 1], 0);
            decor.dispatchTouchEvent(e);
            e.recycle();
        }
        Canvas canvas = new Canvas(Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888));
        // Sixty 16 ms steps advance the main looper by about a second, letting delayed work run,
        // and each step draws the window the way a frame would.
        for (int i = 0; i < 60; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            decor.draw(canvas);
        }
    }

    /** A left swipe, drifting two pixels down. */
    private static float[] line() {
        // Thirteen points move x from 280 down to 40 in steps of 20 while y drifts from 250 to
        // 252; at i = 6 the point is (160, 251).
        float[] xy = new float[26];
        for (int i = 0; i <= 12; i++) {
            xy[2 * i] = 280 - 20 * i;
            xy[2 * i + 1] = 250 + i / 6f;
        }
        return xy;
    }

    private static float[] circle() {
        // Forty-one points trace a radius-100 circle around (160, 250), starting at the top, (160,
        // 150), because of the minus π/2. The loop passes (260, 250) at i = 10 and returns to the
        // top at i = 40, so it closes.
        float[] xy = new float[82];
        for (int i = 0; i <= 40; i++) {
            double a = 2 * Math.PI * i / 40 - Math.PI / 2;
            xy[2 * i] = (float) (160 + 100 * Math.cos(a));
            xy[2 * i + 1] = (float) (250 + 100 * Math.sin(a));
        }
        return xy;
    }

    @Test
    public void circleOpensPlayByAddress() {
        MainActivity main = main(server, "Ivan_Petrov");
        draw(main, circle());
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
