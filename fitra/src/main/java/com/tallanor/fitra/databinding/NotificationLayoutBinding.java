/*
 * Holds typed references to the views of the notification_layout resource. These are three
 * buttons, an image, a progress bar, ten text views, a toolbar, a Space and three plain View
 * elements, grouped in nested ConstraintLayout containers. Callers obtain an instance from inflate
 * or bind; inflate only creates the tree and then defers to bind. bind resolves twenty-two
 * children by id in a fixed order and throws a NullPointerException naming the first absent one,
 * so every field of a returned instance is non-null. topConstr is the root itself rather than a
 * found child.
 */
package com.tallanor.fitra.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.tallanor.fitra.R;

public final class NotificationLayoutBinding implements ViewBinding {
  /**
   * Same view as topConstr; bind fills both from the one root it receives.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonCancelTrans;

  @NonNull
  public final Button buttonOk;

  /**
   * Found by a child lookup below the root, so unlike topConstr it is never the root view.
   */
  @NonNull
  public final ConstraintLayout dlgConstr;

  @NonNull
  public final ImageView imageViewType;

  /**
   * A second nested ConstraintLayout, also found by id, separate from dlgConstr.
   */
  @NonNull
  public final ConstraintLayout progConstr;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Space space;

  @NonNull
  public final TextView textViewDev;

  @NonNull
  public final TextView textViewFile;

  @NonNull
  public final TextView textViewFileCount;

  @NonNull
  public final TextView textViewFilesNum;

  @NonNull
  public final TextView textViewInfo;

  @NonNull
  public final TextView textViewOperSz;

  @NonNull
  public final TextView textViewProgCapt;

  @NonNull
  public final TextView textViewProgr;

  @NonNull
  public final TextView textViewSize;

  @NonNull
  public final TextView textViewSumSz;

  /**
   * Typed as the androidx.appcompat Toolbar, not android.widget.Toolbar. A platform Toolbar under
   * this id would fail the class check in bind.
   */
  @NonNull
  public final Toolbar toolbar2;

  @NonNull
  public final ConstraintLayout topConstr;

  /**
   * Declared as plain View, as are view8 and view9, so any widget class with this id is accepted.
   */
  @NonNull
  public final View view10;

  @NonNull
  public final View view8;

  @NonNull
  public final View view9;

