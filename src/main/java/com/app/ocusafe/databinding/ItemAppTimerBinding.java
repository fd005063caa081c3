/*
 * Binds one item card: a MaterialCardView root holding an app icon, the app name, a time-limit
 * text and a set-timer button. The three-argument inflate with a parent and attachToParent false
 * lets the card pick up the container's layout params without being added to it. bind then
 * resolves the four children in a fixed order and throws on the first that is absent.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.ocusafe.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemAppTimerBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final Button btnSetTimer;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final TextView tvAppName;

  @NonNull
  public final TextView tvTimeLimit;

  private ItemAppTimerBinding(@NonNull MaterialCardView rootView, @NonNull Button btnSetTimer,
      @NonNull ImageView ivAppIcon, @NonNull TextView tvAppName, @NonNull TextView tvTimeLimit) {
    this.rootView = rootView;
    this.btnSetTimer = btnSetTimer;
    this.ivAppIcon = ivAppIcon;
    this.tvAppName = tvAppName;
    this.tvTimeLimit = tvTimeLimit;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAppTimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAppTimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing a parent with attach false gives a root sized by the parent's layout params. Only a
    // true attachToParent adds it, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_app_timer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAppTimerBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    // Lookups run button, icon, name, then limit. For example, a layout missing only tvAppName and
    // tvTimeLimit reports tvAppName.
    missingId: {
      id = R.id.btnSetTimer;
      Button btnSetTimer = ViewBindings.findChildViewById(rootView, id);
      if (btnSetTimer == null) {
        break missingId;
      }

      id = R.id.ivAppIcon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.tvAppName;
      TextView tvAppName = ViewBindings.findChildViewById(rootView, id);
      if (tvAppName == null) {
        break missingId;
      }

      id = R.id.tvTimeLimit;
      TextView tvTimeLimit = ViewBindings.findChildViewById(rootView, id);
      if (tvTimeLimit == null) {
        break missingId;
      }

      // The cast requires the root to be a MaterialCardView; any other root type throws
      // ClassCastException here.
      return new ItemAppTimerBinding((MaterialCardView) rootView, btnSetTimer, ivAppIcon, tvAppName,
          tvTimeLimit);
    }
    // id is set before each lookup, so after a break it names the view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
