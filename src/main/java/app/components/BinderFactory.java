package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.Cleaner;
import com.google.mlkit.common.sdkinternal.CloseGuard;

public final class BinderFactory implements ComponentFactory {
  public static final BinderFactory INSTANCE = new BinderFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Makes a new CloseGuard.Factory on each call, built from get(Cleaner.class). The private
    // constructor keeps INSTANCE the only factory object.
    return new CloseGuard.Factory(componentContainer.get(Cleaner.class));
  }

  private BinderFactory() {
  }
}
