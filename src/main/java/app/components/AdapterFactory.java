package app.components;

import com.google.mlkit.common.internal.model.zzg;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public final class AdapterFactory implements ComponentFactory {
  public static final AdapterFactory INSTANCE = new AdapterFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Takes the same MlKitContext input as WrapperFactory, but builds a new zzg on each call.
    return new zzg(componentContainer.get(MlKitContext.class));
  }

  private AdapterFactory() {
  }
}
