/*
 * Supplies the ViewModelProvider.Factory used for lazy view-model creation, resolving the owner
 * through ownerProducer on each invoke.
 */
package app.nfc;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider.Factory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/* Uses the owner's default factory if it has one, else the fragment's. */
public final class ViewModelFactoryProducer extends Lambda<Factory> implements Function0<Factory> {
    final Function0 ownerProducer;
    final Fragment fragment;

    public final Factory invoke() {
        // The owner is fetched at call time rather than at construction, so it reflects the
        // fragment's state when the view model is first requested.
        Object owner = this.ownerProducer.invoke();
        HasDefaultViewModelProviderFactory factoryOwner;
        if (owner instanceof HasDefaultViewModelProviderFactory) {
            factoryOwner = (HasDefaultViewModelProviderFactory) owner;
        }
        else {
            factoryOwner = null;
        }
        Factory factory;
        if (factoryOwner !=null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
        }
        else {
            factory = null;
        }

        // Both cases fall back to the fragment's own factory: an owner without the interface, and
        // an owner whose factory is null.
        if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
        }

        // This is a Kotlin non-null check that throws if even the fragment's factory is null; the
        // string is only the error message.
        Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
        return factory;
    }

    public ViewModelFactoryProducer(Function0 ownerProducer, Fragment fragment) {
        super(0);
        this.ownerProducer = ownerProducer;
        this.fragment = fragment;
    }
}
