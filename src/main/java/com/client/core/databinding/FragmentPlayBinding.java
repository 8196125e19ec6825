/*
 * Binds the fragment_play layout, rooted at a ConstraintLayout, to six views: an image, a
 * RelativeLayout, a ListView, two text views and a SwipeRefreshLayout. bind looks them up one by
 * one under the root and constructs the instance only when all six exist. Otherwise it throws a
 * NullPointerException naming the first absent id. Each inflate overload inflates the layout and
 * hands the root to bind.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class FragmentPlayBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imageNews;

  @NonNull
  public final RelativeLayout layoutNews;

  @NonNull
  public final ListView listviewServers;

  @NonNull
  public final AppCompatTextView playNewsDesc;

  @NonNull
  public final AppCompatTextView playNewsName;

  @NonNull
  public final SwipeRefreshLayout refreshServers;

  private FragmentPlayBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageNews, @NonNull RelativeLayout layoutNews,
      @NonNull ListView listviewServers, @NonNull AppCompatTextView playNewsDesc,
      @NonNull AppCompatTextView playNewsName, @NonNull SwipeRefreshLayout refreshServers) {
    this.rootView = rootView;
    this.imageNews = imageNews;
    this.layoutNews = layoutNews;
    this.listviewServers = listviewServers;
    this.playNewsDesc = playNewsDesc;
    this.playNewsName = playNewsName;
    this.refreshServers = refreshServers;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are not resolved and the view stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root rather than the parent, which
    // bind relies on.
    View root = inflater.inflate(R.layout.fragment_play, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPlayBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each failure breaks out with id still set, so only the first
    // missing view in this order is reported.
    missingId: {
      id = R.id.image_news;
      AppCompatImageView imageNews = ViewBindings.findChildViewById(rootView, id);
      if (imageNews == null) {
        break missingId;
      }

      id = R.id.layout_news;
      RelativeLayout layoutNews = ViewBindings.findChildViewById(rootView, id);
      if (layoutNews == null) {
        break missingId;
      }

      id = R.id.listview_servers;
      ListView listviewServers = ViewBindings.findChildViewById(rootView, id);
      if (listviewServers == null) {
        break missingId;
      }

      id = R.id.play_news_desc;
      AppCompatTextView playNewsDesc = ViewBindings.findChildViewById(rootView, id);
      if (playNewsDesc == null) {
        break missingId;
      }

      id = R.id.play_news_name;
      AppCompatTextView playNewsName = ViewBindings.findChildViewById(rootView, id);
      if (playNewsName == null) {
        break missingId;
      }

      id = R.id.refresh_servers;
      // The assignment type-checks the result, so a view with this id that is not a
      // SwipeRefreshLayout throws ClassCastException instead of being treated as missing.
      SwipeRefreshLayout refreshServers = ViewBindings.findChildViewById(rootView, id);
      if (refreshServers == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here after
      // all lookups succeed.
      return new FragmentPlayBinding((ConstraintLayout) rootView, imageNews, layoutNews,
          listviewServers, playNewsDesc, playNewsName, refreshServers);
    }
    // Reached only by a break; the resource name of the stored id makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
