/*
 * Returns the fragment it was built with, so that fragment becomes the scope of its own view
 * model.
 */
package app.screens;

import androidx.fragment.app.Fragment;

public final class FragmentOwnerProducer extends kotlin.jvm.internal.Lambda<Fragment> implements kotlin.jvm.functions.Function0<Fragment> {
   final Fragment fragment;

   public FragmentOwnerProducer(Fragment fragment) {
      super(0);
      this.fragment = fragment;
   }

   public final Fragment invoke() {
      return this.fragment;
   }
}
