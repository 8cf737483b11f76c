package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import nl.zalvotix.identificeren.R;

/**
 * View binding for readid_instruction_carousel, a merge layout: the pager of NFC instruction
 * steps, its back and next buttons and the row of page indicators.
 */
public final class InstructionCarouselBinding {

  private final View rootView;
  public final ViewPager2 viewPager;
  public final ImageButton ibBack;
  public final ImageButton ibNext;
  public final LinearLayout llCarouselProgress;

  private InstructionCarouselBinding(View rootView, ViewPager2 viewPager, ImageButton ibBack,
      ImageButton ibNext, LinearLayout llCarouselProgress) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.ibBack = ibBack;
    this.ibNext = ibNext;
    this.llCarouselProgress = llCarouselProgress;
  }

  public static InstructionCarouselBinding bind(View rootView) {
    int id = R.id.viewPager;
    ViewPager2 viewPager = rootView.findViewById(id);
    if (viewPager != null) {
      id = R.id.ibBack;
      ImageButton ibBack = rootView.findViewById(id);
      if (ibBack != null) {
        id = R.id.ibNext;
        ImageButton ibNext = rootView.findViewById(id);
        if (ibNext != null) {
          id = R.id.llCarouselProgress;
          LinearLayout llCarouselProgress = rootView.findViewById(id);
          if (llCarouselProgress != null) {
            return new InstructionCarouselBinding(rootView, viewPager, ibBack, ibNext,
                llCarouselProgress);
          }
        }
      }
    }

    String resourceName = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static InstructionCarouselBinding inflate(LayoutInflater inflater, ViewGroup parent) {
    inflater.inflate(R.layout.readid_instruction_carousel, parent);
    return bind(parent);
  }

  public View getRoot() {
    return rootView;
  }
}
