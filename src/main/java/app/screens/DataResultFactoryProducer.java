package app.screens;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.a0_2;
import androidx.lifecycle.f_2;

public final class DataResultFactoryProducer extends k7.m<a0_2.b_2> implements j7.a_2<a0_2.b_2> {
   final j7.a_2 ownerProducer;
   final Fragment fragment;

   @Override
   public final a0_2.b_2 a() {
      Object owner = this.ownerProducer.a();
      final boolean hasDefaultFactory = owner instanceof f_2;
      a0_2.b_2 factory = null;
      f_2 factoryOwner;
      if (hasDefaultFactory) {
         factoryOwner = (f_2)owner;
      } else {
         factoryOwner = null;
      }

      if (factoryOwner != null) {
         factory = factoryOwner.getDefaultViewModelProviderFactory();
      }

      if (factory == null) {
         factory = this.fragment.getDefaultViewModelProviderFactory();
      }

      k7.l_2.e(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
      return factory;
   }

   public DataResultFactoryProducer(j7.a_2 ownerProducer, Fragment fragment) {
      super(0);
      this.ownerProducer = ownerProducer;
      this.fragment = fragment;
   }
}
