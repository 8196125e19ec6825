/*
 * Binds the dialog_change_nickname layout, a RelativeLayout root with two buttons, one edit text
 * and two text views, giving callers typed final fields for each. Inflation and binding are
 * separate steps: the inflate overloads build the view tree and delegate to bind. bind resolves
 * the five children by id in declaration order and stops at the first one that is absent. Because
 * the constructor is private and called only from bind after its null checks, every instance holds
 * non-null views.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class DialogChangeNicknameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton dialogChangeNicknameAccept;

  @NonNull
  public final AppCompatButton dialogChangeNicknameCancel;

  @NonNull
  public final AppCompatEditText dialogChangeNicknameInput;

  @NonNull
  public final AppCompatTextView dialogChangeNicknameName;

  @NonNull
  public final AppCompatTextView dialogChangeNicknameText;

  /**
   * Reached only from bind after every lookup succeeded, which is what backs the NonNull
   * annotations on the fields.
   */
  private DialogChangeNicknameBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton dialogChangeNicknameAccept,
      @NonNull AppCompatButton dialogChangeNicknameCancel,
      @NonNull AppCompatEditText dialogChangeNicknameInput,
      @NonNull AppCompatTextView dialogChangeNicknameName,
      @NonNull AppCompatTextView dialogChangeNicknameText) {
    this.rootView = rootView;
    this.dialogChangeNicknameAccept = dialogChangeNicknameAccept;
    this.dialogChangeNicknameCancel = dialogChangeNicknameCancel;
    this.dialogChangeNicknameInput = dialogChangeNicknameInput;
    this.dialogChangeNicknameName = dialogChangeNicknameName;
    this.dialogChangeNicknameText = dialogChangeNicknameText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogChangeNicknameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogChangeNicknameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout's own root, which bind requires;
    // attaching is done by addView instead, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_change_nickname, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogChangeNicknameBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: if the accept and cancel buttons are found but dialog_change_nickname_input is not,
    // the break leaves id at that input's id and the two text views are never searched.
    missingId: {
      id = R.id.dialog_change_nickname_accept;
      AppCompatButton dialogChangeNicknameAccept = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameAccept == null) {
        break missingId;
      }

      id = R.id.dialog_change_nickname_cancel;
      AppCompatButton dialogChangeNicknameCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameCancel == null) {
        break missingId;
      }

      id = R.id.dialog_change_nickname_input;
      AppCompatEditText dialogChangeNicknameInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameInput == null) {
        break missingId;
      }

      id = R.id.dialog_change_nickname_name;
      AppCompatTextView dialogChangeNicknameName = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameName == null) {
        break missingId;
      }

      id = R.id.dialog_change_nickname_text;
      AppCompatTextView dialogChangeNicknameText = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameText == null) {
        break missingId;
      }

      // The cast assumes the given root is a RelativeLayout; any other root type throws
      // ClassCastException here, even after all lookups succeeded.
      return new DialogChangeNicknameBinding((RelativeLayout) rootView, dialogChangeNicknameAccept,
          dialogChangeNicknameCancel, dialogChangeNicknameInput, dialogChangeNicknameName,
          dialogChangeNicknameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
