/*
 * Maps fragment_cont's views onto typed, final fields. inflate produces the tree from the resource
 * and optionally adds it to a parent. bind then finds eighteen children by id, in field order, and
 * constructs the binding only when all exist. The root must be a ConstraintLayout. It is stored
 * both as rootView and as constrContent, which are one object. Three fields are typed as plain
 * View, so any view class under those ids satisfies them.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class FragmentContBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout backBtnConst;

  @NonNull
  public final View btndivviewf;

  @NonNull
  public final Button buttonFirst;

  @NonNull
  public final ConstraintLayout constrContent;

  @NonNull
  public final RecyclerView fileView;

  @NonNull
  public final ImageView imageViewBack;

  @NonNull
  public final ImageView imageViewLvlUp;

  @NonNull
  public final ConstraintLayout lvlUpConst;

  @NonNull
  public final ConstraintLayout settingsConstr;

  @NonNull
  public final ConstraintLayout sortConstr;

  @NonNull
  public final Spinner sortSpinner;

  /**
   * Typed only as View, like btndivviewf and view3, so no class check applies beyond View.
   */
  @NonNull
  public final View tbdivview;

  @NonNull
  public final TextView textView3;

  @NonNull
  public final TextView textView5;

  @NonNull
  public final TextView textViewBack;

  @NonNull
  public final TextView textViewLvlUp;

  @NonNull
  public final TextView textViewPrewFolder;

  @NonNull
  public final TextView textViewSort;

  @NonNull
  public final View view3;

  private FragmentContBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout backBtnConst, @NonNull View btndivviewf,
      @NonNull Button buttonFirst, @NonNull ConstraintLayout constrContent,
      @NonNull RecyclerView fileView, @NonNull ImageView imageViewBack,
      @NonNull ImageView imageViewLvlUp, @NonNull ConstraintLayout lvlUpConst,
      @NonNull ConstraintLayout settingsConstr, @NonNull ConstraintLayout sortConstr,
      @NonNull Spinner sortSpinner, @NonNull View tbdivview, @NonNull TextView textView3,
      @NonNull TextView textView5, @NonNull TextView textViewBack, @NonNull TextView textViewLvlUp,
      @NonNull TextView textViewPrewFolder, @NonNull TextView textViewSort, @NonNull View view3) {
    this.rootView = rootView;
    this.backBtnConst = backBtnConst;
    this.btndivviewf = btndivviewf;
    this.buttonFirst = buttonFirst;
    this.constrContent = constrContent;
    this.fileView = fileView;
    this.imageViewBack = imageViewBack;
    this.imageViewLvlUp = imageViewLvlUp;
    this.lvlUpConst = lvlUpConst;
    this.settingsConstr = settingsConstr;
    this.sortConstr = sortConstr;
    this.sortSpinner = sortSpinner;
    this.tbdivview = tbdivview;
    this.textView3 = textView3;
    this.textView5 = textView5;
    this.textViewBack = textViewBack;
    this.textViewLvlUp = textViewLvlUp;
    this.textViewPrewFolder = textViewPrewFolder;
    this.textViewSort = textViewSort;
    this.view3 = view3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates detached, with no parent to supply layout params; the caller is responsible for
   * placing getRoot.
   */
  @NonNull
  public static FragmentContBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToRoot is always false in the inflate call. Attachment, if requested, is a later
   * addView, so the value handed to bind is the layout root rather than the parent. Calling with
   * attachToParent true and a null parent throws at addView.
   */
  @NonNull
  public static FragmentContBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_cont, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentContBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id, which is then reported.
    int id;
    // Eighteen lookups follow, and constrContent is taken from the root between the third and
    // fourth. Any null jumps past the return to the error code below.
    missingId: {
      id = R.id.backBtnConst;
      ConstraintLayout backBtnConst = ViewBindings.findChildViewById(rootView, id);
      if (backBtnConst == null) {
        break missingId;
      }

      id = R.id.btndivviewf;
      View btndivviewf = ViewBindings.findChildViewById(rootView, id);
      if (btndivviewf == null) {
        break missingId;
      }

      // The id is button_first while the field is buttonFirst. On failure the message shows the
      // id's resource name, not the field name.
      id = R.id.button_first;
      Button buttonFirst = ViewBindings.findChildViewById(rootView, id);
      if (buttonFirst == null) {
        break missingId;
      }

      // The root itself, cast rather than searched. A root of another class throws
      // ClassCastException here, but only if backBtnConst, btndivviewf and button_first were all
      // found first.
      ConstraintLayout constrContent = (ConstraintLayout) rootView;

      id = R.id.fileView;
      RecyclerView fileView = ViewBindings.findChildViewById(rootView, id);
      if (fileView == null) {
        break missingId;
      }

      id = R.id.imageViewBack;
      ImageView imageViewBack = ViewBindings.findChildViewById(rootView, id);
      if (imageViewBack == null) {
        break missingId;
      }

      id = R.id.imageViewLvlUp;
      ImageView imageViewLvlUp = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLvlUp == null) {
        break missingId;
      }

      id = R.id.lvlUpConst;
      ConstraintLayout lvlUpConst = ViewBindings.findChildViewById(rootView, id);
      if (lvlUpConst == null) {
        break missingId;
      }

      id = R.id.settingsConstr;
      ConstraintLayout settingsConstr = ViewBindings.findChildViewById(rootView, id);
      if (settingsConstr == null) {
        break missingId;
      }

      id = R.id.sortConstr;
      ConstraintLayout sortConstr = ViewBindings.findChildViewById(rootView, id);
      if (sortConstr == null) {
        break missingId;
      }

      id = R.id.sortSpinner;
      // findChildViewById returns its generic type. A view under sortSpinner that is not a Spinner
      // therefore fails with ClassCastException at this assignment, not with the missing-view
      // exception.
      Spinner sortSpinner = ViewBindings.findChildViewById(rootView, id);
      if (sortSpinner == null) {
        break missingId;
      }

      id = R.id.tbdivview;
      View tbdivview = ViewBindings.findChildViewById(rootView, id);
      if (tbdivview == null) {
        break missingId;
      }

      id = R.id.textView3;
      TextView textView3 = ViewBindings.findChildViewById(rootView, id);
      if (textView3 == null) {
        break missingId;
      }

      id = R.id.textView5;
      TextView textView5 = ViewBindings.findChildViewById(rootView, id);
      if (textView5 == null) {
        break missingId;
      }

      id = R.id.textViewBack;
      TextView textViewBack = ViewBindings.findChildViewById(rootView, id);
      if (textViewBack == null) {
        break missingId;
      }

      id = R.id.textViewLvlUp;
      TextView textViewLvlUp = ViewBindings.findChildViewById(rootView, id);
      if (textViewLvlUp == null) {
        break missingId;
      }

      id = R.id.textViewPrewFolder;
      TextView textViewPrewFolder = ViewBindings.findChildViewById(rootView, id);
      if (textViewPrewFolder == null) {
        break missingId;
      }

      id = R.id.textViewSort;
      TextView textViewSort = ViewBindings.findChildViewById(rootView, id);
      if (textViewSort == null) {
        break missingId;
      }

      id = R.id.view3;
      View view3 = ViewBindings.findChildViewById(rootView, id);
      if (view3 == null) {
        break missingId;
      }

      // All eighteen lookups succeeded. The cast of rootView repeats the one made for
      // constrContent, so both fields hold the same object.
      return new FragmentContBinding((ConstraintLayout) rootView, backBtnConst, btndivviewf,
          buttonFirst, constrContent, fileView, imageViewBack, imageViewLvlUp, lvlUpConst,
          settingsConstr, sortConstr, sortSpinner, tbdivview, textView3, textView5, textViewBack,
          textViewLvlUp, textViewPrewFolder, textViewSort, view3);
    }
    // Example: a tree with everything up to textView5 but no textViewBack leaves id at
    // R.id.textViewBack, and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
