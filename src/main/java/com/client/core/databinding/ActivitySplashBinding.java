/*
 * Binds the activity_splash layout: a LinearLayoutCompat root holding nine required views (four
 * buttons, a progress bar and four text views), exposed as final fields. Callers either inflate
 * the layout through one of the two inflate overloads or hand an existing root to bind. Every path
 * ends in bind, which looks the views up in field order and constructs the binding only when all
 * nine are found. A missing view aborts with a NullPointerException carrying its resource name, so
 * a partial binding is never returned.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatButton buttonBad;

  @NonNull
  public final AppCompatButton buttonBadArchive;

  @NonNull
  public final AppCompatButton buttonRequestPermission;

  @NonNull
  public final AppCompatButton buttonResume;

  @NonNull
  public final ProgressBar progressbarLoad;

  @NonNull
  public final AppCompatTextView textLoading;

  @NonNull
  public final AppCompatTextView textProgressStatus;

  @NonNull
  public final AppCompatTextView textVersion;

  @NonNull
  public final AppCompatTextView warningText;

  private ActivitySplashBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatButton buttonBad, @NonNull AppCompatButton buttonBadArchive,
      @NonNull AppCompatButton buttonRequestPermission, @NonNull AppCompatButton buttonResume,
      @NonNull ProgressBar progressbarLoad, @NonNull AppCompatTextView textLoading,
      @NonNull AppCompatTextView textProgressStatus, @NonNull AppCompatTextView textVersion,
      @NonNull AppCompatTextView warningText) {
    this.rootView = rootView;
    this.buttonBad = buttonBad;
    this.buttonBadArchive = buttonBadArchive;
    this.buttonRequestPermission = buttonRequestPermission;
    this.buttonResume = buttonResume;
    this.progressbarLoad = progressbarLoad;
    this.textLoading = textLoading;
    this.textProgressStatus = textProgressStatus;
    this.textVersion = textVersion;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the root gets no parent-derived layout
    // params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build layout params from parent while
    // still returning the layout's own root, which bind needs; the manual addView then attaches it
    // when asked, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // Each step records the id before its lookup, so at any break id names exactly the view that
    // was null; e.g. if the first six resolve and text_progress_status does not, the exception
    // names text_progress_status and the later ids are never looked up.
    missingId: {
      id = R.id.button_bad;
      AppCompatButton buttonBad = ViewBindings.findChildViewById(rootView, id);
      if (buttonBad == null) {
        break missingId;
      }

      id = R.id.button_bad_archive;
      AppCompatButton buttonBadArchive = ViewBindings.findChildViewById(rootView, id);
      if (buttonBadArchive == null) {
        break missingId;
      }

      id = R.id.button_request_permission;
      AppCompatButton buttonRequestPermission = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequestPermission == null) {
        break missingId;
      }

      id = R.id.button_resume;
      AppCompatButton buttonResume = ViewBindings.findChildViewById(rootView, id);
      if (buttonResume == null) {
        break missingId;
      }

      id = R.id.progressbar_load;
      ProgressBar progressbarLoad = ViewBindings.findChildViewById(rootView, id);
      if (progressbarLoad == null) {
        break missingId;
      }

      id = R.id.text_loading;
      AppCompatTextView textLoading = ViewBindings.findChildViewById(rootView, id);
      if (textLoading == null) {
        break missingId;
      }

      id = R.id.text_progress_status;
      AppCompatTextView textProgressStatus = ViewBindings.findChildViewById(rootView, id);
      if (textProgressStatus == null) {
        break missingId;
      }

      id = R.id.text_version;
      AppCompatTextView textVersion = ViewBindings.findChildViewById(rootView, id);
      if (textVersion == null) {
        break missingId;
      }

      id = R.id.warning_text;
      AppCompatTextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new ActivitySplashBinding((LinearLayoutCompat) rootView, buttonBad, buttonBadArchive,
          buttonRequestPermission, buttonResume, progressbarLoad, textLoading, textProgressStatus,
          textVersion, warningText);
    }
    // getResourceName turns the int id back into its package-qualified name for the message; this
    // runs only after a break, since the success path returns inside the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
