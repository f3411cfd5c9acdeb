/*
 * Gives typed access to the start_layout resource, whose root is a LinearLayout holding an image
 * view and two text views. Either inflate overload builds the tree and calls bind. bind looks up
 * the three children by id and throws a NullPointerException naming the first missing one.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class StartLayoutBinding implements ViewBinding {
  /**
   * A LinearLayout rather than a ConstraintLayout; getRoot() narrows its return type to match.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewCont;

  @NonNull
  public final TextView textViewCont;

  @NonNull
  public final TextView textViewDescr;

  private StartLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewCont,
      @NonNull TextView textViewCont, @NonNull TextView textViewDescr) {
    this.rootView = rootView;
    this.imageViewCont = imageViewCont;
    this.textViewCont = textViewCont;
    this.textViewDescr = textViewDescr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so no container layout params are generated and the root stays unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build fitting layout params; attaching, if
    // requested, is done below and requires parent to be non-null.
    View root = inflater.inflate(R.layout.start_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each search so that after a break it names the view not found.
    // imageViewCont is checked first, so it is the one reported when it and textViewDescr are both
    // missing.
    missingId: {
      id = R.id.imageViewCont;
      ImageView imageViewCont = ViewBindings.findChildViewById(rootView, id);
      if (imageViewCont == null) {
        break missingId;
      }

      id = R.id.textViewCont;
      TextView textViewCont = ViewBindings.findChildViewById(rootView, id);
      if (textViewCont == null) {
        break missingId;
      }

      id = R.id.textViewDescr;
      TextView textViewDescr = ViewBindings.findChildViewById(rootView, id);
      if (textViewDescr == null) {
        break missingId;
      }

      // The cast demands a LinearLayout root; another root type throws ClassCastException even
      // when all three children exist.
      return new StartLayoutBinding((LinearLayout) rootView, imageViewCont, textViewCont,
          textViewDescr);
    }
    // Reached only via a break; converts the integer id to its resource name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
