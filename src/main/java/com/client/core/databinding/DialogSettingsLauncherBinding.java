/*
 * Binds the dialog_settings_launcher layout, rooted at a RelativeLayout, to six typed child views:
 * three buttons, a LinearLayoutCompat and two text views. Callers reach bind either directly on an
 * existing view or through one of the inflate overloads. bind returns an instance only after all
 * six lookups succeed. Each lookup searches every descendant of the root through each child's
 * findViewById, not only the root's direct children.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

/**
 * Every public field is final and non-null once built, and only bind creates instances, through
 * the private constructor.
 */
public final class DialogSettingsLauncherBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton dialogSettingsButtonCancel;

  @NonNull
  public final AppCompatButton dialogSettingsButtonFAccept;

  @NonNull
  public final AppCompatButton dialogSettingsButtonSAccept;

  @NonNull
  public final LinearLayoutCompat dialogSettingsButtons;

  @NonNull
  public final AppCompatTextView dialogSettingsName;

  @NonNull
  public final AppCompatTextView dialogSettingsText;

  private DialogSettingsLauncherBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton dialogSettingsButtonCancel,
      @NonNull AppCompatButton dialogSettingsButtonFAccept,
      @NonNull AppCompatButton dialogSettingsButtonSAccept,
      @NonNull LinearLayoutCompat dialogSettingsButtons,
      @NonNull AppCompatTextView dialogSettingsName, @NonNull AppCompatTextView dialogSettingsText) {
    this.rootView = rootView;
    this.dialogSettingsButtonCancel = dialogSettingsButtonCancel;
    this.dialogSettingsButtonFAccept = dialogSettingsButtonFAccept;
    this.dialogSettingsButtonSAccept = dialogSettingsButtonSAccept;
    this.dialogSettingsButtons = dialogSettingsButtons;
    this.dialogSettingsName = dialogSettingsName;
    this.dialogSettingsText = dialogSettingsText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSettingsLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are not resolved against any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSettingsLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the inflated root itself; the parent, when
    // given, only supplies layout params at this step.
    View root = inflater.inflate(R.layout.dialog_settings_launcher, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers must pass both or
    // neither.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsLauncherBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in a fixed order: cancel, f_accept, s_accept, buttons, name, text. The first
    // null breaks out with id still set to that view's id, so if both name and text were absent,
    // the exception would report only dialog_settings_name.
    missingId: {
      id = R.id.dialog_settings_button_cancel;
      AppCompatButton dialogSettingsButtonCancel = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsButtonCancel == null) {
        break missingId;
      }

      id = R.id.dialog_settings_button_f_accept;
      AppCompatButton dialogSettingsButtonFAccept = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsButtonFAccept == null) {
        break missingId;
      }

      id = R.id.dialog_settings_button_s_accept;
      AppCompatButton dialogSettingsButtonSAccept = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsButtonSAccept == null) {
        break missingId;
      }

      id = R.id.dialog_settings_buttons;
      // findChildViewById is generic and the assignment checks the type, so a view with this id
      // that is not a LinearLayoutCompat throws ClassCastException rather than being skipped.
      LinearLayoutCompat dialogSettingsButtons = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsButtons == null) {
        break missingId;
      }

      id = R.id.dialog_settings_name;
      AppCompatTextView dialogSettingsName = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsName == null) {
        break missingId;
      }

      id = R.id.dialog_settings_text;
      AppCompatTextView dialogSettingsText = ViewBindings.findChildViewById(rootView, id);
      if (dialogSettingsText == null) {
        break missingId;
      }

      // The root must really be a RelativeLayout; otherwise this cast throws ClassCastException
      // even though every child was found.
      return new DialogSettingsLauncherBinding((RelativeLayout) rootView,
          dialogSettingsButtonCancel, dialogSettingsButtonFAccept, dialogSettingsButtonSAccept,
          dialogSettingsButtons, dialogSettingsName, dialogSettingsText);
    }
    // getResourceName turns the int id into its package:type/entry form, so the message shows the
    // view's id name instead of a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
