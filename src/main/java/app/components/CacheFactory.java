package app.components;

import com.google.mlkit.common.internal.model.zzg;

import com.google.mlkit.common.model.RemoteModelManager;
import com.google.mlkit.common.model.CustomRemoteModel;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class CacheFactory implements ComponentFactory {
  public static final CacheFactory INSTANCE = new CacheFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Keyed by CustomRemoteModel.class and holding getProvider(zzg.class). RemoteModelManagerRegistration
    // is the element type that SetFactory gathers into a RemoteModelManager.
    return new RemoteModelManager.RemoteModelManagerRegistration(CustomRemoteModel.class, componentContainer.getProvider((Class) zzg.class));
  }

  private CacheFactory() {
  }
}
