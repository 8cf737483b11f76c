/*
 * Collects the face screen's button bar and top bar, plus a progress panel made of a layout, a
 * logo, a progress bar and progress text. bind requires every one of these views, stops at the
 * first absent id and reports it in a NullPointerException. inflate builds the layout and runs the
 * same checks through bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class FragmentFaceBinding {

  private final RelativeLayout rootView;
  public final ButtonBarBinding buttonBar;
  public final TopBarBinding topBar;
  public final LinearLayout progressView;
  public final ImageView logo;
  public final ProgressBar progressBar;
  public final TextView progressText;

  private FragmentFaceBinding(RelativeLayout rootView, ButtonBarBinding buttonBar,
      TopBarBinding topBar, LinearLayout progressView,
      ImageView logo, ProgressBar progressBar, TextView progressText) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.topBar = topBar;
    this.progressView = progressView;
    this.logo = logo;
    this.progressBar = progressBar;
    this.progressText = progressText;
  }

  public static FragmentFaceBinding bind(View rootView) {
    int id;

    id = R.id.buttonBar;
    View buttonBarView = ViewBindings.findChildViewById(rootView, id);
    if (buttonBarView != null) {
      ButtonBarBinding buttonBar = ButtonBarBinding.bind(buttonBarView);

      id = R.id.dummyTopBar;
      View dummyTopBarView = ViewBindings.findChildViewById(rootView, id);
      if (dummyTopBarView != null) {
        // The top bar is bound from the view with id dummyTopBar, though the field is still named
        // topBar.
        TopBarBinding topBar = TopBarBinding.bind(dummyTopBarView);


        // The four progress views are looked up one by one under the root rather than inside
        // progressView, so they are found wherever they sit in the tree.
        id = R.id.jalleLorProgressView;
        LinearLayout progressView = ViewBindings.findChildViewById(rootView, id);
        if (progressView != null) {

          id = R.id.ivLogo;
          ImageView logo = ViewBindings.findChildViewById(rootView, id);
          if (logo != null) {
            id = R.id.pbJalleLorProgress;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar != null) {
              id = R.id.tvJalleLorProgressText;
              TextView progressText = ViewBindings.findChildViewById(rootView, id);
              if (progressText != null) {
                // Reached only when all six lookups succeeded; the root is cast to RelativeLayout,
                // which throws ClassCastException for any other root type.
                return new FragmentFaceBinding((RelativeLayout) rootView, buttonBar, topBar,
                    progressView, logo, progressBar, progressText);
              }
            }
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentFaceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false and calling addView below keeps the parent's layout params on the root while
    // leaving attaching to the caller.
    View view = inflater.inflate(R.layout.fragment_face, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
