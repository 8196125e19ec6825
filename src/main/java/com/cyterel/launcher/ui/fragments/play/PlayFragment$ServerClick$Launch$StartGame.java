package com.cyterel.launcher.ui.fragments.play;

import com.welrovan.app.ui.game.GameLauncher;

import j.k_2;
import j.n.d;
import j.n.j.a.e_2;
import j.n.j.a.h_2;
import j.q.b.l_2;

/**
 * Final step when no prompt was needed. It starts the game for the server that was tapped, using
 * the fragment's context.
 */
@e_2(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1$23", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch$StartGame extends h_2 implements l_2<d<? super k_2>, Object> {

    public final PlayFragment$ServerClick$Launch coroutine;

    public PlayFragment$ServerClick$Launch$StartGame(PlayFragment$ServerClick$Launch coroutine, d completion) {
        super(1, completion);
        this.coroutine = coroutine;
    }

    @Override
    public final Object h(Object completion) {
        return new PlayFragment$ServerClick$Launch$StartGame(coroutine, (d) completion).j(k_2.a);
    }

    @Override
    public final Object j(Object result) {
        c.c.a.b.c.q.d.l0(result);
        // The launch is skipped when the activity is finishing, so a closing screen never starts
        // the game.
        if (!coroutine.listener.activity.isFinishing()) {
            GameLauncher gameLauncher = new GameLauncher();
            gameLauncher.start(PlayFragment.getValidContext(coroutine.listener.fragment), coroutine.item);
        }
        return k_2.a;
    }
}
