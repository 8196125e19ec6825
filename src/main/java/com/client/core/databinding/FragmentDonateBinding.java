/*
 * Binds the fragment_donate layout, rooted at a NestedScrollView, to seven typed views: two text
 * inputs, an image, a LinearLayoutCompat, a button, a spinner and a text view. bind resolves them
 * in field order and only then builds the instance, so callers get either every reference
 * populated or an exception. The object holds no state beyond these final references and never
 * reassigns them.
 */
package com.client.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.client.core.R;

/**
 * The references stay tied to the one view tree they were bound from, so re-inflating the layout
 * calls for a new instance from inflate or bind.
 */
public final class FragmentDonateBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final AppCompatEditText donateAmountInput;

  @NonNull
  public final AppCompatImageView donateChildImage;

  @NonNull
  public final LinearLayoutCompat donateDataLayout;

  @NonNull
  public final AppCompatButton donateForPaymentButton;

  @NonNull
  public final AppCompatEditText donateNicknameInput;

  @NonNull
  public final AppCompatSpinner donateServers;

  @NonNull
  public final AppCompatTextView donateWhat;

  private FragmentDonateBinding(@NonNull NestedScrollView rootView,
      @NonNull AppCompatEditText donateAmountInput, @NonNull AppCompatImageView donateChildImage,
      @NonNull LinearLayoutCompat donateDataLayout,
      @NonNull AppCompatButton donateForPaymentButton,
      @NonNull AppCompatEditText donateNicknameInput,
      @NonNull AppCompatSpinner donateServers, @NonNull AppCompatTextView donateWhat) {
    this.rootView = rootView;
    this.donateAmountInput = donateAmountInput;
    this.donateChildImage = donateChildImage;
    this.donateDataLayout = donateDataLayout;
    this.donateForPaymentButton = donateForPaymentButton;
    this.donateNicknameInput = donateNicknameInput;
    this.donateServers = donateServers;
    this.donateWhat = donateWhat;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDonateBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are not resolved against a
    // container and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDonateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout root, not the parent, and bind
    // receives the view it expects.
    View root = inflater.inflate(R.layout.fragment_donate, parent, false);
    // attachToParent true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDonateBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that view's id; if the amount input and
    // the spinner were both missing, only donate_amount_input would be reported because it is
    // checked first.
    missingId: {
      id = R.id.donate_amount_input;
      AppCompatEditText donateAmountInput = ViewBindings.findChildViewById(rootView, id);
      if (donateAmountInput == null) {
        break missingId;
      }

      id = R.id.donate_child_image;
      AppCompatImageView donateChildImage = ViewBindings.findChildViewById(rootView, id);
      if (donateChildImage == null) {
        break missingId;
      }

      id = R.id.donate_data_layout;
      LinearLayoutCompat donateDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (donateDataLayout == null) {
        break missingId;
      }

      id = R.id.donate_for_payment_button;
      AppCompatButton donateForPaymentButton = ViewBindings.findChildViewById(rootView, id);
      if (donateForPaymentButton == null) {
        break missingId;
      }

      id = R.id.donate_nickname_input;
      AppCompatEditText donateNicknameInput = ViewBindings.findChildViewById(rootView, id);
      if (donateNicknameInput == null) {
        break missingId;
      }

      id = R.id.donate_servers;
      // The generic lookup checks type at this assignment, so a view with this id that is not an
      // AppCompatSpinner throws ClassCastException instead of yielding null.
      AppCompatSpinner donateServers = ViewBindings.findChildViewById(rootView, id);
      if (donateServers == null) {
        break missingId;
      }

      id = R.id.donate_what;
      AppCompatTextView donateWhat = ViewBindings.findChildViewById(rootView, id);
      if (donateWhat == null) {
        break missingId;
      }

      // The root must be a NestedScrollView, otherwise this cast throws ClassCastException after
      // all seven lookups have succeeded.
      return new FragmentDonateBinding((NestedScrollView) rootView, donateAmountInput,
          donateChildImage, donateDataLayout, donateForPaymentButton, donateNicknameInput,
          donateServers, donateWhat);
    }
    // getResourceName gives the package:type/entry name of the id left by the failed lookup, which
    // makes the message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
