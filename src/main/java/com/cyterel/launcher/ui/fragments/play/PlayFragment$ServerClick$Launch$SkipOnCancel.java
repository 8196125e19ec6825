/*
 * Cancel listener for the modpack update prompt. Closing it with back or an outside tap connects
 * to the server, just like the skip button.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.content.DialogInterface;

import com.welrovan.core.utils.Utilities;

public final class PlayFragment$ServerClick$Launch$SkipOnCancel implements DialogInterface.OnCancelListener {

    public final PlayFragment$ServerClick$Launch coroutine;

    public PlayFragment$ServerClick$Launch$SkipOnCancel(PlayFragment$ServerClick$Launch coroutine) {
        this.coroutine = coroutine;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Skips the connect once the activity has started finishing.
        if (!coroutine.listener.activity.isFinishing()) {
            Utilities.INSTANCE.connectToServer(coroutine.listener.activity, coroutine.item);
        }
    }
}
