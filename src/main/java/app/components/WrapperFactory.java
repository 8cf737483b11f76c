package app.components;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import com.google.mlkit.common.sdkinternal.MlKitContext;

import com.google.mlkit.common.sdkinternal.model.ModelFileHelper;

/**
 * Stateless, so the single INSTANCE serves all requests. Every create call builds a new
 * ModelFileHelper.
 */
public final class WrapperFactory implements ComponentFactory {
  public static final WrapperFactory INSTANCE = new WrapperFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    return new ModelFileHelper(componentContainer.get(MlKitContext.class));
  }

  private WrapperFactory() {
  }
}
