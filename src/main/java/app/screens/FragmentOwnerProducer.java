package app.screens;

import androidx.fragment.app.Fragment;

/**
 * Supplies the fragment itself as view model owner, so the view model lives as long as that
 * fragment.
 */
public final class FragmentOwnerProducer extends k7.m<Fragment> implements j7.a_2<Fragment> {
   final Fragment fragment;

   public FragmentOwnerProducer(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public final Fragment a() {
      return this.fragment;
   }
}
