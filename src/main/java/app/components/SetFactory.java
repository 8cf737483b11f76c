package app.components;

import aggregation.EntryCollection;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

import java.util.Set;

public final class SetFactory implements ComponentFactory {
  public static final SetFactory INSTANCE = new SetFactory();

  @Override
  public final Object create(ComponentContainer componentContainer) {
    // This is a raw Set, so entry types are unchecked here. Whatever
    // b(EntryCollection.Entry.class) yields goes into the EntryCollection.
    Set entries = componentContainer.setOf(EntryCollection.Entry.class);
    return new EntryCollection(entries);
  }

  private SetFactory() {
  }
}
