/*
 * Gives typed access to the views of the image_layout resource: an image, a check box, three text
 * views, an info button and an inner ConstraintLayout. A caller either calls one of the two
 * inflate overloads or passes an already inflated tree to bind, and both routes end in the same
 * lookup. bind resolves each required child by id and only then calls the private constructor, so
 * a returned instance never holds a null field. The first child that is absent stops the process
 * with a NullPointerException naming that id.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class ImageLayoutBinding implements ViewBinding {
  /**
   * Top of the inflated tree; every public view below is found by a lookup under it, and getRoot()
   * hands it back.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonInfo;

  @NonNull
  public final CheckBox checkBoxImage2;

  @NonNull
  public final ImageView imageViewImage2;

  @NonNull
  public final ConstraintLayout infoConstr;

  @NonNull
  public final TextView textViewImageDate2;

  @NonNull
  public final TextView textViewImageName2;

  @NonNull
  public final TextView textViewImageSize2;

  /**
   * Private, so instances come only from bind, after each argument has been found non-null.
   */
  private ImageLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull Button buttonInfo,
      @NonNull CheckBox checkBoxImage2, @NonNull ImageView imageViewImage2,
      @NonNull ConstraintLayout infoConstr, @NonNull TextView textViewImageDate2,
      @NonNull TextView textViewImageName2, @NonNull TextView textViewImageSize2) {
    this.rootView = rootView;
    this.buttonInfo = buttonInfo;
    this.checkBoxImage2 = checkBoxImage2;
    this.imageViewImage2 = imageViewImage2;
    this.infoConstr = infoConstr;
    this.textViewImageDate2 = textViewImageDate2;
    this.textViewImageName2 = textViewImageName2;
    this.textViewImageSize2 = textViewImageSize2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater has no container to build layout params for, and the root
    // stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given to the inflater only so it can build matching layout params, while attaching
    // is always refused here and done by hand below. bind then sees the same root either way. When
    // attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.image_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageLayoutBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so a break leaves id holding the view that was
    // missing. The lookups run in this fixed order: if both checkBoxImage2 and textViewImageSize2
    // are absent, the message names checkBoxImage2.
    missingId: {
      id = R.id.buttonInfo;
      Button buttonInfo = ViewBindings.findChildViewById(rootView, id);
      if (buttonInfo == null) {
        break missingId;
      }

      id = R.id.checkBoxImage2;
      CheckBox checkBoxImage2 = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxImage2 == null) {
        break missingId;
      }

      id = R.id.imageViewImage2;
      ImageView imageViewImage2 = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImage2 == null) {
        break missingId;
      }

      id = R.id.infoConstr;
      ConstraintLayout infoConstr = ViewBindings.findChildViewById(rootView, id);
      if (infoConstr == null) {
        break missingId;
      }

      id = R.id.textViewImageDate2;
      TextView textViewImageDate2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageDate2 == null) {
        break missingId;
      }

      id = R.id.textViewImageName2;
      TextView textViewImageName2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageName2 == null) {
        break missingId;
      }

      id = R.id.textViewImageSize2;
      TextView textViewImageSize2 = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageSize2 == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here, even when all seven children exist.
      return new ImageLayoutBinding((ConstraintLayout) rootView, buttonInfo, checkBoxImage2,
          imageViewImage2, infoConstr, textViewImageDate2, textViewImageName2, textViewImageSize2);
    }
    // Reached only by a break; it turns the integer id into its package:type/entry resource name
    // so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
