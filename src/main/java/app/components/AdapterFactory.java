package app.components;

import adapters.RegistryAdapter;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import services.Registry;

public final class AdapterFactory implements ComponentFactory {
  public static final AdapterFactory INSTANCE = new AdapterFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Takes the same a(Registry.class) input as WrapperFactory, but builds a new RegistryAdapter
    // on each call.
    return new RegistryAdapter(componentContainer.get(Registry.class));
  }

  private AdapterFactory() {
  }
}
