/*
 * Binds the dialog_play_to layout, a LinearLayoutCompat root holding two buttons and a text input,
 * to typed fields so callers skip repeated id lookups. Both inflate overloads end in bind, which
 * finds each required child by id. It either returns a fully populated instance or throws naming
 * the first view it could not find. The instance holds only final references and keeps no other
 * state.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class DialogPlayToBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton dialogPlayToButtonAccept;

  @NonNull
  public final AppCompatButton dialogPlayToButtonCancel;

  @NonNull
  public final AppCompatEditText dialogPlayToInput;

  private DialogPlayToBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton dialogPlayToButtonAccept,
      @NonNull AppCompatButton dialogPlayToButtonCancel,
      @NonNull AppCompatEditText dialogPlayToInput) {
    this.rootView = rootView;
    this.dialogPlayToButtonAccept = dialogPlayToButtonAccept;
    this.dialogPlayToButtonCancel = dialogPlayToButtonCancel;
    this.dialogPlayToInput = dialogPlayToInput;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlayToBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlayToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false makes inflate return the layout's own root rather than the
    // parent, while the parent still supplies layout params; attaching by hand afterwards keeps
    // bind working on that root.
    View root = inflater.inflate(R.layout.dialog_play_to, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlayToBinding bind(@NonNull View rootView) {
    int id;
    // id always holds the last id tried, so after a break it names the first missing view; if the
    // accept button is absent, the message names dialog_play_to_button_accept and the later
    // lookups never run.
    missingId: {
      id = R.id.dialog_play_to_button_accept;
      AppCompatButton dialogPlayToButtonAccept = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayToButtonAccept == null) {
        break missingId;
      }

      id = R.id.dialog_play_to_button_cancel;
      AppCompatButton dialogPlayToButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayToButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_play_to_input;
      AppCompatEditText dialogPlayToInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayToInput == null) {
        break missingId;
      }

      // The cast assumes a LinearLayoutCompat root; any other root type throws ClassCastException
      // here instead of returning.
      return new DialogPlayToBinding((LinearLayoutCompat) rootView, dialogPlayToButtonAccept,
          dialogPlayToButtonCancel, dialogPlayToInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
