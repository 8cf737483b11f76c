package app.components;

import adapters.RegistryAdapter;

import aggregation.EntryCollection;
import aggregation.EntryKey;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class CacheFactory implements ComponentFactory {
  public static final CacheFactory INSTANCE = new CacheFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // Keyed by EntryKey.class and holding c(RegistryAdapter.class). Entry is the element type that
    // SetFactory gathers into an EntryCollection.
    return new EntryCollection.Entry(EntryKey.class, componentContainer.getProvider(RegistryAdapter.class));
  }

  private CacheFactory() {
  }
}
