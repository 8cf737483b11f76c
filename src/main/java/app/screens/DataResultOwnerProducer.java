/*
 * Returns the fragment it was built with, which makes that fragment the owner of the view model's
 * store and factory.
 */
package app.screens;

import androidx.fragment.app.Fragment;

public final class DataResultOwnerProducer extends kotlin.jvm.internal.Lambda<Fragment> implements kotlin.jvm.functions.Function0<Fragment> {
   final Fragment fragment;

   public DataResultOwnerProducer(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public final Fragment invoke() {
      return this.fragment;
   }
}
