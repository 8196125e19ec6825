/*
 * Drives the main screen's settings controls, its reset and reinstall dialogs, the push message
 * service and the view bindings under Robolectric, and checks each effect where it lands:
 * settings.ini, the cyterel-settings preferences, toasts, subscribed topics and the intents that
 * open SplashActivity. Each test opens the screen through TestSupport.main, which first loads the
 * links from the UpdateServer, so the download URLs are already set. Dialog buttons are looked up
 * in the latest shown dialog, so a step must open its dialog before it presses. Results that
 * arrive after the click are awaited with waitFor or waitStarted.
 */
package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import co.ceryle.radiorealbutton.RadioRealButtonGroup;
import com.client.core.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.activities.splash.SplashActivity;
import com.welrovan.core.utils.INIFile;
import com.welrovan.core.utils.NotificationManagerService;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Client and graphics settings, push notifications and the view bindings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends ServerTest {
    /**
     * Builds a new INIFile from the path on every call, so each assertion sees what the program
     * last saved to disk rather than an earlier read.
     */
    private static INIFile ini() {
        return new INIFile(app(), cyteRel("SAMP/settings.ini").getPath());
    }

    @Test
    public void changeNicknameUpdatesLabelAndDonateField() {
        MainActivity main = main(server, "Ivan_Petrov");
        main.findViewById(R.id.dialog_change_nickname_button).performClick();
        ((TextView) dialog().findViewById(R.id.dialog_change_nickname_input)).setText("Petr_Ivanov");
        dialog().findViewById(R.id.dialog_change_nickname_accept).performClick();
        assertEquals("Petr_Ivanov", ((TextView) main.findViewById(R.id.text_nickname)).getText().toString());
        assertEquals("Petr_Ivanov", ((TextView) main.findViewById(R.id.donate_nickname_input)).getText().toString());
        // One accept click must put the new name in the label, in the donate form's field and in
        // the client section of settings.ini.
        assertEquals("Petr_Ivanov", ini().getStringProperty("client", "name"));

        ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_fps_settings)).getChildAt(2).performClick();
        ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_lines_settings)).getChildAt(2).performClick();
        // Picking the third fps and lines choices rewrites the file, and the name must survive
        // that rewrite; the third fps choice is stored as 90.
        assertEquals("Petr_Ivanov", ini().getStringProperty("client", "name"));
        assertEquals("90", ini().getStringProperty("gui", "fps"));
    }

    @Test
    public void reinstallGameAsksThenGoesToSplashOrToastsOffline() {
        MainActivity main = main(server, "Ivan_Petrov");
        main.findViewById(R.id.button_reinstall_game).performClick();
        dialog().findViewById(R.id.dialog_settings_button_f_accept).performClick();
        // Accepting the reinstall dialog opens the splash with install_type 0; the -1 default
        // would show that the extra was never set.
        assertEquals(0, waitStarted(main, SplashActivity.class).getIntExtra("install_type", -1));

        // Once the device is offline, the same click leads straight to the no-connection toast,
        // with no dialog button pressed.
        offline();
        main = main(server, "Ivan_Petrov");
        main.findViewById(R.id.button_reinstall_game).performClick();
        assertEquals("Нет подключения к Интернету", toast());
    }

    @Test
    public void resetGraphicsDownloadsSettingsWithLinksAlreadyLoaded() {
        MainActivity main = main(server, "Ivan_Petrov");
        main.findViewById(R.id.button_reset_settings).performClick();
        dialog().findViewById(R.id.dialog_settings_button_f_accept).performClick();
        // The success toast can come later than the click, so the test polls for it.
        waitFor("the graphics toast", () -> "Настройки графики были успешно сброшены".equals(toast()));
        // The file's content and the GET line in the server's request log show that the settings
        // were fetched from the server, through the URL that TestSupport.main had already loaded.
        assertTrue(read(cyteRel("gta_sa.set")).contains("FPS = 60"));
        assertTrue(server.requests.contains("GET /gta_sa.set"));
    }

    @Test
    public void resetClientWritesDefaultsAndClearsNickname() {
        MainActivity main = main(server, "Ivan_Petrov");
        // The saved nickname preference and the non-default choices below give the reset something
        // to undo.
        app().getSharedPreferences("cyterel-settings", 0).edit().putString("nickname", "Ivan_Petrov").commit();
        ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_fps_settings)).getChildAt(2).performClick();
        ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_lines_settings)).getChildAt(2).performClick();
        ((SwitchCompat) main.findViewById(R.id.switch_bold_font_settings)).setChecked(true);
        main.findViewById(R.id.button_reset_settings).performClick();
        // In this dialog, s_accept resets the client settings, while f_accept in the test above
        // resets graphics.
        dialog().findViewById(R.id.dialog_settings_button_s_accept).performClick();
        assertEquals("Настройки клиента были успешно сброшены", toast());
        // Defaults after the reset are an empty name, Arial in any letter case, an empty fps
        // entry, 8 chat lines and a chat height of 220.0; the empty fps still shows as fps
        // position 1.
        assertEquals("", ini().getStringProperty("client", "name"));
        assertTrue("arial.ttf".equalsIgnoreCase(ini().getStringProperty("gui", "Font")));
        assertEquals("", ini().getStringProperty("gui", "fps"));
        assertEquals("8", ini().getStringProperty("gui", "ChatMaxMessages"));
        assertEquals("220.0", ini().getStringProperty("gui", "ChatSizeY"));
        // The nickname preference is removed outright rather than set to an empty string, and the
        // label goes back to its placeholder.
        assertFalse(app().getSharedPreferences("cyterel-settings", 0).contains("nickname"));
        assertEquals(1, ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_fps_settings)).getPosition());
        assertEquals("Имя_Фамилия", ((TextView) main.findViewById(R.id.text_nickname)).getText().toString());
    }

    @Test
    public void notificationsSwitchSubscribesOrRevertsOnCancel() {
        MainActivity main = main(server, "Ivan_Petrov");
        SwitchCompat notifications = main.findViewById(R.id.switch_notifications_settings);
        // The switch's starting state is read first, so the test holds whether notifications begin
        // on or off.
        boolean was = notifications.isChecked();
        notifications.setChecked(!was);
        // Flipping the switch opens an AppCompat confirm, and BUTTON_NEGATIVE must put the switch
        // back.
        waitFor("the confirm", () -> dialog() instanceof androidx.appcompat.app.AlertDialog && dialog().isShowing());
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(was, notifications.isChecked());

        notifications.setChecked(!was);
        waitFor("the confirm", () -> dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // With was as the default, a preference that was never written fails the check; the Global
        // topic must then follow the new state.
        assertEquals(!was, app().getSharedPreferences("cyterel-settings", 0).getBoolean("notifications", was));
        assertEquals(!was, FirebaseMessaging.getInstance().getTopics().contains("Global"));
    }

    @Test
    public void graphicsChoicesAreWrittenAndReadBack() {
        MainActivity main = main(server, "Ivan_Petrov");
        RadioRealButtonGroup fps = main.findViewById(R.id.radio_group_fps_settings);
        RadioRealButtonGroup lines = main.findViewById(R.id.radio_group_lines_settings);
        // Fps position 1 pairs with fps 60 in the file; the clicks below pick the third fps
        // choice, the second lines choice and bold font.
        assertEquals(1, fps.getPosition());
        assertEquals("60", ini().getStringProperty("gui", "fps"));
        fps.getChildAt(2).performClick();
        lines.getChildAt(1).performClick();
        ((SwitchCompat) main.findViewById(R.id.switch_bold_font_settings)).setChecked(true);
        // Each choice is saved as it is made: the third fps choice as 90, the second lines choice
        // as 12 messages with a 330 chat height, and bold as arial-b.ttf.
        assertEquals("90", ini().getStringProperty("gui", "fps"));
        assertEquals("12", ini().getStringProperty("gui", "ChatMaxMessages"));
        assertEquals("330", ini().getStringProperty("gui", "ChatSizeY"));
        assertEquals("arial-b.ttf", ini().getStringProperty("gui", "Font"));

        // A null nickname leaves settings.ini as it was saved, so the new activity must read the
        // same choices back into its controls.
        main = main(server, null);
        assertEquals(2, ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_fps_settings)).getPosition());
        assertEquals(1, ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_lines_settings)).getPosition());
        assertTrue(((SwitchCompat) main.findViewById(R.id.switch_bold_font_settings)).isChecked());

        // A value of 75 matches no choice, so the activity falls back to position 1 and writes 60
        // back into the file.
        INIFile bad = ini();
        bad.setStringProperty("gui", "fps", "75", null);
        bad.save();
        main = main(server, null);
        assertEquals(1, ((RadioRealButtonGroup) main.findViewById(R.id.radio_group_fps_settings)).getPosition());
        assertEquals("60", ini().getStringProperty("gui", "fps"));
    }

    @Test
    public void modpackSwitchAndReinstall() {
        MainActivity main = main(server, "Ivan_Petrov");
        SwitchCompat modpack = main.findViewById(R.id.switch_modpack_settings);
        // The reinstall button stays hidden until the modpack_is_installed preference is true.
        assertEquals(View.GONE, main.findViewById(R.id.button_reinstall_modpack).getVisibility());
        modpack.setChecked(true);
        waitFor("the confirm", () -> dialog() != null && dialog().isShowing());
        assertEquals("Установить модпак ?", alertMessage());
        // Declining the install confirm turns the switch back off.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(modpack.isChecked());
        modpack.setChecked(true);
        waitFor("the confirm", () -> dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting opens the splash with install_type 4; the reinstall button later uses the same
        // value, and turning the modpack off uses 5.
        assertEquals(4, waitStarted(main, SplashActivity.class).getIntExtra("install_type", -1));

        app().getSharedPreferences("cyterel-settings", 0).edit().putBoolean("modpack_is_installed", true).commit();
        main = main(server, "Ivan_Petrov");
        View reinstall = main.findViewById(R.id.button_reinstall_modpack);
        assertEquals(View.VISIBLE, reinstall.getVisibility());
        reinstall.performClick();
        dialog().findViewById(R.id.dialog_settings_button_f_accept).performClick();
        assertEquals(4, waitStarted(main, SplashActivity.class).getIntExtra("install_type", -1));

        ((SwitchCompat) main.findViewById(R.id.switch_modpack_settings)).setChecked(false);
        waitFor("the confirm", () -> dialog().isShowing());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, waitStarted(main, SplashActivity.class).getIntExtra("install_type", -1));

        com.welrovan.core.utils.Utilities.URLS.INSTANCE.setMODPACK("");
        main = main(server, "Ivan_Petrov");
        // TestSupport.main reloads the links, so the URL is cleared again after the activity
        // opens; with it empty, turning the switch off must show the unavailable toast.
        com.welrovan.core.utils.Utilities.URLS.INSTANCE.setMODPACK("");
        ((SwitchCompat) main.findViewById(R.id.switch_modpack_settings)).setChecked(false);
        assertEquals("Временно не доступно", toast());
    }

    @Test
    public void dataMessagePostsNotificationWithPicture() {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app().getPackageName());
        // The manifest must route Firebase's MESSAGING_EVENT action to NotificationManagerService,
        // or pushes would never reach it.
        assertEquals(NotificationManagerService.class.getName(),
                app().getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name);
        NotificationManagerService service = Robolectric.buildService(NotificationManagerService.class).create().get();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with no data must post nothing.
        service.onMessageReceived(new RemoteMessage(Collections.emptyMap()));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        Map<String, String> data = new HashMap<>();
        data.put("title", "Новости");
        data.put("body", "Сервер открыт");
        // The image URL points at the UpdateServer, and the picture extra is set only if that
        // image was loaded.
        data.put("image", server.base() + "/news0.png");
        service.onMessageReceived(new RemoteMessage(data));
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Новости", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Основное", posted.getChannelId());
        assertNotNull(posted.extras.get(Notification.EXTRA_PICTURE));
    }

    @Test
    public void everyBindingInflatesAndBindsItsViews() throws Exception {
        // Layouts are inflated with the app's AppTheme wrapped round the application context, the
        // way the activities would theme them.
        LayoutInflater inflater = LayoutInflater.from(new androidx.appcompat.view.ContextThemeWrapper(app(), R.style.AppTheme));
        // The binding classes are found by listing their source folder, a path relative to the
        // working directory; the count of 17 catches a binding that is added or removed.
        String[] names = new File("src/main/java/com/client/core/databinding").list();
        assertEquals(17, names.length);
        for (String name : names) {
            Class<?> binding = Class.forName("com.client.core.databinding." + name.replace(".java", ""));
            ViewBinding bound = (ViewBinding) binding.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
            // Every public field of a binding is a bound view, so a null field means inflate did
            // not find that view in the layout.
            for (Field field : binding.getFields()) {
                assertNotNull(binding.getSimpleName() + "." + field.getName(), field.get(bound));
            }
            assertNotNull(bound.getRoot());
        }
    }
}
