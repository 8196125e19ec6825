package com.cyterel.launcher.ui.fragments.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.app.AlertController;

import com.welrovan.app.ui.screens.play.Server;
import com.welrovan.app.utils.LocalVersions;
import com.welrovan.app.utils.RemoteVersions;
import com.welrovan.app.utils.UiWorkRunner;
import com.welrovan.app.utils.Utils;
import com.cyterel.launcher.R;

import e.a.a0;
import e.a.l0;

import f.b.k.g_2;
import f.b.p.c_2;

import j.k_2;
import j.n.d;
import j.n.j.a.e_2;
import j.n.j.a.h_2;
import j.q.b.l_2;

import java.io.File;

/**
 * Runs the checks that come before a launch, in a fixed order: client install, game install, files
 * install, then the optional update checks. The first check that matches builds a dialog, has it
 * shown, and returns. When no check matches, the game starts.
 */
@e_2(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch extends h_2 implements l_2<d<? super k_2>, Object> {

    public final PlayFragment$ServerClick listener;
    public final Server item;

    public PlayFragment$ServerClick$Launch(PlayFragment$ServerClick listener, Server item, d completion) {
        super(1, completion);
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final Object h(Object completion) {
        return new PlayFragment$ServerClick$Launch(listener, item, (d) completion).j(k_2.a);
    }

    @Override
    public final Object j(Object result) {
        c.c.a.b.c.q.d.l0(result);
        // Game data paths on external storage. If either file exists, the full game install prompt
        // is skipped.
        File texdbTarget = new File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files/texdb/player.img");
        File obbTarget = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.cyterel.game/patch.8.com.rockstargames.gtasa.obb");
        File apkClientTarget = new File(PlayFragment.getValidContext(listener.fragment).getExternalFilesDir(null), "client.apk");
        a0 coroutinesScope;
        // Integer.MAX_VALUE in a version field is treated as "no version". This check needs a
        // known files version and a client.apk already in the app's external files dir.
        if (LocalVersions.files != Integer.MAX_VALUE && apkClientTarget.exists()) {
            Context context = PlayFragment.getValidContext(listener.fragment);
            PackageManager pm = context.getPackageManager();
            boolean clientIsInstalled = true;
            try {
                // NameNotFoundException is the only signal here that the package is absent.
                pm.getPackageInfo("com.cyterel.game", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                clientIsInstalled = false;
            }
            if (clientIsInstalled) {
                g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.a.h = "Для игры на наших серверах необходимо установить клиент.";
                PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(4, this);
                AlertController.b params = dialogBuilder.a;
                params.i = "Установить";
                params.j = installListener;
                dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.CLIENT_INSTALL);
                PlayFragment$ServerClick$Launch$ShowClientInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowClientInstallDialog(dialogBuilder, null);
                // The dialog is shown from a UiWorkRunner job. The return right after it keeps the
                // later checks from stacking a second dialog or starting the game.
                coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                return k_2.a;
            }
        }
        // Neither data file is present, so the prompt offers the game, the files and the client
        // together (action 6).
        if (!texdbTarget.exists() && !obbTarget.exists()) {
            g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
            dialogBuilder.a.h = "Для игры на наших серверах необходимо установить игру, дополнительные файлы и клиент.";
            PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(6, this);
            AlertController.b params = dialogBuilder.a;
            params.i = "Установить";
            params.j = installListener;
            dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.GAME_INSTALL);
            PlayFragment$ServerClick$Launch$ShowGameInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowGameInstallDialog(dialogBuilder, null);
            coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
            c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
            return k_2.a;
        } else if (texdbTarget.exists() || obbTarget.exists()) {
            if (LocalVersions.files == Integer.MAX_VALUE) {
                g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.a.h = "Для игры на наших серверах необходимо установить дополнительные файлы и клиент.";
                PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(7, this);
                AlertController.b params = dialogBuilder.a;
                params.i = "Установить";
                params.j = installListener;
                dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.FILES_INSTALL);
                PlayFragment$ServerClick$Launch$ShowFilesInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowFilesInstallDialog(dialogBuilder, null);
                coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                return k_2.a;
            }
        }
        // With update checks off, every version comparison below is skipped and the game starts
        // directly.
        if (Utils.updateCheckEnabled) {
            // A mismatch counts only when both sides are known. For example, local 3 and remote 4
            // prompt an update, while local 3 and remote MAX_VALUE do not.
            if (LocalVersions.files != RemoteVersions.files && LocalVersions.files != Integer.MAX_VALUE && RemoteVersions.files != Integer.MAX_VALUE) {
                g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.a.h = "Доступно новое обновление для дополнительных файлов и клиента.";
                PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(0, this);
                AlertController.b params = dialogBuilder.a;
                params.i = "Установить";
                params.j = updateListener;
                dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.FILES_UPDATE);
                PlayFragment$ServerClick$Launch$ShowFilesUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowFilesUpdateDialog(dialogBuilder, null);
                coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                return k_2.a;
            }
            SharedPreferences settings = PlayFragment.getValidContext(listener.fragment).getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE);
            // The "pre-upgrade" setting picks which pair is compared: testClient when true, client
            // otherwise. A missing key means false.
            boolean isPreUpgrade = settings.getBoolean("pre-upgrade", false);
            if (isPreUpgrade) {
                if ((LocalVersions.testClient != RemoteVersions.testClient) && ((LocalVersions.testClient != Integer.MAX_VALUE) && (RemoteVersions.testClient != Integer.MAX_VALUE))) {
                    g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.a.h = "Доступно новое обновление для тестового клиента.";
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(1, this);
                    AlertController.b params = dialogBuilder.a;
                    params.i = "Установить";
                    params.j = updateListener;
                    dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.TEST_CLIENT_UPDATE);
                    PlayFragment$ServerClick$Launch$ShowTestClientUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowTestClientUpdateDialog(dialogBuilder, null);
                    coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                    c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                    return k_2.a;
                }
            } else {
                if ((LocalVersions.client != RemoteVersions.client) && ((LocalVersions.client != Integer.MAX_VALUE) && (RemoteVersions.client != Integer.MAX_VALUE))) {
                    g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.a.h = "Доступно новое обновление для клиента.";
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(2, this);
                    AlertController.b params = dialogBuilder.a;
                    params.i = "Установить";
                    params.j = updateListener;
                    dialogBuilder.b(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.CLIENT_UPDATE);
                    PlayFragment$ServerClick$Launch$ShowClientUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowClientUpdateDialog(dialogBuilder, null);
                    coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                    c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                    return k_2.a;
                }
            }
            if ((LocalVersions.modpack != RemoteVersions.modpack) && ((LocalVersions.modpack != Integer.MAX_VALUE) && (RemoteVersions.modpack != Integer.MAX_VALUE))) {
                // A modpack mismatch is ignored unless "modpack_is_installed" is true.
                boolean modpackIsInstalled = settings.getBoolean("modpack_is_installed", false);
                if (modpackIsInstalled) {
                    g_2.a dialogBuilder = new g_2.a(new c_2(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.a.h = "Доступно новое обновление для модпака.";
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(3, this);
                    AlertController.b params = dialogBuilder.a;
                    params.i = "Установить";
                    params.j = updateListener;
                    // Only this prompt has a skip button. Skip (action 5) and cancel
                    // (SkipOnCancel) both start the game, so only Install leaves without playing.
                    PlayFragment$ServerClick$Launch$ButtonAction skipListener = new PlayFragment$ServerClick$Launch$ButtonAction(5, this);
                    AlertController.b params1 = dialogBuilder.a;
                    params1.k = "Пропустить";
                    params1.l = skipListener;
                    PlayFragment$ServerClick$Launch$SkipOnCancel cancelListener = new PlayFragment$ServerClick$Launch$SkipOnCancel(this);
                    dialogBuilder.a.n = cancelListener;
                    PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog(dialogBuilder, null);
                    coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
                    c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showDialog, null), 3, null);
                    return k_2.a;
                }
            }
        }
        // No prompt was needed, so the selected server is launched.
        PlayFragment$ServerClick$Launch$StartGame showNoDialog = new PlayFragment$ServerClick$Launch$StartGame(this, null);
        coroutinesScope = c.c.a.b.c.q.d.a(l0.a());
        c.c.a.b.c.q.d.U(coroutinesScope, null, null, new UiWorkRunner(showNoDialog, null), 3, null);
        return k_2.a;
    }
}
