/*
 * Binds the one required next button inside an existing button bar view and throws a
 * NullPointerException naming btnNext if it is absent. There is no inflate, so callers pass an
 * already inflated view.
 */
package ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import nl.zalvotix.identificeren.R;

public final class ButtonBarBinding {

  private final RelativeLayout rootView;
  public final Button nextButton;

  private ButtonBarBinding(RelativeLayout rootView, Button nextButton) {
    this.rootView = rootView;
    this.nextButton = nextButton;
  }

  public static ButtonBarBinding bind(View rootView) {
    int id = R.id.btnNext;
    Button nextButton = (Button) ViewBindings.findChildViewById(rootView, id);
    if (nextButton == null) {
      String resourceName = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    // The bar's root must be a RelativeLayout for this cast to succeed.
    return new ButtonBarBinding((RelativeLayout) rootView, nextButton);
  }
}
