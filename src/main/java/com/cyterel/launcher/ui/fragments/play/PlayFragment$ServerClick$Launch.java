/*
 * Decides, in the job that PlayFragment$ServerClick starts through Coroutines.io, what must happen
 * before connecting to a tapped server, and shows at most one prompt per tap. The checks run in a
 * fixed order: client APK downloaded but not installed, game data missing, files not installed,
 * and then, only when online, the files, client or test client, and modpack versions. The first
 * check that fails builds an AlertDialog with a ButtonAction and a Dismiss or skip listener, posts
 * it to a Show class through Coroutines.main, and returns. If no check fails, StartGame connects.
 * Version values come from the shared LOCAL and SERVER holders, and Integer.MAX_VALUE turns a
 * comparison off.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.welrovan.core.ui.fragments.play.Server;
import com.welrovan.core.utils.Coroutines;
import com.welrovan.core.utils.Utilities;
import com.welrovan.core.utils.Utilities.VERSIONS.LOCAL;
import com.welrovan.core.utils.Utilities.VERSIONS.SERVER;
import com.client.core.R;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

import java.io.File;

@DebugMetadata(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch extends SuspendLambda implements Function1<Continuation<? super Unit>, Object> {

    // Click handler that created this job. ButtonAction, SkipOnCancel and StartGame reach the
    // fragment and the activity through it.
    public final PlayFragment$ServerClick listener;
    // Server tapped in the list, later passed to connectToServer.
    public final Server item;

    public PlayFragment$ServerClick$Launch(PlayFragment$ServerClick listener, Server item, Continuation completion) {
        super(1, completion);
        this.listener = listener;
        this.item = item;
    }

    @Override
    public final Object invoke(Continuation<? super Unit> completion) {
        // Builds a fresh copy bound to the given completion and runs the checks at once.
        return new PlayFragment$ServerClick$Launch(listener, item, completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // Both paths sit under the shared external storage root. The prompts below only test
        // whether these files exist.
        File texdbTarget = new File(Environment.getExternalStorageDirectory(), "Android/data/com.cyterel.game/files/texdb/player.img");
        File obbTarget = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.cyterel.game/patch.8.com.rockstargames.gtasa.obb");
        // The same client.apk that ButtonAction code 4 hands to the installer.
        File apkClientTarget = new File(PlayFragment.getValidContext(listener.fragment).getExternalFilesDir(null), "client.apk");
        // The client check runs only when the local files version is not Integer.MAX_VALUE and the
        // APK has been downloaded; otherwise control falls through to the data checks. For
        // example, a local files version of 5 with client.apk present leads to the package lookup.
        if (LOCAL.INSTANCE.getFILES() != Integer.MAX_VALUE && apkClientTarget.exists()) {
            Context context = PlayFragment.getValidContext(listener.fragment);
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws NameNotFoundException when the package is absent, so the catch
            // is the only place the flag turns false.
            boolean clientIsInstalled = true;
            try {
                pm.getPackageInfo("com.cyterel.game", PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                clientIsInstalled = false;
            }
            if (!clientIsInstalled) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.setMessage("Для игры на наших серверах необходимо установить клиент.");
                // Code 4 sends client.apk to the system installer; the cancel button only closes
                // the prompt.
                PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(4, this);
                dialogBuilder.setPositiveButton("Установить", installListener);
                dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.CLIENT_INSTALL);
                PlayFragment$ServerClick$Launch$ShowClientInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowClientInstallDialog(dialogBuilder, null);
                // The dialog is shown from a Coroutines.main job. The return right after it keeps the
                // later checks from stacking a second dialog or starting the game.
                Coroutines.INSTANCE.main(showDialog);
                return Unit.INSTANCE;
            }
        }
        // When neither data file exists, the full install (code 6) is offered before any version
        // is compared.
        if (!texdbTarget.exists() && !obbTarget.exists()) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
            dialogBuilder.setMessage("Для игры на наших серверах необходимо установить игру, дополнительные файлы и клиент.");
            PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(6, this);
            dialogBuilder.setPositiveButton("Установить", installListener);
            dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.GAME_INSTALL);
            PlayFragment$ServerClick$Launch$ShowGameInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowGameInstallDialog(dialogBuilder, null);
            Coroutines.INSTANCE.main(showDialog);
            return Unit.INSTANCE;
        } else if (texdbTarget.exists() || obbTarget.exists()) {
            if (LOCAL.INSTANCE.getFILES() == Integer.MAX_VALUE) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.setMessage("Для игры на наших серверах необходимо установить дополнительные файлы и клиент.");
                PlayFragment$ServerClick$Launch$ButtonAction installListener = new PlayFragment$ServerClick$Launch$ButtonAction(7, this);
                dialogBuilder.setPositiveButton("Установить", installListener);
                dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.FILES_INSTALL);
                PlayFragment$ServerClick$Launch$ShowFilesInstallDialog showDialog = new PlayFragment$ServerClick$Launch$ShowFilesInstallDialog(dialogBuilder, null);
                Coroutines.INSTANCE.main(showDialog);
                return Unit.INSTANCE;
            }
        }
        // Offline, every version comparison below is skipped and the game starts
        // directly.
        if (Utilities.INSTANCE.getNETWORK_STATUS()) {
            // Prompts only when both versions are real and differ. For example, LOCAL 3 with
            // SERVER 4 shows the code 0 prompt, while LOCAL 3 with SERVER Integer.MAX_VALUE, or
            // LOCAL 4 with SERVER 4, does not.
            if (LOCAL.INSTANCE.getFILES() != SERVER.INSTANCE.getFILES() && LOCAL.INSTANCE.getFILES() != Integer.MAX_VALUE && SERVER.INSTANCE.getFILES() != Integer.MAX_VALUE) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                dialogBuilder.setMessage("Доступно новое обновление для дополнительных файлов и клиента.");
                PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(0, this);
                dialogBuilder.setPositiveButton("Установить", updateListener);
                dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.FILES_UPDATE);
                PlayFragment$ServerClick$Launch$ShowFilesUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowFilesUpdateDialog(dialogBuilder, null);
                Coroutines.INSTANCE.main(showDialog);
                return Unit.INSTANCE;
            }
            // Private settings file. pre-upgrade and modpack_is_installed both read as false when
            // they are absent.
            SharedPreferences settings = PlayFragment.getValidContext(listener.fragment).getSharedPreferences("cyterel-settings", Context.MODE_PRIVATE);
            boolean isPreUpgrade = settings.getBoolean("pre-upgrade", false);
            // pre-upgrade decides which client line is compared: the test client (code 1) when it
            // is true, the regular client (code 2) otherwise. The two are never both compared.
            if (isPreUpgrade) {
                if ((LOCAL.INSTANCE.getTEST_CLIENT() != SERVER.INSTANCE.getTEST_CLIENT()) && ((LOCAL.INSTANCE.getTEST_CLIENT() != Integer.MAX_VALUE) && (SERVER.INSTANCE.getTEST_CLIENT() != Integer.MAX_VALUE))) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.setMessage("Доступно новое обновление для тестового клиента.");
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(1, this);
                    dialogBuilder.setPositiveButton("Установить", updateListener);
                    dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.TEST_CLIENT_UPDATE);
                    PlayFragment$ServerClick$Launch$ShowTestClientUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowTestClientUpdateDialog(dialogBuilder, null);
                    Coroutines.INSTANCE.main(showDialog);
                    return Unit.INSTANCE;
                }
            } else {
                if ((LOCAL.INSTANCE.getCLIENT() != SERVER.INSTANCE.getCLIENT()) && ((LOCAL.INSTANCE.getCLIENT() != Integer.MAX_VALUE) && (SERVER.INSTANCE.getCLIENT() != Integer.MAX_VALUE))) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.setMessage("Доступно новое обновление для клиента.");
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(2, this);
                    dialogBuilder.setPositiveButton("Установить", updateListener);
                    dialogBuilder.setNegativeButton(R.string.cancel, PlayFragment$ServerClick$Launch$Dismiss.CLIENT_UPDATE);
                    PlayFragment$ServerClick$Launch$ShowClientUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowClientUpdateDialog(dialogBuilder, null);
                    Coroutines.INSTANCE.main(showDialog);
                    return Unit.INSTANCE;
                }
            }
            // The modpack prompt needs two differing real versions and a modpack already marked as
            // installed. Without that mark, the game starts even when the versions differ.
            if ((LOCAL.INSTANCE.getMODPACK() != SERVER.INSTANCE.getMODPACK()) && ((LOCAL.INSTANCE.getMODPACK() != Integer.MAX_VALUE) && (SERVER.INSTANCE.getMODPACK() != Integer.MAX_VALUE))) {
                boolean modpackIsInstalled = settings.getBoolean("modpack_is_installed", false);
                if (modpackIsInstalled) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(PlayFragment.getValidContext(listener.fragment), R.style.CustomAlertDialog));
                    dialogBuilder.setMessage("Доступно новое обновление для модпака.");
                    PlayFragment$ServerClick$Launch$ButtonAction updateListener = new PlayFragment$ServerClick$Launch$ButtonAction(3, this);
                    dialogBuilder.setPositiveButton("Установить", updateListener);
                    // Unlike the other prompts, this one can be passed over: both skip (code 5)
                    // and cancelling still connect to the server.
                    PlayFragment$ServerClick$Launch$ButtonAction skipListener = new PlayFragment$ServerClick$Launch$ButtonAction(5, this);
                    dialogBuilder.setNegativeButton("Пропустить", skipListener);
                    PlayFragment$ServerClick$Launch$SkipOnCancel cancelListener = new PlayFragment$ServerClick$Launch$SkipOnCancel(this);
                    dialogBuilder.setOnCancelListener(cancelListener);
                    PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog showDialog = new PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog(dialogBuilder, null);
                    Coroutines.INSTANCE.main(showDialog);
                    return Unit.INSTANCE;
                }
            }
        }
        // Reached when no check returned early; the connect is posted through Coroutines.main.
        PlayFragment$ServerClick$Launch$StartGame showNoDialog = new PlayFragment$ServerClick$Launch$StartGame(this, null);
        Coroutines.INSTANCE.main(showNoDialog);
        return Unit.INSTANCE;
    }
}
