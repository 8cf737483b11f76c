package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmelin.core.animations.InstructionViewCanvas;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_instruction_view, a merge layout: the top tip, the canvas and the bottom
 * tip of an InstructionView, inflated into the view itself.
 */
public final class InstructionViewBinding {

  private final View rootView;
  public final InstructionViewCanvas instructionCanvas;
  public final TextView tvTopTip;
  public final TextView tvBottomTip;

  private InstructionViewBinding(View rootView, InstructionViewCanvas instructionCanvas,
      TextView tvTopTip, TextView tvBottomTip) {
    this.rootView = rootView;
    this.instructionCanvas = instructionCanvas;
    this.tvTopTip = tvTopTip;
    this.tvBottomTip = tvBottomTip;
  }

  public static InstructionViewBinding bind(View rootView) {
    int id = R.id.instructionCanvas;
    InstructionViewCanvas instructionCanvas = rootView.findViewById(id);
    if (instructionCanvas != null) {
      id = R.id.tvTopTip;
      TextView tvTopTip = rootView.findViewById(id);
      if (tvTopTip != null) {
        id = R.id.tvBottomTip;
        TextView tvBottomTip = rootView.findViewById(id);
        if (tvBottomTip != null) {
          return new InstructionViewBinding(rootView, instructionCanvas, tvTopTip, tvBottomTip);
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static InstructionViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    inflater.inflate(R.layout.readid_instruction_view, parent);
    return bind(parent);
  }

  public View getRoot() {
    return rootView;
  }
}
