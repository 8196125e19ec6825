/*
 * Shows the prompt that Launch builds when neither of the two game data files exists.
 */
package com.cyterel.launcher.ui.fragments.play;

import android.app.Dialog;

import androidx.appcompat.app.AlertDialog;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;

/**
 * Coroutine body for the full game install prompt. invoke makes a fresh instance with the given
 * completion and runs invokeSuspend at once.
 */
@DebugMetadata(c = "com.cyterel.launcher.ui.fragments.play.PlayFragment$onViewCreated$1$1$6", f = "PlayFragment.kt", l = {}, m = "invokeSuspend")
public final class PlayFragment$ServerClick$Launch$ShowGameInstallDialog extends SuspendLambda implements Function1<Continuation<? super Unit>, Object> {

    // Builder holding the message, the code 6 install button and the GAME_INSTALL cancel button.
    public final AlertDialog.Builder builder;

    public PlayFragment$ServerClick$Launch$ShowGameInstallDialog(AlertDialog.Builder dialogBuilder, Continuation completion) {
        // Arity 1 matches Function1; Launch passes null as the completion.
        super(1, completion);
        builder = dialogBuilder;
    }

    @Override
    public final Object invoke(Continuation<? super Unit> completion) {
        return new PlayFragment$ServerClick$Launch$ShowGameInstallDialog(builder, completion).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failed result. The Unit that invoke passes lets it continue.
        ResultKt.throwOnFailure(result);
        // Dialogs must be created and shown on the main thread, which is why Launch posts this
        // body through Coroutines.main.
        Dialog dialogInstall = builder.create();
        dialogInstall.show();
        return Unit.INSTANCE;
    }
}
