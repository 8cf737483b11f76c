package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import com.pelmelin.core.components.AnimationView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for instruction_animation. The instruction animation is put into animationView.
 */
public final class InstructionAnimationBinding {

  private final RelativeLayout rootView;
  public final AnimationView animationView;

  private InstructionAnimationBinding(RelativeLayout rootView, AnimationView animationView) {
    this.rootView = rootView;
    this.animationView = animationView;
  }

  /**
   * On a miss, id is the view that was not found, and the exception names it.
   */
  public static InstructionAnimationBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.animationView;
      AnimationView animationView = rootView.findViewById(id);
      if (animationView == null) {
        break missingId;
      }

      return new InstructionAnimationBinding((RelativeLayout) rootView, animationView);
    }
    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static InstructionAnimationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.instruction_animation, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public RelativeLayout getRoot() {
    return rootView;
  }
}
