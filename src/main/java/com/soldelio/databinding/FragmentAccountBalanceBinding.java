/*
 * Binds the account balance layout's six child views to typed, final fields so callers reach them
 * without repeated lookups. Callers can inflate the layout, optionally attaching it to a parent,
 * or can hand an already inflated root to bind. bind searches for each ID in a fixed order and
 * stops at the first one it cannot find, throwing with that ID's resource name. Otherwise it calls
 * the private constructor, so every field of an existing instance refers to a view that was found.
 */
package com.soldelio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.soldelio.R;

import androidx.viewbinding.ViewBindings;

public final class FragmentAccountBalanceBinding implements ViewBinding {
  /**
   * The layout root; bind casts the given view to ConstraintLayout, so a root of another type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout accountAddBalanceWrapper;

  @NonNull
  public final Button accountAddToBalanceBtn;

  @NonNull
  public final TextView accountBalance;

  @NonNull
  public final Button accountContact;

  @NonNull
  public final TextView accountIsAvailableMsg;

  @NonNull
  public final TextView accountTitle;

  private FragmentAccountBalanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout accountAddBalanceWrapper, @NonNull Button accountAddToBalanceBtn,
      @NonNull TextView accountBalance, @NonNull Button accountContact,
      @NonNull TextView accountIsAvailableMsg, @NonNull TextView accountTitle) {
    this.rootView = rootView;
    this.accountAddBalanceWrapper = accountAddBalanceWrapper;
    this.accountAddToBalanceBtn = accountAddToBalanceBtn;
    this.accountBalance = accountBalance;
    this.accountContact = accountContact;
    this.accountIsAvailableMsg = accountIsAvailableMsg;
    this.accountTitle = accountTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBalanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBalanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the view by hand, so bind receives the
    // layout root rather than the parent. Passing attachToParent as true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_account_balance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBalanceBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view ID so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labelled block, which skips the constructor and falls
    // through to the exception below.
    missingId: {
      id = R.id.account_add_balance_wrapper;
      LinearLayout accountAddBalanceWrapper = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (accountAddBalanceWrapper == null) {
        break missingId;
      }

      id = R.id.account_add_to_balance_btn;
      Button accountAddToBalanceBtn = (Button) ViewBindings.findChildViewById(rootView, id);
      if (accountAddToBalanceBtn == null) {
        break missingId;
      }

      id = R.id.account_balance;
      TextView accountBalance = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountBalance == null) {
        break missingId;
      }

      id = R.id.account_contact;
      Button accountContact = (Button) ViewBindings.findChildViewById(rootView, id);
      if (accountContact == null) {
        break missingId;
      }

      id = R.id.account_is_available_msg;
      TextView accountIsAvailableMsg = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountIsAvailableMsg == null) {
        break missingId;
      }

      id = R.id.account_title;
      TextView accountTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (accountTitle == null) {
        break missingId;
      }

      return new FragmentAccountBalanceBinding((ConstraintLayout) rootView,
          accountAddBalanceWrapper, accountAddToBalanceBtn, accountBalance, accountContact,
          accountIsAvailableMsg, accountTitle);
    }
    // Reached only by a break, so id is the first ID not found; getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
