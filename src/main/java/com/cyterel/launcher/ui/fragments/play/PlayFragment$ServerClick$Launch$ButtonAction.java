/*
 * Turns a prompt button press into the step that follows it: restarting into SplashActivity with
 * an update or install type, handing client.apk to the system installer, or connecting to the
 * tapped server. Launch builds one instance per prompt with an action code. The instance reaches
 * the fragment, the activity and the server through owner. Every branch dismisses the dialog as
 * its last step.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.welrovan.core.utils.Utilities;
import com.cyterel.launcher.ui.activities.splash.SplashActivity;

import java.io.File;

/**
 * Positive and skip actions for the prompts, chosen by action code.
 */
public final class PlayFragment$ServerClick$Launch$ButtonAction implements DialogInterface.OnClickListener {

    /**
     * Code chosen by Launch: 0 to 3 pick an update, 4 installs the client, 5 connects, and 6 and 7
     * pick an install.
     */
    public final int action;
    /**
     * Launch job that built this listener; its listener field supplies the fragment and activity,
     * and its item supplies the server for code 5.
     */
    public final PlayFragment$ServerClick$Launch owner;

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // Codes 0, 1, 2, 3, 6 and 7 start SplashActivity and then finish the current activity, so
        // the splash screen runs the update or install. Any code outside 0 to 7 reaches default
        // and throws a NullPointerException.
        switch (action) {
            case 0:
                Intent intent_update_files = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                intent_update_files.putExtra("update_type", 0);
                owner.listener.activity.startActivity(intent_update_files);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            case 1:
                Intent intent_update_test_client = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                // Codes 1 and 2 both send update_type 1, so SplashActivity gets the same extra for
                // the test client prompt and the regular client prompt.
                intent_update_test_client.putExtra("update_type", 1);
                owner.listener.activity.startActivity(intent_update_test_client);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            case 2:
                Intent intent_update_client = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                intent_update_client.putExtra("update_type", 1);
                owner.listener.activity.startActivity(intent_update_client);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            case 3:
                Intent intent_update_modpack = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                // update_type 2 is sent only for the modpack update prompt.
                intent_update_modpack.putExtra("update_type", 2);
                owner.listener.activity.startActivity(intent_update_modpack);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            case 4:
                Utilities.INSTANCE.writeLog(Utilities.LogLevel.INFO, "Install the client");
                // Launch checks this same path for the downloaded client before it offers this
                // install.
                File apkClient = new File(PlayFragment.getValidContext(owner.listener.fragment).getExternalFilesDir(null), "client.apk");
                Uri apkUri;
                // SDK_INT above M means API 24 and up. From that level, handing a file URI to
                // another app throws FileUriExposedException, so a FileProvider content URI is
                // used. The authority must match a provider declared in the manifest, or
                // getUriForFile throws.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    apkUri = FileProvider.getUriForFile(PlayFragment.getValidContext(owner.listener.fragment), "com.cyterel.launcher.provider", apkClient);
                } else {
                    apkUri = Uri.fromFile(apkClient);
                }
                Intent intent_install_client = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent_install_client.setData(apkUri);
                // Marks the package as not coming from an unknown source and asks the installer to
                // return a result.
                intent_install_client.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                intent_install_client.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                intent_install_client.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent_install_client.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // Uses request code 0. Unlike the SplashActivity branches, this branch does not
                // finish the activity, so the activity is still there to receive the installer's
                // result.
                owner.listener.activity.startActivityForResult(intent_install_client, 0);
                dialog.dismiss();
                return;
            case 5:
                // The guard keeps connectToServer from running against an activity that is already
                // closing.
                if (!owner.listener.activity.isFinishing()) {
                    Utilities.INSTANCE.connectToServer(owner.listener.activity, owner.item);
                }
                dialog.dismiss();
                return;
            case 6:
                Intent intent_install_game_data = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                // install_type 0 goes with the full game install prompt; code 7 sends install_type
                // 1 for the files install prompt.
                intent_install_game_data.putExtra("install_type", 0);
                owner.listener.activity.startActivity(intent_install_game_data);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            case 7:
                Intent intent_install_files = new Intent(PlayFragment.getValidContext(owner.listener.fragment), SplashActivity.class);
                intent_install_files.putExtra("install_type", 1);
                owner.listener.activity.startActivity(intent_install_files);
                owner.listener.activity.finish();
                dialog.dismiss();
                return;
            default:
                throw null;
        }
    }

    public PlayFragment$ServerClick$Launch$ButtonAction(int i, PlayFragment$ServerClick$Launch launch) {
        action = i;
        owner = launch;
    }
}
