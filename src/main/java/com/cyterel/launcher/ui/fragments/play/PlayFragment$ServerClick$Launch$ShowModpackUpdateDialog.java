package com.cyterel.launcher.ui.fragments.play;

import android.app.Dialog;

import f.b.k.g_2;

import j.k_2;
import j.n.d;
import j.n.j.a.e_2;
import j.n.j.a.h_2;
import j.q.b.l_2;

/**
 * Coroutine body for the modpack update prompt. h makes a fresh instance with the given completion
 * and runs j at once.
 */
@e_2(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1$22", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog extends h_2 implements l_2<d<? super k_2>, Object> {

    public final g_2.a builder;

    public PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog(g_2.a dialogBuilder, d completion) {
        super(1, completion);
        builder = dialogBuilder;
    }

    @Override
    public final Object h(Object completion) {
        return new PlayFragment$ServerClick$Launch$ShowModpackUpdateDialog(builder, (d) completion).j(k_2.a);
    }

    @Override
    public final Object j(Object result) {
        c.c.a.b.c.q.d.l0(result);
        // The Dialog is created from the builder that carries the install, skip and cancel
        // listeners, and is shown immediately.
        Dialog dialogUpdate = builder.a();
        dialogUpdate.show();
        return k_2.a;
    }
}
