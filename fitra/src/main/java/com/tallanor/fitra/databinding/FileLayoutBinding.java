/*
 * Binds file_layout's views to final fields. inflate turns the resource into a tree and, when
 * asked, adds it to a parent before handing it to bind. bind finds the seven child views by id in
 * a set order and builds the binding only when none is missing. The root has to be a LinearLayout.
 * It is stored as rootView and, being the same object, as linFileLayout.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class FileLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox chb;

  @NonNull
  public final ConstraintLayout fileLayout;

  @NonNull
  public final ImageView imViewFile;

  @NonNull
  public final LinearLayout linFileLayout;

  @NonNull
  public final TextView textViewCh;

  @NonNull
  public final TextView textViewCr;

  @NonNull
  public final TextView textViewFn;

  @NonNull
  public final TextView textViewSz;

  private FileLayoutBinding(@NonNull LinearLayout rootView, @NonNull CheckBox chb,
      @NonNull ConstraintLayout fileLayout, @NonNull ImageView imViewFile,
      @NonNull LinearLayout linFileLayout, @NonNull TextView textViewCh,
      @NonNull TextView textViewCr, @NonNull TextView textViewFn, @NonNull TextView textViewSz) {
    this.rootView = rootView;
    this.chb = chb;
    this.fileLayout = fileLayout;
    this.imViewFile = imViewFile;
    this.linFileLayout = linFileLayout;
    this.textViewCh = textViewCh;
    this.textViewCr = textViewCr;
    this.textViewFn = textViewFn;
    this.textViewSz = textViewSz;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * bind always gets the freshly inflated root, since attachToRoot is fixed at false and attaching
   * is done by addView afterwards. A parent is required whenever attachToParent is true.
   */
  @NonNull
  public static FileLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.file_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.chb;
      CheckBox chb = ViewBindings.findChildViewById(rootView, id);
      if (chb == null) {
        break missingId;
      }

      id = R.id.fileLayout;
      ConstraintLayout fileLayout = ViewBindings.findChildViewById(rootView, id);
      if (fileLayout == null) {
        break missingId;
      }

      id = R.id.imViewFile;
      ImageView imViewFile = ViewBindings.findChildViewById(rootView, id);
      if (imViewFile == null) {
        break missingId;
      }

      // The root itself fills linFileLayout. If the root is not a LinearLayout, a
      // ClassCastException is thrown here, before the four text views are searched.
      LinearLayout linFileLayout = (LinearLayout) rootView;

      id = R.id.textViewCh;
      TextView textViewCh = ViewBindings.findChildViewById(rootView, id);
      if (textViewCh == null) {
        break missingId;
      }

      id = R.id.textViewCr;
      TextView textViewCr = ViewBindings.findChildViewById(rootView, id);
      if (textViewCr == null) {
        break missingId;
      }

      id = R.id.textViewFn;
      TextView textViewFn = ViewBindings.findChildViewById(rootView, id);
      if (textViewFn == null) {
        break missingId;
      }

      id = R.id.textViewSz;
      TextView textViewSz = ViewBindings.findChildViewById(rootView, id);
      if (textViewSz == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views. The root is cast again for rootView,
      // giving the same object as linFileLayout.
      return new FileLayoutBinding((LinearLayout) rootView, chb, fileLayout, imViewFile,
          linFileLayout, textViewCh, textViewCr, textViewFn, textViewSz);
    }
    // For example, a tree lacking textViewFn but holding everything before it breaks out with id
    // set to R.id.textViewFn, and that resource's name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
