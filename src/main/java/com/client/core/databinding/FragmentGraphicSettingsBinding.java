/*
 * Binds the fragment_graphic_settings layout, rooted at a NestedScrollView, to a button, two
 * RadioRealButtonGroup controls, two switches, a text view and the root itself as graphicSettings.
 * bind resolves five children by id and reuses the root for graphicSettings, then builds the
 * instance. The first missing child stops the process with a NullPointerException naming its id.
 * Both inflate overloads reach the same bind.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.ceryle.radiorealbutton.RadioRealButtonGroup;

import com.client.core.R;

/**
 * rootView and graphicSettings hold the same object, so getRoot and graphicSettings are
 * interchangeable.
 */
public final class FragmentGraphicSettingsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatButton buttonReinstallModpack;

  @NonNull
  public final NestedScrollView graphicSettings;

  @NonNull
  public final RadioRealButtonGroup radioGroupFpsSettings;

  @NonNull
  public final RadioRealButtonGroup radioGroupLinesSettings;

  @NonNull
  public final SwitchCompat switchBoldFontSettings;

  @NonNull
  public final SwitchCompat switchModpackSettings;

  @NonNull
  public final AppCompatTextView textReinstallModpack;

  private FragmentGraphicSettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatButton buttonReinstallModpack,
      @NonNull NestedScrollView graphicSettings,
      @NonNull RadioRealButtonGroup radioGroupFpsSettings,
      @NonNull RadioRealButtonGroup radioGroupLinesSettings,
      @NonNull SwitchCompat switchBoldFontSettings,
      @NonNull SwitchCompat switchModpackSettings, @NonNull AppCompatTextView textReinstallModpack) {
    this.rootView = rootView;
    this.buttonReinstallModpack = buttonReinstallModpack;
    this.graphicSettings = graphicSettings;
    this.radioGroupFpsSettings = radioGroupFpsSettings;
    this.radioGroupLinesSettings = radioGroupLinesSettings;
    this.switchBoldFontSettings = switchBoldFontSettings;
    this.switchModpackSettings = switchModpackSettings;
    this.textReinstallModpack = textReinstallModpack;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentGraphicSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so root layout params from the XML are not resolved and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGraphicSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so the returned view is the layout root that bind needs; the
    // parent only provides layout params.
    View root = inflater.inflate(R.layout.fragment_graphic_settings, parent, false);
    // When true, parent must be non-null or addView fails.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentGraphicSettingsBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the id of the lookup in progress, so a break reports that view; lookups run in
    // field order, so an earlier missing view hides any later ones.
    missingId: {
      id = R.id.button_reinstall_modpack;
      AppCompatButton buttonReinstallModpack = ViewBindings.findChildViewById(rootView, id);
      if (buttonReinstallModpack == null) {
        break missingId;
      }

      // The root is reused rather than searched for, since the child search only covers
      // descendants. This cast runs after the modpack button lookup, so a missing button is
      // reported before a root of the wrong type would raise ClassCastException.
      NestedScrollView graphicSettings = (NestedScrollView) rootView;

      id = R.id.radio_group_fps_settings;
      // The result is type-checked at this assignment, so a view with this id that is not a
      // RadioRealButtonGroup throws ClassCastException rather than counting as missing.
      RadioRealButtonGroup radioGroupFpsSettings = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupFpsSettings == null) {
        break missingId;
      }

      id = R.id.radio_group_lines_settings;
      RadioRealButtonGroup radioGroupLinesSettings = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupLinesSettings == null) {
        break missingId;
      }

      id = R.id.switch_bold_font_settings;
      SwitchCompat switchBoldFontSettings = ViewBindings.findChildViewById(rootView, id);
      if (switchBoldFontSettings == null) {
        break missingId;
      }

      id = R.id.switch_modpack_settings;
      SwitchCompat switchModpackSettings = ViewBindings.findChildViewById(rootView, id);
      if (switchModpackSettings == null) {
        break missingId;
      }

      id = R.id.text_reinstall_modpack;
      // Last required child; once it is found, every field for the constructor is available.
      AppCompatTextView textReinstallModpack = ViewBindings.findChildViewById(rootView, id);
      if (textReinstallModpack == null) {
        break missingId;
      }

      // The root is cast again here; graphicSettings already holds the same reference, so both
      // fields point to one view.
      return new FragmentGraphicSettingsBinding((NestedScrollView) rootView, buttonReinstallModpack,
              graphicSettings, radioGroupFpsSettings, radioGroupLinesSettings, switchBoldFontSettings, switchModpackSettings,
              textReinstallModpack);
    }
    // Reached only by a break, and turns the stored int id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
