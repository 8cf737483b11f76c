package app.screens;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.c0_2;

public final class BacViewModelStoreProducer extends k7.m<b0_2> implements j7.a_2<b0_2> {
   final j7.a_2 ownerProducer;

   public BacViewModelStoreProducer(j7.a_2 ownerProducer) {
      super(0);
      this.ownerProducer = ownerProducer;
   }

   /**
    * The owner here is the parent fragment. This page therefore reads the parent's store and
    * shares its view model instance.
    */
   public final b0_2 a() {
      b0_2 viewModelStore = ((c0_2)this.ownerProducer.a()).getViewModelStore();
      k7.l_2.e(viewModelStore, "ownerProducer().viewModelStore");
      return viewModelStore;
   }
}
