/*
 * Gives typed access to the views of the fragment_settings layout. inflate builds the layout from
 * its resource and hands the root to bind. bind looks up the tab strip and the pager by ID and
 * wraps them, together with the ConstraintLayout root, in an immutable holder. If any ID is
 * missing, bind fails at once rather than returning a partial binding.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.client.core.R;
import com.google.android.material.tabs.TabLayout;

public final class FragmentSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabsSettings;

  @NonNull
  public final ViewPager tabsViewSettings;

  private FragmentSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabLayout tabsSettings, @NonNull ViewPager tabsViewSettings) {
    this.rootView = rootView;
    this.tabsSettings = tabsSettings;
    this.tabsViewSettings = tabsViewSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; attaching is done below so that bind sees the
    // layout's own root. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id first, so a break leaves the failing ID in id for the error message
    // below.
    missingId: {
      id = R.id.tabs_settings;
      TabLayout tabsSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabsSettings == null) {
        break missingId;
      }

      id = R.id.tabs_view_settings;
      ViewPager tabsViewSettings = ViewBindings.findChildViewById(rootView, id);
      if (tabsViewSettings == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; any other root type raises
      // ClassCastException here.
      return new FragmentSettingsBinding((ConstraintLayout) rootView, tabsSettings,
          tabsViewSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
