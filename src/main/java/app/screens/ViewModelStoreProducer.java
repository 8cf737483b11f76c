/*
 * Gets the view model's store from the owner the producer returns each time invoke runs.
 */
package app.screens;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class ViewModelStoreProducer extends kotlin.jvm.internal.Lambda<ViewModelStore> implements kotlin.jvm.functions.Function0<ViewModelStore> {
   final kotlin.jvm.functions.Function0 ownerProducer;

   public ViewModelStoreProducer(kotlin.jvm.functions.Function0 ownerProducer) {
      super(0);
      this.ownerProducer = ownerProducer;
   }

   public final ViewModelStore invoke() {
      // Throws ClassCastException when the produced owner is not a ViewModelStoreOwner.
      ViewModelStore viewModelStore = ((ViewModelStoreOwner)this.ownerProducer.invoke()).getViewModelStore();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
      return viewModelStore;
   }
}
