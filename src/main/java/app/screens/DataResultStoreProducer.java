package app.screens;

import androidx.lifecycle.b0_2;
import androidx.lifecycle.c0_2;

public final class DataResultStoreProducer extends k7.m<b0_2> implements j7.a_2<b0_2> {
   final j7.a_2 ownerProducer;

   public DataResultStoreProducer(j7.a_2 ownerProducer) {
      super(0);
      this.ownerProducer = ownerProducer;
   }

   /**
    * Reads the store from the owner on each call. The owner must provide a view model store, or
    * the cast fails.
    */
   public final b0_2 a() {
      b0_2 viewModelStore = ((c0_2)this.ownerProducer.a()).getViewModelStore();
      k7.l_2.e(viewModelStore, "ownerProducer().viewModelStore");
      return viewModelStore;
   }
}
