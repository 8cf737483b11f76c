/*
 * Binds the face consent screen's button bar, consent checkbox, top bar and consent image so
 * callers reach them through fields. bind looks them up in declaration order and throws naming the
 * first missing id. inflate inflates the layout and passes the root to bind.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class FragmentFaceConsentBinding {

  private final RelativeLayout rootView;
  public final ButtonBarBinding buttonBar;
  public final CheckBox consentCheckBox;
  public final TopBarBinding topBar;
  public final ImageView consentImage;

  private FragmentFaceConsentBinding(RelativeLayout rootView, ButtonBarBinding buttonBar,
      CheckBox consentCheckBox, TopBarBinding topBar, ImageView consentImage) {
    this.rootView = rootView;
    this.buttonBar = buttonBar;
    this.consentCheckBox = consentCheckBox;
    this.topBar = topBar;
    this.consentImage = consentImage;
  }

  /**
   * The order matters only for the error: with buttonBar present but cbConsent missing, id equals
   * cbConsent when the throw runs, and the top bar and image are not searched.
   */
  public static FragmentFaceConsentBinding bind(View rootView) {
    int id;

    id = R.id.buttonBar;
    View buttonBarView = ViewBindings.findChildViewById(rootView, id);
    if (buttonBarView != null) {
      ButtonBarBinding buttonBar = ButtonBarBinding.bind(buttonBarView);

      id = R.id.cbConsent;
      CheckBox consentCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (consentCheckBox != null) {

        id = R.id.dummyTopBar;
        View dummyTopBarView = ViewBindings.findChildViewById(rootView, id);
        if (dummyTopBarView != null) {

          // TopBarBinding.bind runs only after the checkbox was found, so a missing checkbox is
          // reported even if the top bar is also absent.
          TopBarBinding topBar = TopBarBinding.bind(dummyTopBarView);

          id = R.id.ivConsent;
          ImageView consentImage = ViewBindings.findChildViewById(rootView, id);
          if (consentImage != null) {
            return new FragmentFaceConsentBinding((RelativeLayout) rootView, buttonBar,
                consentCheckBox, topBar, consentImage);
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static FragmentFaceConsentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent ends in a NullPointerException from addView.
    View view = inflater.inflate(R.layout.fragment_face_consent, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
