/*
 * Binds the donate confirmation dialog layout to typed references for its root, two buttons and
 * data text. Callers either inflate the layout, optionally attaching it to a parent, or hand an
 * already inflated view to bind. Both paths end in bind, which looks up each child by id and
 * builds a holder whose fields never change afterwards.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import com.client.core.R;

public final class DialogDonateConfirmationBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton dialogDonateButtonAccept;

  @NonNull
  public final AppCompatButton dialogDonateButtonCancel;

  @NonNull
  public final AppCompatTextView dialogDonateDataText;

  private DialogDonateConfirmationBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton dialogDonateButtonAccept,
      @NonNull AppCompatButton dialogDonateButtonCancel,
      @NonNull AppCompatTextView dialogDonateDataText) {
    this.rootView = rootView;
    this.dialogDonateButtonAccept = dialogDonateButtonAccept;
    this.dialogDonateButtonCancel = dialogDonateButtonCancel;
    this.dialogDonateDataText = dialogDonateDataText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDonateConfirmationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout params are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDonateConfirmationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches by itself; attachment happens manually below, so a true
    // attachToParent with a null parent throws when addView is called.
    View root = inflater.inflate(R.layout.dialog_donate_confirmation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDonateConfirmationBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.dialog_donate_button_accept;
      AppCompatButton dialogDonateButtonAccept = rootView.findViewById(id);
      if (dialogDonateButtonAccept == null) {
        break missingId;
      }

      id = R.id.dialog_donate_button_cancel;
      AppCompatButton dialogDonateButtonCancel = rootView.findViewById(id);
      if (dialogDonateButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_donate_data_text;
      AppCompatTextView dialogDonateDataText = rootView.findViewById(id);
      if (dialogDonateDataText == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayoutCompat; any other root type throws
      // ClassCastException here.
      return new DialogDonateConfirmationBinding((LinearLayoutCompat) rootView,
          dialogDonateButtonAccept, dialogDonateButtonCancel, dialogDonateDataText);
    }
    // The lookups stop at the first null, so id still holds the missing view's id. For example, if
    // cancel is absent, the accept id has already been overwritten, and the message names the
    // cancel view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
