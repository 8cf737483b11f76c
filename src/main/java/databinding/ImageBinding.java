package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_result_item_image, an image row. All views are required.
 */
public final class ImageBinding {

  private final LinearLayout rootView;
  public final ImageView ivImage;

  private ImageBinding(LinearLayout rootView, ImageView ivImage) {
    this.rootView = rootView;
    this.ivImage = ivImage;
  }

  public static ImageBinding bind(View rootView) {
    int idIvImage = R.id.ivImage;
    ImageView ivImage = rootView.findViewById(idIvImage);
    if (ivImage == null) {
      throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(idIvImage)));
    }
    return new ImageBinding((LinearLayout) rootView, ivImage);
  }

  public static ImageBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    View view = inflater.inflate(R.layout.readid_result_item_image, parent, false);
    if (attachToParent) {
      parent.addView(view);
    }
    return bind(view);
  }

  public LinearLayout getRoot() {
    return rootView;
  }
}
