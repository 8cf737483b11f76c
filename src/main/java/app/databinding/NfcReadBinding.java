package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.pelmelin.nfc.components.InstructionCarousel;

import nl.zalvotix.identificeren.R;

/**
 * Binding for nfc_read, child 1 of the NFC read screen, bound from its include. Every listed view
 * is required.
 */
public final class NfcReadBinding {

  private final LinearLayout rootView;
  public final InstructionCarousel instructionCarousel;
  public final ImageView ivSuccess;
  public final ProgressBar pbReadProgress;
  public final NfcWaitProgressBinding progressBar;
  public final TextView tvError;
  public final TextView tvInstruction;
  public final TextView tvReadProgress;
  public final TextView tvSkipReading;
  public final TextView tvTitle;

  private NfcReadBinding(LinearLayout rootView, InstructionCarousel instructionCarousel,
      ImageView ivSuccess, ProgressBar pbReadProgress, NfcWaitProgressBinding progressBar,
      TextView tvError, TextView tvInstruction, TextView tvReadProgress, TextView tvSkipReading,
      TextView tvTitle) {
    this.rootView = rootView;
    this.instructionCarousel = instructionCarousel;
    this.ivSuccess = ivSuccess;
    this.pbReadProgress = pbReadProgress;
    this.progressBar = progressBar;
    this.tvError = tvError;
    this.tvInstruction = tvInstruction;
    this.tvReadProgress = tvReadProgress;
    this.tvSkipReading = tvSkipReading;
    this.tvTitle = tvTitle;
  }

  /**
   * Lookups run in a fixed order. On a miss, id holds the view not found, and the exception names
   * it.
   */
  public static NfcReadBinding bind(View rootView) {
    int id;

    id = R.id.instructionCarousel;
    InstructionCarousel instructionCarousel = ViewBindings.findChildViewById(rootView, id);
    if (instructionCarousel != null) {

      id = R.id.ivSuccess;
      ImageView ivSuccess = ViewBindings.findChildViewById(rootView, id);
      if (ivSuccess != null) {

        id = R.id.pbReadProgress;
        ProgressBar pbReadProgress = ViewBindings.findChildViewById(rootView, id);
        if (pbReadProgress != null) {

          id = R.id.progressBar;
          View progressBarView = ViewBindings.findChildViewById(rootView, id);
          if (progressBarView != null) {
            NfcWaitProgressBinding progressBar = NfcWaitProgressBinding.bind(progressBarView);

            id = R.id.tvError;
            TextView tvError = ViewBindings.findChildViewById(rootView, id);
            if (tvError != null) {

              id = R.id.tvInstruction;
              TextView tvInstruction = ViewBindings.findChildViewById(rootView, id);
              if (tvInstruction != null) {

                id = R.id.tvReadProgress;
                TextView tvReadProgress = ViewBindings.findChildViewById(rootView, id);
                if (tvReadProgress != null) {

                  id = R.id.tvSkipReading;
                  TextView tvSkipReading = ViewBindings.findChildViewById(rootView, id);
                  if (tvSkipReading != null) {

                    id = R.id.tvTitle;
                    TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
                    if (tvTitle != null) {
                      return new NfcReadBinding((LinearLayout) rootView, instructionCarousel,
                          ivSuccess, pbReadProgress, progressBar, tvError, tvInstruction,
                          tvReadProgress, tvSkipReading, tvTitle);
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
