/*
 * Wraps the dev_layout view tree in typed, final fields. inflate builds the tree from the layout
 * resource, optionally adds it to a parent, and passes it to bind. bind can also take a tree
 * inflated elsewhere. bind looks up each required child by id and constructs the binding only when
 * all are present, so callers never get a partial one. The root must be a LinearLayout, and it is
 * held by both rootView and linDevLayout.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class DevLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout devLayout;

  @NonNull
  public final ImageView devTypeImg;

  @NonNull
  public final TextView ipText;

  @NonNull
  public final LinearLayout linDevLayout;

  @NonNull
  public final TextView macText;

  @NonNull
  public final TextView nameText;

  private DevLayoutBinding(@NonNull LinearLayout rootView, @NonNull ConstraintLayout devLayout,
      @NonNull ImageView devTypeImg, @NonNull TextView ipText,
      @NonNull LinearLayout linDevLayout, @NonNull TextView macText, @NonNull TextView nameText) {
    this.rootView = rootView;
    this.devLayout = devLayout;
    this.devTypeImg = devTypeImg;
    this.ipText = ipText;
    this.linDevLayout = linDevLayout;
    this.macText = macText;
    this.nameText = nameText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DevLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the view itself, so bind receives the
   * layout's own root. The parent still lets the inflater derive layout params. attachToParent
   * true needs a non-null parent.
   */
  @NonNull
  public static DevLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dev_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DevLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.devLayout;
      ConstraintLayout devLayout = ViewBindings.findChildViewById(rootView, id);
      if (devLayout == null) {
        break missingId;
      }

      id = R.id.devTypeImg;
      ImageView devTypeImg = ViewBindings.findChildViewById(rootView, id);
      if (devTypeImg == null) {
        break missingId;
      }

      id = R.id.ip_text;
      TextView ipText = ViewBindings.findChildViewById(rootView, id);
      if (ipText == null) {
        break missingId;
      }

      // linDevLayout is the root itself, taken by cast rather than by lookup. A root that is not a
      // LinearLayout throws ClassCastException here, after the first three lookups.
      LinearLayout linDevLayout = (LinearLayout) rootView;

      id = R.id.mac_text;
      TextView macText = ViewBindings.findChildViewById(rootView, id);
      if (macText == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      return new DevLayoutBinding((LinearLayout) rootView, devLayout, devTypeImg, ipText,
          linDevLayout, macText, nameText);
    }
    // Reached only by a break, so id is the first lookup that failed. For example, with devLayout
    // and devTypeImg found but ip_text absent, the message names ip_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
