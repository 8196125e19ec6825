/*
 * Gives typed access to the item_server layout. inflate builds it from its resource, and bind
 * looks up the name and player-count text views and three image views under a LinearLayoutCompat
 * root. The five lookups run in a fixed order and the first missing one ends the search, so a
 * binding is only built when every view is present.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

public final class ItemServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatTextView nameServer;

  @NonNull
  public final AppCompatImageView newItemServer;

  @NonNull
  public final AppCompatImageView onlineServer;

  @NonNull
  public final AppCompatTextView playerCountServer;

  @NonNull
  public final AppCompatImageView x2ItemServer;

  private ItemServerBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatTextView nameServer, @NonNull AppCompatImageView newItemServer,
      @NonNull AppCompatImageView onlineServer, @NonNull AppCompatTextView playerCountServer,
      @NonNull AppCompatImageView x2ItemServer) {
    this.rootView = rootView;
    this.nameServer = nameServer;
    this.newItemServer = newItemServer;
    this.onlineServer = onlineServer;
    this.playerCountServer = playerCountServer;
    this.x2ItemServer = x2ItemServer;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  /**
   * This form inflates with no parent, so the root's layout parameters are not resolved against
   * any container.
   */
  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching happens here rather than in the inflater; when attachToParent is true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.item_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemServerBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its ID in id before the lookup, so after a break id names the first missing
    // view. getResourceName then turns that ID into a readable name for the exception.
    missingId: {
      id = R.id.name_server;
      AppCompatTextView nameServer = ViewBindings.findChildViewById(rootView, id);
      if (nameServer == null) {
        break missingId;
      }

      id = R.id.new_item_server;
      AppCompatImageView newItemServer = ViewBindings.findChildViewById(rootView, id);
      if (newItemServer == null) {
        break missingId;
      }

      id = R.id.online_server;
      AppCompatImageView onlineServer = ViewBindings.findChildViewById(rootView, id);
      if (onlineServer == null) {
        break missingId;
      }

      id = R.id.player_count_server;
      AppCompatTextView playerCountServer = ViewBindings.findChildViewById(rootView, id);
      if (playerCountServer == null) {
        break missingId;
      }

      id = R.id.x2_item_server;
      AppCompatImageView x2ItemServer = ViewBindings.findChildViewById(rootView, id);
      if (x2ItemServer == null) {
        break missingId;
      }

      // The root is cast without a type check; a layout whose root is not a LinearLayoutCompat
      // raises ClassCastException here.
      return new ItemServerBinding((LinearLayoutCompat) rootView, nameServer, newItemServer,
          onlineServer, playerCountServer, x2ItemServer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
