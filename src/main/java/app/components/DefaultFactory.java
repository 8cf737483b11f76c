package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/**
 * Ignores the container. Every call returns a new MlKitThreadPool with no dependencies.
 */
public final class DefaultFactory implements ComponentFactory {
  public static final DefaultFactory INSTANCE = new DefaultFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    return new MlKitThreadPool();
  }

  private DefaultFactory() {
  }
}
