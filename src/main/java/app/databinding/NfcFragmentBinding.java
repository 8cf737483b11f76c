package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

/**
 * Binding for nfc_fragment, the NFC read screen: a switcher with the animation (child 0) and the
 * read view (child 1). Every listed view is required.
 */
public final class NfcFragmentBinding {

  private final FrameLayout rootView;
  public final NfcAnimationBinding animation;
  public final NfcReadBinding nfcFragment;
  public final ViewSwitcher vsAnimationVsRead;

  private NfcFragmentBinding(FrameLayout rootView, NfcAnimationBinding animation,
      NfcReadBinding nfcFragment, ViewSwitcher vsAnimationVsRead) {
    this.rootView = rootView;
    this.animation = animation;
    this.nfcFragment = nfcFragment;
    this.vsAnimationVsRead = vsAnimationVsRead;
  }

  public static NfcFragmentBinding bind(View rootView) {
    int id;

    id = R.id.animation;
    View animationView = ViewBindings.findChildViewById(rootView, id);
    if (animationView != null) {
      NfcAnimationBinding animation = NfcAnimationBinding.bind(animationView);

      id = R.id.nfcFragment;
      View nfcFragmentView = ViewBindings.findChildViewById(rootView, id);
      if (nfcFragmentView != null) {
        NfcReadBinding nfcFragment = NfcReadBinding.bind(nfcFragmentView);

        id = R.id.vsAnimationVsRead;
        ViewSwitcher vsAnimationVsRead = ViewBindings.findChildViewById(rootView, id);
        if (vsAnimationVsRead != null) {
          return new NfcFragmentBinding((FrameLayout) rootView, animation, nfcFragment, vsAnimationVsRead);
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static NfcFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View view = inflater.inflate(R.layout.nfc_fragment, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public FrameLayout getRoot() {
    return rootView;
  }
}
