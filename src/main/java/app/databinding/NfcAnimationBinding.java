package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.core.components.AnimationView;

import nl.zalvotix.identificeren.R;

/**
 * Binding for nfc_animation, child 0 of the NFC read screen, bound from its include.
 */
public final class NfcAnimationBinding {

  private final LinearLayout rootView;
  public final AnimationView animationView;

  private NfcAnimationBinding(LinearLayout rootView, AnimationView animationView) {
    this.rootView = rootView;
    this.animationView = animationView;
  }

  public static NfcAnimationBinding bind(View rootView) {
    int id = R.id.animationView;
    AnimationView animationView = ViewBindings.findChildViewById(rootView, id);
    if (animationView != null) {
      return new NfcAnimationBinding((LinearLayout) rootView, animationView);
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
