package com.cyterel.launcher.ui.fragments.play;

import android.view.View;
import android.widget.AdapterView;

import com.welrovan.app.ui.screens.play.Server;
import com.welrovan.app.utils.WorkRunner;

import c.c.a.b.c.q.d;

import e.a.l0;

import f.k.d.e_2;

/**
 * Item click handler. It looks up the tapped server and starts the PlayFragment$ServerClick$Launch
 * checks in a new coroutine scope through WorkRunner.
 */
public final class PlayFragment$ServerClick implements AdapterView.OnItemClickListener {

    public final PlayFragment fragment;
    public final e_2 activity;

    public PlayFragment$ServerClick(PlayFragment fragment, e_2 activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View v, int pos, long id) {
        Server itemObject = PlayFragment.getServersAdapter(fragment).getItem(pos);
        // A position that yields no server starts nothing.
        if (itemObject != null) {
            PlayFragment$ServerClick$Launch work = new PlayFragment$ServerClick$Launch(this, itemObject, null);
            d.U(d.a(l0.b_4), null, null, new WorkRunner(work, null), 3, null);
        }
    }
}
