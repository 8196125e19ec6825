/*
 * Gives typed access to the item_news layout. inflate builds it from its resource, and bind
 * collects the date and name text views under a LinearLayoutCompat root. bind throws with the
 * resource name of the first ID it cannot find.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class ItemNewsBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView dateNews;

  @NonNull
  public final LinearLayoutCompat itemNews;

  @NonNull
  public final AppCompatTextView nameNews;

  private ItemNewsBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView dateNews, @NonNull LinearLayoutCompat itemNews,
      @NonNull AppCompatTextView nameNews) {
    this.rootView = rootView;
    this.dateNews = dateNews;
    this.itemNews = itemNews;
    this.nameNews = nameNews;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view; parent.addView below does it when requested, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.item_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewsBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break reports which view was missing.
    missingId: {
      id = R.id.date_news;
      AppCompatTextView dateNews = ViewBindings.findChildViewById(rootView, id);
      if (dateNews == null) {
        break missingId;
      }

      // itemNews is the root view itself, not a child, so itemNews and getRoot() return the same
      // object. This cast and the one below fail if the layout root is not a LinearLayoutCompat.
      LinearLayoutCompat itemNews = (LinearLayoutCompat) rootView;

      id = R.id.name_news;
      AppCompatTextView nameNews = ViewBindings.findChildViewById(rootView, id);
      if (nameNews == null) {
        break missingId;
      }

      return new ItemNewsBinding((LinearLayoutCompat) rootView, dateNews, itemNews, nameNews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
