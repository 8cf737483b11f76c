package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import nl.zalvotix.identificeren.R;

/**
 * View binding for invisible_top_bar, the welcome screen. All three buttons are required.
 */
public final class InvisibleTopBarBinding {

  private final RelativeLayout rootView;
  public final Button raboLoginButton;
  public final Button codeButton;
  public final Button newToBankButton;

  private InvisibleTopBarBinding(RelativeLayout rootView, Button raboLoginButton, Button codeButton,
      Button newToBankButton) {
    this.rootView = rootView;
    this.raboLoginButton = raboLoginButton;
    this.codeButton = codeButton;
    this.newToBankButton = newToBankButton;
  }

  public static InvisibleTopBarBinding bind(View rootView) {
    int id = R.id.btnRaboLogin;
    Button raboLoginButton = rootView.findViewById(id);
    if (raboLoginButton != null) {
      id = R.id.btnCode;
      Button codeButton = rootView.findViewById(id);
      if (codeButton != null) {
        id = R.id.btnNewToBank;
        Button newToBankButton = rootView.findViewById(id);
        if (newToBankButton != null) {
          return new InvisibleTopBarBinding((RelativeLayout) rootView, raboLoginButton, codeButton,
              newToBankButton);
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static InvisibleTopBarBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View view = inflater.inflate(R.layout.invisible_top_bar, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
