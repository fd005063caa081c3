/*
 * Binds the warning overlay layout to final typed fields: a LinearLayout root with a title and a
 * message text. Callers either inflate it or bind an existing root. Either way, bind checks the
 * message view first and the title second, and returns an instance only when both exist.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.ocusafe.R;

public final class WarningOverlayBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvWarningMessage;

  @NonNull
  public final TextView tvWarningTitle;

  private WarningOverlayBinding(@NonNull LinearLayout rootView, @NonNull TextView tvWarningMessage,
      @NonNull TextView tvWarningTitle) {
    this.rootView = rootView;
    this.tvWarningMessage = tvWarningMessage;
    this.tvWarningTitle = tvWarningTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WarningOverlayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WarningOverlayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment, if requested, happens through addView,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.warning_overlay, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WarningOverlayBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // If both texts are missing, the message view is reported because its lookup comes first.
    missingId: {
      id = R.id.tvWarningMessage;
      TextView tvWarningMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningMessage == null) {
        break missingId;
      }

      id = R.id.tvWarningTitle;
      TextView tvWarningTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvWarningTitle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the root is not a LinearLayout.
      return new WarningOverlayBinding((LinearLayout) rootView, tvWarningMessage, tvWarningTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, a missing title yields the fixed prefix followed by the resource name of
    // tvWarningTitle in package:id/name form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
