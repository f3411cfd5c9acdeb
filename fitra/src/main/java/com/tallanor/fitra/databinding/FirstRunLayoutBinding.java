/*
 * Holds typed references to the views of first_run_layout: two buttons, a linear layout and seven
 * text views. inflate creates the tree from the resource and may add it to a parent. Either way
 * the tree passes through bind, which searches for all ten children by id and creates the binding
 * only when each is found. No field other than rootView refers to the root, which must be a
 * ConstraintLayout, and that cast is made only after all lookups succeed.
 */
package com.tallanor.fitra.databinding;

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
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class FirstRunLayoutBinding implements ViewBinding {
  /**
   * Exposed through getRoot. Unlike the other fields it is not found by id; it is the view passed
   * to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancelRun;

  @NonNull
  public final Button btnStartRun;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView15;

  @NonNull
  public final TextView textView16;

  private FirstRunLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancelRun,
      @NonNull Button btnStartRun, @NonNull LinearLayout linearLayout,
      @NonNull TextView textView10, @NonNull TextView textView11, @NonNull TextView textView12,
      @NonNull TextView textView13, @NonNull TextView textView14, @NonNull TextView textView15,
      @NonNull TextView textView16) {
    this.rootView = rootView;
    this.btnCancelRun = btnCancelRun;
    this.btnStartRun = btnStartRun;
    this.linearLayout = linearLayout;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView15 = textView15;
    this.textView16 = textView16;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent or attachment; the caller adds getRoot wherever it is needed.
   */
  @NonNull
  public static FirstRunLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches, so bind always sees the layout root. Attaching is a separate
   * addView, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static FirstRunLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.first_run_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FirstRunLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    // Lookups run in field order, btnCancelRun first and textView16 last. The first one missing
    // decides the reported id, even when several are absent.
    missingId: {
      id = R.id.btnCancelRun;
      Button btnCancelRun = ViewBindings.findChildViewById(rootView, id);
      if (btnCancelRun == null) {
        break missingId;
      }

      id = R.id.btnStartRun;
      Button btnStartRun = ViewBindings.findChildViewById(rootView, id);
      if (btnStartRun == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView11;
      TextView textView11 = ViewBindings.findChildViewById(rootView, id);
      if (textView11 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView15;
      TextView textView15 = ViewBindings.findChildViewById(rootView, id);
      if (textView15 == null) {
        break missingId;
      }

      id = R.id.textView16;
      TextView textView16 = ViewBindings.findChildViewById(rootView, id);
      if (textView16 == null) {
        break missingId;
      }

      // All ten children exist at this point. A root that is not a ConstraintLayout still throws
      // ClassCastException here, so a wrong root type shows up only after every child is found.
      return new FirstRunLayoutBinding((ConstraintLayout) rootView, btnCancelRun, btnStartRun,
          linearLayout, textView10, textView11, textView12, textView13, textView14, textView15,
          textView16);
    }
    // For example, if btnStartRun and textView12 are both missing, the break after btnStartRun
    // leaves id as R.id.btnStartRun, so only that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
