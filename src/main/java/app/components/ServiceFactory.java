package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.Cleaner;

public final class ServiceFactory implements ComponentFactory {
  public static final ServiceFactory INSTANCE = new ServiceFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // No new object is made per call. Every request gets whatever Cleaner.create() returns.
    return Cleaner.create();
  }

  private ServiceFactory() {
  }
}
