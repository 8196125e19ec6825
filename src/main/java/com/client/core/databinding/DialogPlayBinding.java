/*
 * Binds the dialog_play layout: a RelativeLayout root with cancel and join buttons, a
 * LinearLayoutCompat container, two text views and an image view, each exposed as a final field.
 * Either inflate overload inflates the layout and passes its root to bind, and bind can also be
 * called directly on a root obtained elsewhere. bind resolves the six children by id in the order
 * the fields are declared and constructs the binding only after all six are non-null. Otherwise it
 * throws, naming the first missing id.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class DialogPlayBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot, held apart from the child fields; bind obtains it by
   * casting the view passed in to RelativeLayout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton dialogPlayButtonCancel;

  @NonNull
  public final AppCompatButton dialogPlayButtonJoin;

  @NonNull
  public final LinearLayoutCompat dialogPlayLayoutNamePing;

  @NonNull
  public final AppCompatTextView dialogPlayName;

  @NonNull
  public final AppCompatImageView dialogPlayOnline;

  @NonNull
  public final AppCompatTextView dialogPlayText;

  private DialogPlayBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton dialogPlayButtonCancel,
      @NonNull AppCompatButton dialogPlayButtonJoin,
      @NonNull LinearLayoutCompat dialogPlayLayoutNamePing,
      @NonNull AppCompatTextView dialogPlayName, @NonNull AppCompatImageView dialogPlayOnline,
      @NonNull AppCompatTextView dialogPlayText) {
    this.rootView = rootView;
    this.dialogPlayButtonCancel = dialogPlayButtonCancel;
    this.dialogPlayButtonJoin = dialogPlayButtonJoin;
    this.dialogPlayLayoutNamePing = dialogPlayLayoutNamePing;
    this.dialogPlayName = dialogPlayName;
    this.dialogPlayOnline = dialogPlayOnline;
    this.dialogPlayText = dialogPlayText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no parent-derived layout params and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the inflated root itself because attachToRoot is false; with attachToParent true the
    // root is then added to parent, so parent must not be null in that case.
    View root = inflater.inflate(R.layout.dialog_play, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPlayBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Example: with both buttons and dialog_play_layout_name_ping present but dialog_play_name
    // absent, the break leaves id at R.id.dialog_play_name, the last two views are never searched,
    // and the thrown message names dialog_play_name.
    missingId: {
      id = R.id.dialog_play_button_cancel;
      AppCompatButton dialogPlayButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_play_button_join;
      AppCompatButton dialogPlayButtonJoin = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayButtonJoin == null) {
        break missingId;
      }

      id = R.id.dialog_play_layout_name_ping;
      LinearLayoutCompat dialogPlayLayoutNamePing = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayLayoutNamePing == null) {
        break missingId;
      }

      id = R.id.dialog_play_name;
      AppCompatTextView dialogPlayName = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayName == null) {
        break missingId;
      }

      id = R.id.dialog_play_online;
      AppCompatImageView dialogPlayOnline = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayOnline == null) {
        break missingId;
      }

      id = R.id.dialog_play_text;
      AppCompatTextView dialogPlayText = ViewBindings.findChildViewById(rootView, id);
      if (dialogPlayText == null) {
        break missingId;
      }

      return new DialogPlayBinding((RelativeLayout) rootView, dialogPlayButtonCancel,
          dialogPlayButtonJoin, dialogPlayLayoutNamePing, dialogPlayName, dialogPlayOnline,
          dialogPlayText);
    }
    // Converts the int id into its resource name so the exception identifies the view by name
    // rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
