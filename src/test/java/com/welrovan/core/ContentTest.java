/*
 * Robolectric tests of the main screen's content against the test server that ServerTest provides.
 * They cover the device id and the one-time referral report, the news and servers lists with their
 * caches for offline starts, and the order of prompts before a server is played. They also cover
 * the microphone request that leads to the game activity, the nickname and address checks, and the
 * donate form's checks before the payment page opens. Each test starts screens through the shared
 * helpers and asserts on views, dialogs, toasts, stored preferences, files under cyteRel and the
 * request log kept by the server.
 */
package com.welrovan.core;

import static com.welrovan.core.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.client.core.GTASA;
import com.client.core.R;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welrovan.core.ui.activities.main.MainActivity;
import com.welrovan.core.ui.activities.splash.SplashActivity;
import com.welrovan.core.ui.fragments.news.News;
import com.welrovan.core.ui.fragments.play.Server;
import com.welrovan.core.utils.DataManager;
import com.welrovan.core.utils.Utilities;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device id and referral, news, servers, playing a server, donate. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends ServerTest {
    @Test
    public void deviceIdAndReferralOnceThenChangedFlag() {
        main(server, "Ivan_Petrov");
        waitFor("the referral report", () -> count(server, "POST /referal") == 1);
        String id = Utilities.CLIENT_DATA.INSTANCE.getUUID();
        assertFalse(id.isEmpty());
        waitFor("the stored id", () -> id.equals(app().getSharedPreferences("cyterel-settings", 0).getString("uuid", "")));
        assertFalse(Utilities.CLIENT_DATA.INSTANCE.getIS_UUID_CHANGED());

        // A stored id that differs from the one in memory is what the second start has to notice;
        // commit writes it synchronously, so the next start reads it.
        app().getSharedPreferences("cyterel-settings", 0).edit().putString("uuid", "an-older-id").commit();
        main(server, "Ivan_Petrov");
        waitFor("the changed flag", () -> Utilities.CLIENT_DATA.INSTANCE.getIS_UUID_CHANGED());
        // The pause gives a second referral report time to reach the server, so the count check
        // that follows would catch one.
        settle(300);
        assertEquals(1, count(server, "POST /referal"));
    }

    @Test
    public void withoutPlayServicesTheFirstStartsIdIsKeptForTheNext() {
        AdvertisingIdClient.playServicesAvailable = false;
        // The file must be absent beforehand, so the one checked below can only have been written
        // by this start.
        assertFalse(cyteRel("").exists());
        SplashActivity splash = splash(server, new Intent(app(), SplashActivity.class));
        // The main screen is built from the intent that the splash started, so the id is set up
        // along the normal start path.
        org.robolectric.Robolectric.buildActivity(MainActivity.class, waitStarted(splash, MainActivity.class)).setup();
        File kept = cyteRel("com.google.android.gms");
        waitFor("the kept id", () -> kept.exists() && read(kept).equals(Utilities.CLIENT_DATA.INSTANCE.getUUID()));
        String first = read(kept);

        // Clearing the in-memory id forces the next start to obtain it again, so a match with the
        // kept value shows that it was read from the file.
        Utilities.CLIENT_DATA.INSTANCE.setUUID("");
        main(server, "Ivan_Petrov");
        waitFor("the next start's id", () -> first.equals(Utilities.CLIENT_DATA.INSTANCE.getUUID()));
    }

    @Test
    public void newsListOpensDialogAndComesFromCacheOffline() {
        MainActivity main = main(server, "Ivan_Petrov");
        ListView list = main.findViewById(R.id.listview_news);
        waitFor("the news", () -> list.getAdapter().getCount() == 2);
        News first = (News) list.getAdapter().getItem(0);
        assertEquals("15.12.2026", first.getDate());
        assertTrue(new File(app().getCacheDir(), "n1.jpg").exists());
        shadowOf(list).performItemClick(0);
        assertEquals("Новые машины и квесты.", ((TextView) dialog().findViewById(R.id.dialog_news_text)).getText().toString());

        // From here the server cannot be reached, so the two entries expected below can only come
        // from what the first start stored.
        offline();
        MainActivity again = main(server, "Ivan_Petrov");
        ListView cached = again.findViewById(R.id.listview_news);
        waitFor("the cached news", () -> cached.getAdapter().getCount() == 2);
    }

    @Test
    public void aBodyWithoutTheNewsKeepsTheCachedNews() {
        pointAt(server);
        Utilities.INSTANCE.getLinks(app());
        assertEquals(2, DataManager.INSTANCE.getNews(app()).size());
        // versions.json is a valid response but carries no news, so the title and the count
        // asserted next have to come from the earlier getNews.
        Utilities.URLS.INSTANCE.setNEWS(server.base() + "/versions.json");
        assertEquals("Открытие сервера", DataManager.INSTANCE.getActualNews(app()).getTitle());
        assertEquals(2, DataManager.INSTANCE.getNews(app()).size());
    }

    @Test
    public void serversListMarksRefreshAndActualNews() throws Exception {
        app().getSharedPreferences("cyterel-settings", 0).edit().putString("top_server", "127.0.0.1:7778").commit();
        MainActivity main = main(server, "Ivan_Petrov");
        ListView list = main.findViewById(R.id.listview_servers);
        waitFor("the servers", () -> list.getAdapter().getCount() == 2);
        assertEquals("127.0.0.1:7778", ((Server) list.getAdapter().getItem(0)).getAddress());
        View top = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, top.findViewById(R.id.new_item_server).getVisibility());
        assertEquals(View.GONE, top.findViewById(R.id.player_count_server).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.x2_item_server).getVisibility());
        assertEquals("12 / 1000", ((TextView) second.findViewById(R.id.player_count_server)).getText().toString());

        SwipeRefreshLayout refresh = main.findViewById(R.id.refresh_servers);
        // Counting before the refresh lets the check below require exactly one more fetch.
        long before = count(server, "GET /servers.json");
        refresh.setRefreshing(true);
        // setRefreshing(true) does not call the refresh listener, and SwipeRefreshLayout has no
        // getter for it, so the private mListener is read by reflection and called directly.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();  // the pull's call
        // isRefreshing turns false only when the app clears the spinner after reloading, so this
        // waits for the reload to finish.
        waitFor("the refreshed servers", () -> !refresh.isRefreshing());
        assertEquals(before + 1, count(server, "GET /servers.json"));

        View card = main.findViewById(R.id.layout_news);
        waitFor("the actual news", () -> card.getVisibility() == View.VISIBLE);
        assertEquals("Открытие сервера", ((TextView) main.findViewById(R.id.play_news_name)).getText().toString());
        card.performClick();
        assertEquals("Сервер открыт для всех игроков.", ((TextView) dialog().findViewById(R.id.dialog_news_text)).getText().toString());
    }

    @Test
    public void serversComeFromCacheOffline() {
        main(server, "Ivan_Petrov");
        waitFor("the cache", () -> new File(app().getCacheDir(), "servers.json").exists());
        offline();
        MainActivity main = main(server, "Ivan_Petrov");
        ListView list = main.findViewById(R.id.listview_servers);
        waitFor("the cached servers", () -> list.getAdapter().getCount() == 2);
        assertFalse(((Server) list.getAdapter().getItem(0)).getOnline());
    }

    /**
     * Waits for both servers, taps the first one and waits until a dialog is showing; callers then
     * read that dialog's message or press its buttons.
     */
    private ListView tapServer(MainActivity main) {
        ListView list = main.findViewById(R.id.listview_servers);
        waitFor("the servers", () -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        waitFor("a dialog", () -> dialog() != null && dialog().isShowing());
        return list;
    }

    @Test
    public void playPromptsInOrder() throws Exception {
        MainActivity main = main(server, "Ivan_Petrov");
        tapServer(main);
        assertTrue(alertMessage().contains("установить игру"));
        press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the first prompt starts the splash with install_type 0, the same type that
        // InstallTest uses for the full game install.
        assertEquals(0, waitStarted(main, SplashActivity.class).getIntExtra("install_type", -1));

        // A one-byte player.img is enough for the game to count as present, which moves the prompt
        // on to the additional files.
        cyteRel("texdb").mkdirs();
        Files.write(cyteRel("texdb/player.img").toPath(), new byte[]{1});
        main = main(server, "Ivan_Petrov");
        // The new main screen opens a dialog of its own, which is closed so that the dialog read
        // after the tap is the server's prompt.
        dialog().dismiss();
        tapServer(main);
        assertEquals("Для игры на наших серверах необходимо установить дополнительные файлы.", alertMessage());
        dialog().dismiss();

        // Local files version 2 against server version 3 is one version behind, which yields the
        // files update prompt; accepting it starts the splash with update_type 0.
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(2);
        Utilities.VERSIONS.SERVER.INSTANCE.setFILES(3);
        tapServer(main);
        assertEquals("Доступно новое обновление для дополнительных файлов.", alertMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, waitStarted(main, SplashActivity.class).getIntExtra("update_type", -1));

        // With the files versions now equal, only the modpack is behind, 1 against 2, and the
        // stored modpack_is_installed flag marks it as present.
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(3);
        Utilities.VERSIONS.LOCAL.INSTANCE.setMODPACK(1);
        Utilities.VERSIONS.SERVER.INSTANCE.setMODPACK(2);
        app().getSharedPreferences("cyterel-settings", 0).edit().putBoolean("modpack_is_installed", true).commit();
        main = main(server, "Ivan_Petrov");
        // Granting the microphone keeps its prompt out of the way, so the modpack prompt is the
        // one shown.
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        tapServer(main);
        assertEquals("Доступно новое обновление для модпака.", alertMessage());
        // Declining the modpack update still leads to the play dialog, which is recognised by its
        // join button.
        press(DialogInterface.BUTTON_NEGATIVE);
        waitFor("the play dialog", () -> dialog().findViewById(R.id.dialog_play_button_join) != null);
    }

    @Test
    public void playAsksForMicrophoneThenStartsTheGame() throws Exception {
        cyteRel("texdb").mkdirs();
        Files.write(cyteRel("texdb/player.img").toPath(), new byte[]{1});
        Utilities.VERSIONS.LOCAL.INSTANCE.setFILES(3);
        Utilities.VERSIONS.SERVER.INSTANCE.setFILES(3);
        MainActivity main = main(server, "Ivan_Petrov");
        shadowOf(app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        tapServer(main);
        assertTrue(alertMessage().contains("микрофона"));
        press(DialogInterface.BUTTON_POSITIVE);
        // The permission request must carry request code 1, the code passed back below.
        assertEquals(1, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the test calls the result callback
        // itself with the same code and a granted result.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});

        Intent game = waitStarted(main, GTASA.class);
        assertEquals("127.0.0.1", game.getStringExtra("address"));
        assertEquals(7777, game.getIntExtra("port", 0));
        assertEquals("0.1.43-st-build22.08.240101", game.getStringExtra("launcher_version"));
        assertEquals(Utilities.CLIENT_DATA.INSTANCE.getUUID(), game.getStringExtra("uuid"));
        assertTrue(game.hasExtra("modpack_version") && game.hasExtra("is_uuid_changed"));
        waitFor("the top server", () -> "127.0.0.1:7777".equals(app().getSharedPreferences("cyterel-settings", 0).getString("top_server", "")));
        waitFor("the server's API call", () -> server.requests.contains("GET /api/1"));

        // With the microphone now granted, a second tap goes straight to the play dialog, whose
        // join button starts the game again.
        tapServer(main);
        dialog().findViewById(R.id.dialog_play_button_join).performClick();
        waitStarted(main, GTASA.class);
    }

    @Test
    public void playRefusesWithoutNicknameOrWithBadAddress() {
        MainActivity main = main(server, null);
        Utilities.INSTANCE.connectToServer(main, new Server("127.0.0.1:7777", true, "", "0 / 0", "", "", false));
        waitFor("the nickname toast", () -> "Введите Ваш никнейм".equals(toast()));

        main = main(server, "Ivan_Petrov");
        Utilities.INSTANCE.connectToServer(main, new Server("127.0.0.1", true, "", "0 / 0", "", "", false));
        waitFor("the address toast", () -> "Введите корректный IP-адрес (ip:port)".equals(toast()));
        // Both address cases show the same text, so the toasts are reset to make sure the last
        // check sees a new toast and not the earlier one.
        org.robolectric.shadows.ShadowToast.reset();
        Utilities.INSTANCE.connectToServer(main, new Server("127.0.0.1:port", true, "", "0 / 0", "", "", false));
        waitFor("the port toast", () -> "Введите корректный IP-адрес (ip:port)".equals(toast()));
    }

    @Test
    public void donateChecksThenOpensPaymentPage() {
        MainActivity main = main(server, "Ivan_Petrov");
        Spinner servers = main.findViewById(R.id.donate_servers);
        waitFor("the donate servers", () -> servers.getAdapter() != null && servers.getAdapter().getCount() == 3);
        TextView nickname = main.findViewById(R.id.donate_nickname_input);
        TextView amount = main.findViewById(R.id.donate_amount_input);
        View pay = main.findViewById(R.id.donate_for_payment_button);
        assertEquals("Ivan_Petrov", nickname.getText().toString());

        // Each invalid field is set while the others are still valid or unchecked, so each toast
        // belongs to the field just changed.
        nickname.setText("Ivan Petrov!");
        pay.performClick();
        assertEquals("Введите корректный ник-нейм", toast());
        nickname.setText("Ivan_Petrov");
        amount.setText("0");
        pay.performClick();
        assertEquals("Введите корректную сумму", toast());
        amount.setText("150");
        pay.performClick();
        assertEquals("Выберите сервер", toast());
        // The default selection counts as no server chosen, which is why the previous click asked
        // for a server.
        servers.setSelection(2);
        pay.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("?server=rp2&login=Ivan_Petrov&sum=150"));
    }
}
