/*
 * Wraps the app-timers screen layout so callers get typed references instead of repeated lookups:
 * a LinearLayout root holding a progress bar, a RecyclerView and a toolbar. Both inflate overloads
 * end in bind. bind resolves every child once and either returns a fully populated binding or
 * throws, so a returned instance never has a null field.
 */
package com.app.ocusafe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.app.ocusafe.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityAppTimersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvAppTimers;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityAppTimersBinding(@NonNull LinearLayout rootView,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvAppTimers,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
    this.rvAppTimers = rvAppTimers;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppTimersBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppTimersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed to the inflater even when attaching, so the parent only supplies layout
    // params here. The explicit addView below does the attaching, which needs a non-null parent
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_app_timers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppTimersBinding bind(@NonNull View rootView) {
    // Look up each required child; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvAppTimers;
      RecyclerView rvAppTimers = ViewBindings.findChildViewById(rootView, id);
      if (rvAppTimers == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded. The cast throws ClassCastException if the
      // given root is not a LinearLayout.
      return new ActivityAppTimersBinding((LinearLayout) rootView, progressBar, rvAppTimers,
          toolbar);
    }
    // id still holds the ID whose lookup failed, and getResourceName turns it into the readable
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
