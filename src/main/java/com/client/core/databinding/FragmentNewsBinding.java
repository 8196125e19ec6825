/*
 * Binds the fragment_news layout, rooted at a ConstraintLayout, to its ListView and
 * SwipeRefreshLayout so callers get both as typed fields. bind requires both views, checking the
 * list first, and both inflate overloads delegate to it.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class FragmentNewsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ListView listviewNews;

  @NonNull
  public final SwipeRefreshLayout refreshNews;

  private FragmentNewsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ListView listviewNews, @NonNull SwipeRefreshLayout refreshNews) {
    this.rootView = rootView;
    this.listviewNews = listviewNews;
    this.refreshNews = refreshNews;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so bind gets the layout root; a true attachToParent then
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_news, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewsBinding bind(@NonNull View rootView) {
    int id;
    // If both views are missing, only listview_news is reported, because id still holds it when
    // the first break runs.
    missingId: {
      id = R.id.listview_news;
      ListView listviewNews = ViewBindings.findChildViewById(rootView, id);
      if (listviewNews == null) {
        break missingId;
      }

      id = R.id.refresh_news;
      SwipeRefreshLayout refreshNews = ViewBindings.findChildViewById(rootView, id);
      if (refreshNews == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when both children
      // were found.
      return new FragmentNewsBinding((ConstraintLayout) rootView, listviewNews, refreshNews);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
