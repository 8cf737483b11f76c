/*
 * Gives typed access to the main activity layout's fragment container, progress bar and top bar.
 * bind looks each required view up under the root and throws on the first one missing. inflate
 * builds the layout and passes its root to bind, so both paths end in the same checks.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class ActivityMainBinding {

  private final RelativeLayout rootView;
  public final FrameLayout fragmentContainer;
  public final ProgressBar progressBar;
  public final TopBarBinding topBar;

  private ActivityMainBinding(RelativeLayout rootView, FrameLayout fragmentContainer,
      ProgressBar progressBar, TopBarBinding topBar) {
    this.rootView = rootView;
    this.fragmentContainer = fragmentContainer;
    this.progressBar = progressBar;
    this.topBar = topBar;
  }

  /**
   * id is set before every lookup, so after a miss it still names the failing view: if pbProgress
   * is absent, the exception reports pbProgress, not fragmentContainer.
   */
  public static ActivityMainBinding bind(View rootView) {
    int id = R.id.fragmentContainer;
    FrameLayout fragmentContainer;
    ProgressBar progressBar;
    TopBarBinding topBar;

    fragmentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
    if (fragmentContainer != null) {
      id = R.id.pbProgress;
      progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar != null) {
        id = R.id.topBar;
        View topBarView = ViewBindings.findChildViewById(rootView, id);
        if (topBarView != null) {
          topBar = TopBarBinding.bind(topBarView);
          return new ActivityMainBinding((RelativeLayout) rootView, fragmentContainer, progressBar,
              topBar);
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attaching is done below, so parent
    // must be non-null if attachToParent is true.
    View view = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
