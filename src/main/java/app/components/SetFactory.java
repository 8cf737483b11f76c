package app.components;

import com.google.mlkit.common.model.RemoteModelManager;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class SetFactory implements ComponentFactory {
  public static final SetFactory INSTANCE = new SetFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // This is a raw Set, so entry types are unchecked here. Whatever
    // setOf(RemoteModelManagerRegistration.class) yields goes into the RemoteModelManager.
    Set entries = componentContainer.setOf(RemoteModelManager.RemoteModelManagerRegistration.class);
    return new RemoteModelManager(entries);
  }

  private SetFactory() {
  }
}
