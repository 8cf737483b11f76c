package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import nl.zalvotix.identificeren.R;

/**
 * Binding for instruction_carousel, a merge layout inflated into InstructionCarousel itself.
 * Every listed view is required.
 */
public final class InstructionCarouselBinding {

  private final View rootView;
  public final ImageButton ibBack;
  public final ImageButton ibNext;
  public final LinearLayout llCarouselProgress;
  public final ViewPager2 viewPager;

  private InstructionCarouselBinding(View rootView, ImageButton ibBack, ImageButton ibNext,
      LinearLayout llCarouselProgress, ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ibBack = ibBack;
    this.ibNext = ibNext;
    this.llCarouselProgress = llCarouselProgress;
    this.viewPager = viewPager;
  }

  public static InstructionCarouselBinding bind(View rootView) {
    int id;

    id = R.id.ibBack;
    ImageButton ibBack = ViewBindings.findChildViewById(rootView, id);
    if (ibBack != null) {

      id = R.id.ibNext;
      ImageButton ibNext = ViewBindings.findChildViewById(rootView, id);
      if (ibNext != null) {

        id = R.id.llCarouselProgress;
        LinearLayout llCarouselProgress = ViewBindings.findChildViewById(rootView, id);
        if (llCarouselProgress != null) {

          id = R.id.viewPager;
          ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
          if (viewPager != null) {
            return new InstructionCarouselBinding(rootView, ibBack, ibNext, llCarouselProgress, viewPager);
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  /**
   * A merge layout needs its parent: the views are added to parent, which becomes the root.
   */
  public static InstructionCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.instruction_carousel, parent);
    return bind(parent);
  }

  public View getRoot() {
    return rootView;
  }
}
