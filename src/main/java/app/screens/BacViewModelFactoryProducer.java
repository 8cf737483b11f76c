/*
 * Supplies the ViewModelProvider.Factory for a lazily created view model. It asks the produced
 * owner for its default factory and falls back to the fragment's own default factory when the
 * owner cannot supply one.
 */
package app.screens;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;

public final class BacViewModelFactoryProducer extends kotlin.jvm.internal.Lambda<ViewModelProvider.Factory> implements kotlin.jvm.functions.Function0<ViewModelProvider.Factory> {
   final kotlin.jvm.functions.Function0 ownerProducer;
   final Fragment fragment;

   @Override
   public final ViewModelProvider.Factory invoke() {
      // The owner is produced on each invoke, so a producer that needs a parent fragment needs it
      // to be attached by then.
      Object owner = this.ownerProducer.invoke();
      final boolean hasDefaultFactory = owner instanceof HasDefaultViewModelProviderFactory;
      ViewModelProvider.Factory factory = null;
      HasDefaultViewModelProviderFactory factoryOwner;
      if (hasDefaultFactory) {
         factoryOwner = (HasDefaultViewModelProviderFactory)owner;
      } else {
         factoryOwner = null;
      }

      if (factoryOwner != null) {
         factory = factoryOwner.getDefaultViewModelProviderFactory();
      }

      // Reached when the owner does not implement HasDefaultViewModelProviderFactory or returned
      // no factory.
      if (factory == null) {
         factory = this.fragment.getDefaultViewModelProviderFactory();
      }

      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
      return factory;
   }

   public BacViewModelFactoryProducer(kotlin.jvm.functions.Function0 ownerProducer, Fragment fragment) {
      super(0);
      this.ownerProducer = ownerProducer;
      this.fragment = fragment;
   }
}
