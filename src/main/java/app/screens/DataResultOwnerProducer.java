package app.screens;

import androidx.fragment.app.Fragment;

/**
 * Supplies the result fragment itself as view model owner, scoping the view model to it.
 */
public final class DataResultOwnerProducer extends k7.m<Fragment> implements j7.a_2<Fragment> {
   final Fragment fragment;

   public DataResultOwnerProducer(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public final Fragment a() {
      return this.fragment;
   }
}