  /**
   * Private. bind passes the twenty-three views in exactly this order, and because many parameters
   * share a type, swapping two TextView arguments would still compile but wire the wrong fields.
   */
  private NotificationLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button buttonCancel, @NonNull Button buttonCancelTrans, @NonNull Button buttonOk,
      @NonNull ConstraintLayout dlgConstr, @NonNull ImageView imageViewType,
      @NonNull ConstraintLayout progConstr, @NonNull ProgressBar progressBar, @NonNull Space space,
      @NonNull TextView textViewDev, @NonNull TextView textViewFile,
      @NonNull TextView textViewFileCount, @NonNull TextView textViewFilesNum,
      @NonNull TextView textViewInfo, @NonNull TextView textViewOperSz,
      @NonNull TextView textViewProgCapt, @NonNull TextView textViewProgr,
      @NonNull TextView textViewSize, @NonNull TextView textViewSumSz, @NonNull Toolbar toolbar2,
      @NonNull ConstraintLayout topConstr, @NonNull View view10, @NonNull View view8,
      @NonNull View view9) {
    this.rootView = rootView;
    this.buttonCancel = buttonCancel;
    this.buttonCancelTrans = buttonCancelTrans;
    this.buttonOk = buttonOk;
    this.dlgConstr = dlgConstr;
    this.imageViewType = imageViewType;
    this.progConstr = progConstr;
    this.progressBar = progressBar;
    this.space = space;
    this.textViewDev = textViewDev;
    this.textViewFile = textViewFile;
    this.textViewFileCount = textViewFileCount;
    this.textViewFilesNum = textViewFilesNum;
    this.textViewInfo = textViewInfo;
    this.textViewOperSz = textViewOperSz;
    this.textViewProgCapt = textViewProgCapt;
    this.textViewProgr = textViewProgr;
    this.textViewSize = textViewSize;
    this.textViewSumSz = textViewSumSz;
    this.toolbar2 = toolbar2;
    this.topConstr = topConstr;
    this.view10 = view10;
    this.view8 = view8;
    this.view9 = view9;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotificationLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the inflated root gets no container layout params and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotificationLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is handed to the inflater only for layout params, with attaching always refused here.
    // This keeps a single attach path below and lets bind receive the new root itself.
    View root = inflater.inflate(R.layout.notification_layout, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotificationLayoutBinding bind(@NonNull View rootView) {
    int id;
    // The label lets any failed lookup jump straight to the error path below while id still names
    // the view that was sought.
    missingId: {
      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonCancelTrans;
      Button buttonCancelTrans = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancelTrans == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.dlgConstr;
      ConstraintLayout dlgConstr = ViewBindings.findChildViewById(rootView, id);
      if (dlgConstr == null) {
        break missingId;
      }

      id = R.id.imageViewType;
      ImageView imageViewType = ViewBindings.findChildViewById(rootView, id);
      if (imageViewType == null) {
        break missingId;
      }

      id = R.id.progConstr;
      ConstraintLayout progConstr = ViewBindings.findChildViewById(rootView, id);
      if (progConstr == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // Assigning the generic result to ProgressBar also checks the found view's class. A
      // different widget under this id throws ClassCastException, not the missing-view error.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.textViewDev;
      TextView textViewDev = ViewBindings.findChildViewById(rootView, id);
      if (textViewDev == null) {
        break missingId;
      }

      id = R.id.textViewFile;
      TextView textViewFile = ViewBindings.findChildViewById(rootView, id);
      if (textViewFile == null) {
        break missingId;
      }

      id = R.id.textViewFileCount;
      TextView textViewFileCount = ViewBindings.findChildViewById(rootView, id);
      if (textViewFileCount == null) {
        break missingId;
      }

      id = R.id.textViewFilesNum;
      TextView textViewFilesNum = ViewBindings.findChildViewById(rootView, id);
      if (textViewFilesNum == null) {
        break missingId;
      }

      id = R.id.textViewInfo;
      TextView textViewInfo = ViewBindings.findChildViewById(rootView, id);
      if (textViewInfo == null) {
        break missingId;
      }

      id = R.id.textViewOperSz;
      TextView textViewOperSz = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperSz == null) {
        break missingId;
      }

      id = R.id.textViewProgCapt;
      TextView textViewProgCapt = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgCapt == null) {
        break missingId;
      }

      id = R.id.textViewProgr;
      TextView textViewProgr = ViewBindings.findChildViewById(rootView, id);
      if (textViewProgr == null) {
        break missingId;
      }

      id = R.id.textViewSize;
      TextView textViewSize = ViewBindings.findChildViewById(rootView, id);
      if (textViewSize == null) {
        break missingId;
      }

      id = R.id.textViewSumSz;
      TextView textViewSumSz = ViewBindings.findChildViewById(rootView, id);
      if (textViewSumSz == null) {
        break missingId;
      }

      id = R.id.toolbar2;
      // The androidx Toolbar type is enforced here by the same class check on assignment.
      Toolbar toolbar2 = ViewBindings.findChildViewById(rootView, id);
      if (toolbar2 == null) {
        break missingId;
      }

      // No id is set for this step, so id still holds the toolbar2 id. The root is cast instead of
      // searched, and a root that is not a ConstraintLayout throws ClassCastException.
      ConstraintLayout topConstr = (ConstraintLayout) rootView;

      // Lookups run in field-name order, so view10 is searched before view8 and view9. With view8
      // and view10 both absent, the message names view10.
      id = R.id.view10;
      View view10 = ViewBindings.findChildViewById(rootView, id);
      if (view10 == null) {
        break missingId;
      }

      id = R.id.view8;
      View view8 = ViewBindings.findChildViewById(rootView, id);
      if (view8 == null) {
        break missingId;
      }

      id = R.id.view9;
      View view9 = ViewBindings.findChildViewById(rootView, id);
      if (view9 == null) {
        break missingId;
      }

      // Only reached when all twenty-two lookups succeed; rootView is cast again and becomes both
      // the root field and topConstr.
      return new NotificationLayoutBinding((ConstraintLayout) rootView, buttonCancel,
          buttonCancelTrans, buttonOk, dlgConstr, imageViewType, progConstr, progressBar, space,
          textViewDev, textViewFile, textViewFileCount, textViewFilesNum, textViewInfo,
          textViewOperSz, textViewProgCapt, textViewProgr, textViewSize, textViewSumSz, toolbar2,
          topConstr, view10, view8, view9);
    }
    // The resource name, in package:type/entry form, replaces the bare integer id in the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
