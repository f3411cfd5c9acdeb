/*
 * Wraps an inflated storage_layout tree and exposes its image view and three text views as fields,
 * so callers avoid repeated ID lookups. Both inflate overloads end in bind, which resolves every
 * child once and either builds the holder or throws. getRoot returns the top-level LinearLayout
 * for display or attachment.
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

public final class StorageLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageViewStor;

  @NonNull
  public final TextView textViewFrSp;

  @NonNull
  public final TextView textViewStSz;

  @NonNull
  public final TextView textViewStorage;

  private StorageLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageViewStor,
      @NonNull TextView textViewFrSp, @NonNull TextView textViewStSz,
      @NonNull TextView textViewStorage) {
    this.rootView = rootView;
    this.imageViewStor = imageViewStor;
    this.textViewFrSp = textViewFrSp;
    this.textViewStSz = textViewStSz;
    this.textViewStorage = textViewStorage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StorageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no container is used to resolve the root's layout params and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StorageLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false even when attaching makes inflate return the layout root rather than the
    // parent; the root is then added by hand.
    View root = inflater.inflate(R.layout.storage_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StorageLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first missing one is reported by its ID.
    int id;
    // id is reassigned before each lookup, so after a break it holds the failing ID; e.g. if
    // textViewStSz is absent, the first two lookups succeed and the message names textViewStSz.
    missingId: {
      id = R.id.imageViewStor;
      ImageView imageViewStor = ViewBindings.findChildViewById(rootView, id);
      if (imageViewStor == null) {
        break missingId;
      }

      id = R.id.textViewFrSp;
      TextView textViewFrSp = ViewBindings.findChildViewById(rootView, id);
      if (textViewFrSp == null) {
        break missingId;
      }

      id = R.id.textViewStSz;
      TextView textViewStSz = ViewBindings.findChildViewById(rootView, id);
      if (textViewStSz == null) {
        break missingId;
      }

      id = R.id.textViewStorage;
      TextView textViewStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewStorage == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a LinearLayout; any other root type throws
      // ClassCastException here.
      return new StorageLayoutBinding((LinearLayout) rootView, imageViewStor, textViewFrSp,
          textViewStSz, textViewStorage);
    }
    // Reached only by a break; turns the numeric ID into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
