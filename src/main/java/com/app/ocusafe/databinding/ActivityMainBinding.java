/*
 * Gives typed access to the main screen's views: a ScrollView root with two buttons, a distance
 * slider with its label, and two protection switches. Callers either inflate through one of the
 * overloads or pass an existing root to bind. Both routes check all six children and build the
 * binding only when every one is present. The public fields are therefore set together in one
 * constructor call and never change afterwards.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.ocusafe.R;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnAppTimers;

  @NonNull
  public final Button btnDeviceAdmin;

  @NonNull
  public final Slider sliderDistance;

  @NonNull
  public final SwitchMaterial switchProtection;

  @NonNull
  public final SwitchMaterial switchThumbProtection;

  @NonNull
  public final TextView tvDistanceLabel;

  private ActivityMainBinding(@NonNull ScrollView rootView, @NonNull Button btnAppTimers,
      @NonNull Button btnDeviceAdmin, @NonNull Slider sliderDistance,
      @NonNull SwitchMaterial switchProtection, @NonNull SwitchMaterial switchThumbProtection,
      @NonNull TextView tvDistanceLabel) {
    this.rootView = rootView;
    this.btnAppTimers = btnAppTimers;
    this.btnDeviceAdmin = btnDeviceAdmin;
    this.sliderDistance = sliderDistance;
    this.switchProtection = switchProtection;
    this.switchThumbProtection = switchThumbProtection;
    this.tvDistanceLabel = tvDistanceLabel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no container: the root gets no parent layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the view afterwards keeps the parent's layout params
    // while bind runs on the detached root. With attachToParent true, a null parent makes addView
    // throw NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // The checks run in field order, which fixes the reported ID when several are missing. For
    // example, if both sliderDistance and tvDistanceLabel are absent, the break at the slider
    // check fires first and the message names sliderDistance.
    missingId: {
      id = R.id.btnAppTimers;
      Button btnAppTimers = ViewBindings.findChildViewById(rootView, id);
      if (btnAppTimers == null) {
        break missingId;
      }

      id = R.id.btnDeviceAdmin;
      Button btnDeviceAdmin = ViewBindings.findChildViewById(rootView, id);
      if (btnDeviceAdmin == null) {
        break missingId;
      }

      id = R.id.sliderDistance;
      Slider sliderDistance = ViewBindings.findChildViewById(rootView, id);
      if (sliderDistance == null) {
        break missingId;
      }

      id = R.id.switchProtection;
      SwitchMaterial switchProtection = ViewBindings.findChildViewById(rootView, id);
      if (switchProtection == null) {
        break missingId;
      }

      id = R.id.switchThumbProtection;
      SwitchMaterial switchThumbProtection = ViewBindings.findChildViewById(rootView, id);
      if (switchThumbProtection == null) {
        break missingId;
      }

      id = R.id.tvDistanceLabel;
      TextView tvDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceLabel == null) {
        break missingId;
      }

      // The ScrollView cast throws ClassCastException if bind is handed a root of another type,
      // even when all six children were found.
      return new ActivityMainBinding((ScrollView) rootView, btnAppTimers, btnDeviceAdmin,
          sliderDistance, switchProtection, switchThumbProtection, tvDistanceLabel);
    }
    // After any break, id is the value assigned just before the failed lookup, so exactly one ID
    // is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
