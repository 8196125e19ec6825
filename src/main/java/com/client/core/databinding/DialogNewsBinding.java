/*
 * Binds the dialog_news layout, whose LinearLayoutCompat root contains another LinearLayoutCompat,
 * a close button and three text views, all exposed as final fields. Callers inflate through either
 * inflate overload or pass an already inflated root to bind. bind checks the five ids one after
 * another and returns a binding only if each one resolves. On the first missing view it throws a
 * NullPointerException whose message carries that view's resource name.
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
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class DialogNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Looked up by its own id in bind, separately from the root that getRoot returns.
   */
  @NonNull
  public final LinearLayoutCompat dialogNewsBackground;

  @NonNull
  public final AppCompatButton dialogNewsButtonClose;

  @NonNull
  public final AppCompatTextView dialogNewsDate;

  @NonNull
  public final AppCompatTextView dialogNewsName;

  @NonNull
  public final AppCompatTextView dialogNewsText;

  private DialogNewsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LinearLayoutCompat dialogNewsBackground,
      @NonNull AppCompatButton dialogNewsButtonClose, @NonNull AppCompatTextView dialogNewsDate,
      @NonNull AppCompatTextView dialogNewsName, @NonNull AppCompatTextView dialogNewsText) {
    this.rootView = rootView;
    this.dialogNewsBackground = dialogNewsBackground;
    this.dialogNewsButtonClose = dialogNewsButtonClose;
    this.dialogNewsDate = dialogNewsDate;
    this.dialogNewsName = dialogNewsName;
    this.dialogNewsText = dialogNewsText;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params at inflate time; the root is attached afterwards
    // with addView when attachToParent is true, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The labeled block lets each failed check jump straight to the error path with id still set;
    // e.g. a missing dialog_news_date leaves id at that value and skips the name and text lookups.
    missingId: {
      id = R.id.dialog_news_background;
      LinearLayoutCompat dialogNewsBackground = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewsBackground == null) {
        break missingId;
      }

      id = R.id.dialog_news_button_close;
      AppCompatButton dialogNewsButtonClose = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewsButtonClose == null) {
        break missingId;
      }

      id = R.id.dialog_news_date;
      AppCompatTextView dialogNewsDate = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewsDate == null) {
        break missingId;
      }

      id = R.id.dialog_news_name;
      AppCompatTextView dialogNewsName = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewsName == null) {
        break missingId;
      }

      id = R.id.dialog_news_text;
      AppCompatTextView dialogNewsText = ViewBindings.findChildViewById(rootView, id);
      if (dialogNewsText == null) {
        break missingId;
      }

      return new DialogNewsBinding((LinearLayoutCompat) rootView, dialogNewsBackground,
          dialogNewsButtonClose, dialogNewsDate, dialogNewsName, dialogNewsText);
    }
    // Reached only through a break, since the block's success path returns a binding.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
