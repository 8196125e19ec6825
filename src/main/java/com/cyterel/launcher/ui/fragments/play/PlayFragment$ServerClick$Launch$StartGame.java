/*
 * Final step of Launch when no prompt is needed: it connects to the tapped server from the main
 * thread.
 */
package com.cyterel.launcher.ui.fragments.play;

import com.welrovan.core.utils.Utilities;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

@DebugMetadata(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1$23", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch$StartGame extends SuspendLambda implements Function1<Continuation<? super Unit>, Object> {

    // Launch job that supplies the activity and the chosen server.
    public final PlayFragment$ServerClick$Launch coroutine;

    public PlayFragment$ServerClick$Launch$StartGame(PlayFragment$ServerClick$Launch coroutine, Continuation completion) {
        super(1, completion);
        this.coroutine = coroutine;
    }

    @Override
    public final Object invoke(Continuation<? super Unit> completion) {
        return new PlayFragment$ServerClick$Launch$StartGame(coroutine, completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Any failed result is rethrown before the connect is attempted.
        ResultKt.throwOnFailure(result);
        // The checks ran earlier through Coroutines.io, so the activity may have started finishing
        // in the meantime. In that case the connect is skipped.
        if (!coroutine.listener.activity.isFinishing()) {
            Utilities.INSTANCE.connectToServer(coroutine.listener.activity, coroutine.item);
        }
        return Unit.INSTANCE;
    }
}
