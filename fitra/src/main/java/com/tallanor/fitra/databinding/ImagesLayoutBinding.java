/*
 * Binds the images_layout resource to typed fields: a check box, an image view, and text views for
 * a name, a date and a size. Both inflate overloads funnel into bind, which looks up each child by
 * id. bind fails fast with a NullPointerException naming the first missing child, and otherwise
 * builds the instance through the private constructor. Unlike the other fields, imageConstr is not
 * searched for: it is the root itself, so getRoot() and imageConstr return one object.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class ImagesLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox checkBoxImage;

  /**
   * Same object as rootView; it is set from a cast of the root, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout imageConstr;

  @NonNull
  public final ImageView imageViewImage;

  @NonNull
  public final TextView textViewImageDate;

  @NonNull
  public final TextView textViewImageName;

  @NonNull
  public final TextView textViewImageSize;

  /**
   * Reachable only from bind, which has checked every view first.
   */
  private ImagesLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox checkBoxImage, @NonNull ConstraintLayout imageConstr,
      @NonNull ImageView imageViewImage, @NonNull TextView textViewImageDate,
      @NonNull TextView textViewImageName, @NonNull TextView textViewImageSize) {
    this.rootView = rootView;
    this.checkBoxImage = checkBoxImage;
    this.imageConstr = imageConstr;
    this.imageViewImage = imageViewImage;
    this.textViewImageDate = textViewImageDate;
    this.textViewImageName = textViewImageName;
    this.textViewImageSize = textViewImageSize;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImagesLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImagesLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params. Adding to it happens below, and only when
    // asked, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.images_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImagesLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each search, so a break out of this block leaves the id of the first
    // view not found.
    missingId: {
      id = R.id.checkBoxImage;
      CheckBox checkBoxImage = ViewBindings.findChildViewById(rootView, id);
      if (checkBoxImage == null) {
        break missingId;
      }

      // The root is taken directly and no id is set for this step. A root that is not a
      // ConstraintLayout throws ClassCastException here rather than the missing-view error.
      ConstraintLayout imageConstr = (ConstraintLayout) rootView;

      id = R.id.imageViewImage;
      ImageView imageViewImage = ViewBindings.findChildViewById(rootView, id);
      if (imageViewImage == null) {
        break missingId;
      }

      id = R.id.textViewImageDate;
      TextView textViewImageDate = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageDate == null) {
        break missingId;
      }

      id = R.id.textViewImageName;
      TextView textViewImageName = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageName == null) {
        break missingId;
      }

      id = R.id.textViewImageSize;
      TextView textViewImageSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewImageSize == null) {
        break missingId;
      }

      // rootView is cast a second time; both casts see the same view, so imageConstr and the root
      // field match.
      return new ImagesLayoutBinding((ConstraintLayout) rootView, checkBoxImage, imageConstr,
          imageViewImage, textViewImageDate, textViewImageName, textViewImageSize);
    }
    // Runs only after a break; the resource name makes the error readable instead of showing a raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
