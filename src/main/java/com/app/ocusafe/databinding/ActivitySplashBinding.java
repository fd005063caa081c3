/*
 * Binds the splash layout to final typed fields: a LinearLayout root containing a PIN entry field,
 * its title text and a confirm button. Inflation and binding are separate, so a caller can either
 * inflate fresh or bind a root it already has. bind either returns an instance holding all three
 * views or throws, naming the first absent one.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.ocusafe.R;

public final class ActivitySplashBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnConfirmPin;

  @NonNull
  public final EditText etPin;

  @NonNull
  public final TextView tvPinTitle;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull Button btnConfirmPin,
      @NonNull EditText etPin, @NonNull TextView tvPinTitle) {
    this.rootView = rootView;
    this.btnConfirmPin = btnConfirmPin;
    this.etPin = etPin;
    this.tvPinTitle = tvPinTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only provides layout params at this point; attaching happens in the next
    // step.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups go confirm button, then PIN field, then title. A layout missing both the PIN field
    // and the title therefore reports etPin.
    missingId: {
      id = R.id.btnConfirmPin;
      Button btnConfirmPin = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirmPin == null) {
        break missingId;
      }

      id = R.id.etPin;
      EditText etPin = ViewBindings.findChildViewById(rootView, id);
      if (etPin == null) {
        break missingId;
      }

      id = R.id.tvPinTitle;
      TextView tvPinTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPinTitle == null) {
        break missingId;
      }

      return new ActivitySplashBinding((LinearLayout) rootView, btnConfirmPin, etPin, tvPinTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception carries the full resource name rather than the raw integer, so the failing
    // view can be identified from the message alone.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
