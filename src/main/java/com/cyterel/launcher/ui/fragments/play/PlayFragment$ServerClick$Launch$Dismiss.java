/*
 * Negative button listener for Launch's prompts. Each shared constant only closes its dialog, so
 * nothing further happens for that tap on the server.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.content.DialogInterface;

public final class PlayFragment$ServerClick$Launch$Dismiss implements DialogInterface.OnClickListener {

    public static final PlayFragment$ServerClick$Launch$Dismiss FILES_UPDATE = new PlayFragment$ServerClick$Launch$Dismiss(0);
    public static final PlayFragment$ServerClick$Launch$Dismiss TEST_CLIENT_UPDATE = new PlayFragment$ServerClick$Launch$Dismiss(1);
    public static final PlayFragment$ServerClick$Launch$Dismiss CLIENT_UPDATE = new PlayFragment$ServerClick$Launch$Dismiss(2);
    public static final PlayFragment$ServerClick$Launch$Dismiss CLIENT_INSTALL = new PlayFragment$ServerClick$Launch$Dismiss(3);
    public static final PlayFragment$ServerClick$Launch$Dismiss GAME_INSTALL = new PlayFragment$ServerClick$Launch$Dismiss(4);
    public static final PlayFragment$ServerClick$Launch$Dismiss FILES_INSTALL = new PlayFragment$ServerClick$Launch$Dismiss(5);

    /**
     * Index from 0 to 5, matching the constant that created the instance.
     */
    public final int index;

    public PlayFragment$ServerClick$Launch$Dismiss(int i) {
        this.index = i;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // Every index from 0 to 5 just dismisses the dialog. An index outside that range reaches
        // default and throws a NullPointerException.
        switch (index) {
            case 0:case 1:case 2:case 3:case 4:
                dialog.dismiss();
                return;
            case 5:
                dialog.dismiss();
                return;
            default:
                throw null;
        }
    }
}
