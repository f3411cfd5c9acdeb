/*
 * Binds fragment_dev's four child views, a button, a recycler view and two plain views, to final
 * fields on top of a ConstraintLayout root. Both inflate forms end in bind, which finds the
 * children by id in order and builds the binding only when all four are present.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class FragmentDevBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View btndivviewd;

  @NonNull
  public final Button buttonSecond;

  @NonNull
  public final RecyclerView devView;

  @NonNull
  public final View tbdivviewd;

  private FragmentDevBinding(@NonNull ConstraintLayout rootView, @NonNull View btndivviewd,
      @NonNull Button buttonSecond, @NonNull RecyclerView devView, @NonNull View tbdivviewd) {
    this.rootView = rootView;
    this.btndivviewd = btndivviewd;
    this.buttonSecond = buttonSecond;
    this.devView = devView;
    this.tbdivviewd = tbdivviewd;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches; the optional addView comes after, so bind receives the layout root.
   * A true attachToParent needs a non-null parent.
   */
  @NonNull
  public static FragmentDevBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dev, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.btndivviewd;
      View btndivviewd = ViewBindings.findChildViewById(rootView, id);
      if (btndivviewd == null) {
        break missingId;
      }

      // Searched by button_second although the field is buttonSecond. A missing view is reported
      // under the id's resource name.
      id = R.id.button_second;
      Button buttonSecond = ViewBindings.findChildViewById(rootView, id);
      if (buttonSecond == null) {
        break missingId;
      }

      id = R.id.devView;
      RecyclerView devView = ViewBindings.findChildViewById(rootView, id);
      if (devView == null) {
        break missingId;
      }

      id = R.id.tbdivviewd;
      View tbdivviewd = ViewBindings.findChildViewById(rootView, id);
      if (tbdivviewd == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child is found. A root of
      // another class throws ClassCastException.
      return new FragmentDevBinding((ConstraintLayout) rootView, btndivviewd, buttonSecond, devView,
          tbdivviewd);
    }
    // For example, with devView absent and the two views before it present, id is R.id.devView
    // when the break lands here, so that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
