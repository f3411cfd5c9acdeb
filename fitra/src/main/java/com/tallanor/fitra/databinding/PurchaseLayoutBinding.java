/*
 * Maps the purchase_layout resource onto typed fields: a cancel button, an inner ConstraintLayout,
 * six text views and two plain View elements. inflate creates the view tree and hands it to bind,
 * and bind may also be called on a tree inflated elsewhere. bind searches for each child by id in
 * a fixed order and constructs the binding only when all ten are present. Otherwise it throws a
 * NullPointerException carrying the resource name of the first one not found.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class PurchaseLayoutBinding implements ViewBinding {
  /**
   * Returned by getRoot(). No public field aliases it, since purchaseConst comes from a child
   * lookup rather than from the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button purchCancelBtn;

  @NonNull
  public final ConstraintLayout purchaseConst;

  @NonNull
  public final TextView textVeiiwSubscName;

  @NonNull
  public final TextView textView6;

  @NonNull
  public final TextView textView7;

  @NonNull
  public final TextView textViewAutoRenewed;

  @NonNull
  public final TextView textViewSubscrDescr;

  @NonNull
  public final TextView textViewSubscrPrice;

  /**
   * Plain View type, like view5, so the lookup accepts any widget class under this id.
   */
  @NonNull
  public final View view4;

  @NonNull
  public final View view5;

  /**
   * Private, so only bind creates instances. It passes arguments in declaration order, and with
   * six TextView parameters in a row, a swapped pair would still compile but bind the wrong views.
   */
  private PurchaseLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button purchCancelBtn,
      @NonNull ConstraintLayout purchaseConst, @NonNull TextView textVeiiwSubscName,
      @NonNull TextView textView6, @NonNull TextView textView7,
      @NonNull TextView textViewAutoRenewed, @NonNull TextView textViewSubscrDescr,
      @NonNull TextView textViewSubscrPrice, @NonNull View view4, @NonNull View view5) {
    this.rootView = rootView;
    this.purchCancelBtn = purchCancelBtn;
    this.purchaseConst = purchaseConst;
    this.textVeiiwSubscName = textVeiiwSubscName;
    this.textView6 = textView6;
    this.textView7 = textView7;
    this.textViewAutoRenewed = textViewAutoRenewed;
    this.textViewSubscrDescr = textViewSubscrDescr;
    this.textViewSubscrPrice = textViewSubscrPrice;
    this.view4 = view4;
    this.view5 = view5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, no container layout params are applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params, since attaching is refused in this call. The manual
    // addView below keeps the root that bind receives the same whether or not it is attached.
    View root = inflater.inflate(R.layout.purchase_layout, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Every step writes id before its search, so breaking out of this block leaves id pointing at
    // the first view that was not found.
    missingId: {
      id = R.id.purchCancelBtn;
      Button purchCancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (purchCancelBtn == null) {
        break missingId;
      }

      id = R.id.purchaseConst;
      // Searched among the root's descendants, so the match is a nested ConstraintLayout, not the
      // root itself.
      ConstraintLayout purchaseConst = ViewBindings.findChildViewById(rootView, id);
      if (purchaseConst == null) {
        break missingId;
      }

      id = R.id.textVeiiwSubscName;
      TextView textVeiiwSubscName = ViewBindings.findChildViewById(rootView, id);
      if (textVeiiwSubscName == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.textView7;
      TextView textView7 = ViewBindings.findChildViewById(rootView, id);
      if (textView7 == null) {
        break missingId;
      }

      // A found view of a class other than TextView fails the assignment with ClassCastException
      // instead of reaching the missing-id path.
      id = R.id.textViewAutoRenewed;
      TextView textViewAutoRenewed = ViewBindings.findChildViewById(rootView, id);
      if (textViewAutoRenewed == null) {
        break missingId;
      }

      id = R.id.textViewSubscrDescr;
      TextView textViewSubscrDescr = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubscrDescr == null) {
        break missingId;
      }

      id = R.id.textViewSubscrPrice;
      TextView textViewSubscrPrice = ViewBindings.findChildViewById(rootView, id);
      if (textViewSubscrPrice == null) {
        break missingId;
      }

      id = R.id.view4;
      View view4 = ViewBindings.findChildViewById(rootView, id);
      if (view4 == null) {
        break missingId;
      }

      id = R.id.view5;
      View view5 = ViewBindings.findChildViewById(rootView, id);
      if (view5 == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to pass; a different root type throws
      // ClassCastException after all ten lookups succeeded.
      return new PurchaseLayoutBinding((ConstraintLayout) rootView, purchCancelBtn, purchaseConst,
          textVeiiwSubscName, textView6, textView7, textViewAutoRenewed, textViewSubscrDescr,
          textViewSubscrPrice, view4, view5);
    }
    // Only reached through a break; getResourceName turns the stored integer id into a readable
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
