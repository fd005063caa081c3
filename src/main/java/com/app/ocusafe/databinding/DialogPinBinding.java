/*
 * Binds the PIN dialog layout into typed final fields: a LinearLayout root with a Material text
 * input field and a title text. Both inflate overloads route through bind, so every instance,
 * however obtained, has been checked for both children.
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
import com.google.android.material.textfield.TextInputEditText;

public final class DialogPinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText etPin;

  @NonNull
  public final TextView tvPinTitle;

  private DialogPinBinding(@NonNull LinearLayout rootView, @NonNull TextInputEditText etPin,
      @NonNull TextView tvPinTitle) {
    this.rootView = rootView;
    this.etPin = etPin;
    this.tvPinTitle = tvPinTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is deferred to addView below, so the parent supplies only layout params during
    // inflation. A true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPinBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.etPin;
      // If the view with this ID is of another class, the assignment throws ClassCastException
      // rather than taking the missing-ID path.
      TextInputEditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.tvPinTitle;
      TextView tvPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinTitle == null) {
        break missingId;
      }

      // Built only after both lookups return non-null views.
      return new DialogPinBinding((LinearLayout) rootView, etPin, tvPinTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
