/*
 * Binds the settings_leanback resource. Its root ConstraintLayout is exposed both through
 * getRoot() and as setConstr, alongside a single TextView found by id. inflate builds the tree and
 * defers to bind, which throws a NullPointerException naming the id if that text view is absent.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class SettingsLeanbackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView, not a nested layout.
   */
  @NonNull
  public final ConstraintLayout setConstr;

  @NonNull
  public final TextView textView4;

  private SettingsLeanbackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout setConstr, @NonNull TextView textView4) {
    this.rootView = rootView;
    this.setConstr = setConstr;
    this.textView4 = textView4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsLeanbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsLeanbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used for layout params only. Attaching happens next and needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_leanback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsLeanbackBinding bind(@NonNull View rootView) {
    // The root is taken by cast, not by lookup, so a root of another type throws
    // ClassCastException before any search.
    ConstraintLayout setConstr = (ConstraintLayout) rootView;

    int id = R.id.textView4;
    TextView textView4 = ViewBindings.findChildViewById(rootView, id);
    // With only one lookup, no labeled block is needed and the error is raised in place, with the
    // resource name replacing the integer id.
    if (textView4 == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsLeanbackBinding((ConstraintLayout) rootView, setConstr, textView4);
  }
}
