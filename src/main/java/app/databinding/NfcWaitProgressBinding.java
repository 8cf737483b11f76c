package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

/**
 * Binding for nfc_wait_progress, the wait spinner of the NFC read view, bound from its include.
 */
public final class NfcWaitProgressBinding {

  private final FrameLayout rootView;
  public final ProgressBar pbWaitProgress;

  private NfcWaitProgressBinding(FrameLayout rootView, ProgressBar pbWaitProgress) {
    this.rootView = rootView;
    this.pbWaitProgress = pbWaitProgress;
  }

  public static NfcWaitProgressBinding bind(View rootView) {
    int id = R.id.pbWaitProgress;
    ProgressBar pbWaitProgress = ViewBindings.findChildViewById(rootView, id);
    if (pbWaitProgress != null) {
      return new NfcWaitProgressBinding((FrameLayout) rootView, pbWaitProgress);
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
