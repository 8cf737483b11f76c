/*
 * Gets the ViewModelStore for a lazily created view model by asking the produced owner for its
 * store each time invoke runs.
 */
package app.screens;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

public final class BacViewModelStoreProducer extends kotlin.jvm.internal.Lambda<ViewModelStore> implements kotlin.jvm.functions.Function0<ViewModelStore> {
   final kotlin.jvm.functions.Function0 ownerProducer;

   public BacViewModelStoreProducer(kotlin.jvm.functions.Function0 ownerProducer) {
      super(0);
      this.ownerProducer = ownerProducer;
   }

   public final ViewModelStore invoke() {
      // The cast requires the producer to return a ViewModelStoreOwner; any other object throws
      // ClassCastException.
      ViewModelStore viewModelStore = ((ViewModelStoreOwner)this.ownerProducer.invoke()).getViewModelStore();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
      return viewModelStore;
   }
}
