package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_animation_view, a merge layout: the title, the text and the static image
 * of an AnimationView, inflated into the view itself.
 */
public final class AnimationViewBinding {

  private final View rootView;
  public final ImageView ivAnimation;
  public final TextView tvText;
  public final TextView tvTitle;

  private AnimationViewBinding(View rootView, ImageView ivAnimation, TextView tvText,
      TextView tvTitle) {
    this.rootView = rootView;
    this.ivAnimation = ivAnimation;
    this.tvText = tvText;
    this.tvTitle = tvTitle;
  }

  public static AnimationViewBinding bind(View rootView) {
    int id = R.id.ivAnimation;
    ImageView ivAnimation = rootView.findViewById(id);
    if (ivAnimation != null) {
      id = R.id.tvText;
      TextView tvText = rootView.findViewById(id);
      if (tvText != null) {
        id = R.id.tvTitle;
        TextView tvTitle = rootView.findViewById(id);
        if (tvTitle != null) {
          return new AnimationViewBinding(rootView, ivAnimation, tvText, tvTitle);
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static AnimationViewBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    inflater.inflate(R.layout.readid_animation_view, parent);
    return bind(parent);
  }

  public View getRoot() {
    return rootView;
  }
}
