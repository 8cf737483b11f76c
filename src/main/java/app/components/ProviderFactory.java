package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;

public final class ProviderFactory implements ComponentFactory {
  public static final ProviderFactory INSTANCE = new ProviderFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Passes on the result of getProvider(MlKitThreadPool.class) instead of constructing a
    // MlKitThreadPool as DefaultFactory does.
    return new ExecutorSelector(componentContainer.getProvider(MlKitThreadPool.class));
  }

  private ProviderFactory() {
  }
}
