/*
 * Links a tap in the server list to the Launch checks, and carries the fragment and its activity
 * to every listener that Launch builds.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.view.View;
import android.widget.AdapterView;

import com.welrovan.core.ui.fragments.play.Server;
import androidx.fragment.app.FragmentActivity;

import com.welrovan.core.utils.Coroutines;

/**
 * Item click handler. It looks up the tapped server and starts the PlayFragment$ServerClick$Launch
 * checks on the IO dispatcher through Coroutines.io.
 */
public final class PlayFragment$ServerClick implements AdapterView.OnItemClickListener {

    /**
     * Read through the static accessors for the adapter and the context.
     */
    public final PlayFragment fragment;
    /**
     * Activity that Launch and its listeners start intents from, finish, and check with
     * isFinishing.
     */
    public final FragmentActivity activity;

    public PlayFragment$ServerClick(PlayFragment fragment, FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        Server itemObject = PlayFragment.getServersAdapter(fragment).getItem(pos);
        // A null item starts no checks.
        if (itemObject != null) {
            PlayFragment$ServerClick$Launch work = new PlayFragment$ServerClick$Launch(this, itemObject, null);
            Coroutines.INSTANCE.io(work);
        }
    }
}
