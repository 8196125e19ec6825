/*
 * Binds the fragment_client_settings layout, whose root is a NestedScrollView, to two buttons, an
 * image button, a switch, a text view and the root itself. bind looks up five children by id and
 * reuses the root for the clientSettings field, so that field and getRoot return the same object.
 * Both inflate overloads funnel into bind. A missing child aborts construction with a
 * NullPointerException naming its id.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class FragmentClientSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton buttonReinstallGame;

  @NonNull
  public final AppCompatButton buttonResetSettings;

  @NonNull
  public final NestedScrollView clientSettings;

  @NonNull
  public final AppCompatImageButton dialogChangeNicknameButton;

  @NonNull
  public final SwitchCompat switchNotificationsSettings;

  @NonNull
  public final AppCompatTextView textNickname;

  /**
   * bind passes the same view as both rootView and clientSettings, so the two fields always refer
   * to one object.
   */
  private FragmentClientSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton buttonReinstallGame,
      @NonNull AppCompatButton buttonResetSettings,
      @NonNull NestedScrollView clientSettings,
      @NonNull AppCompatImageButton dialogChangeNicknameButton,
      @NonNull SwitchCompat switchNotificationsSettings,
      @NonNull AppCompatTextView textNickname) {
    this.rootView = rootView;
    this.buttonReinstallGame = buttonReinstallGame;
    this.buttonResetSettings = buttonResetSettings;
    this.clientSettings = clientSettings;
    this.dialogChangeNicknameButton = dialogChangeNicknameButton;
    this.switchNotificationsSettings = switchNotificationsSettings;
    this.textNickname = textNickname;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentClientSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentClientSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root, which bind needs; the parent
    // only lends layout params here.
    View root = inflater.inflate(R.layout.fragment_client_settings, parent, false);
    // Needs a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentClientSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The first failed lookup leaves its id in id and jumps past the return, so only that one
    // missing view is reported.
    missingId: {
      id = R.id.button_reinstall_game;
      AppCompatButton buttonReinstallGame = ViewBindings.findChildViewById(rootView, id);
      if (buttonReinstallGame == null) {
        break missingId;
      }

      id = R.id.button_reset_settings;
      AppCompatButton buttonResetSettings = ViewBindings.findChildViewById(rootView, id);
      if (buttonResetSettings == null) {
        break missingId;
      }

      // The root is taken as is, not looked up, because the child search covers only descendants
      // and would never match the root's own id. This cast runs before the remaining lookups, so a
      // root of the wrong type throws ClassCastException even when later views are also missing.
      NestedScrollView clientSettings = (NestedScrollView) rootView;

      id = R.id.dialog_change_nickname_button;
      // The assignment checks the found view's type, so a view with this id that is not an
      // AppCompatImageButton throws ClassCastException here.
      AppCompatImageButton dialogChangeNicknameButton = ViewBindings.findChildViewById(rootView, id);
      if (dialogChangeNicknameButton == null) {
        break missingId;
      }

      id = R.id.switch_notifications_settings;
      SwitchCompat switchNotificationsSettings = ViewBindings.findChildViewById(rootView, id);
      if (switchNotificationsSettings == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all five children were found.
      id = R.id.text_nickname;
      AppCompatTextView textNickname = ViewBindings.findChildViewById(rootView, id);
      if (textNickname == null) {
        break missingId;
      }

      return new FragmentClientSettingsBinding((NestedScrollView) rootView, buttonReinstallGame,
              buttonResetSettings, clientSettings, dialogChangeNicknameButton, switchNotificationsSettings, textNickname);
    }
    // Reached only through a break, with id naming the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
