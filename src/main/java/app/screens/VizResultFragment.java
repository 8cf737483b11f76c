/*
 * Shows VIZ results as a pager screen whose pages, primary-button action and back action all come
 * from VizResultViewModel. The view model is scoped to this fragment itself, because the owner
 * supplier returns this fragment. Each tracking hook records its own VIZ event before calling the
 * base implementation. The screen name reported depends on the page currently shown.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.readid.animation.VizResultViewModel;
import app.resources.viz.Strings;

import com.pelmelin.core.events.VIZResultFinished;
import com.pelmelin.core.events.VIZResultStarted;
import com.pelmelin.core.fragments.BasePagerFragment;
import com.pelmelin.core.results.Screen;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Fragment that represents the VIZ result screen.
 */
public final class VizResultFragment extends BasePagerFragment {

    /**
     * Resolved lazily against this fragment's own store, so the instance lives and dies with this
     * fragment.
     */
    private final Lazy viewModelDelegate;

    public VizResultFragment() {
        Function0 ownerProducer = new OwnerFragmentSupplier(this);
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(VizResultViewModel.class),
                new ViewModelStoreSupplier(ownerProducer),
                new ViewModelFactorySupplier(ownerProducer, this)
        );
    }

    private VizResultViewModel getViewModel() {
        return (VizResultViewModel) viewModelDelegate.getValue();
    }

    @Override
    public void onResume() {
        // Tracking runs before super.onResume.
        trackFragmentStartedEvent();
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        initViews(view, Strings.vizResultButtonText, 0);
        setTitle(Strings.vizResultTitle);
        // Pages are read from the view model once per view creation. Navigation observation is
        // then handed to the base class.
        setPages(getViewModel().getPages());
        observeNavigation(getViewModel());
    }

    @Override
    protected Screen getScreen() {
        return Screen.VIZ_RESULT;
    }

    @Override
    protected void primaryButtonPressed() {
        getViewModel().onPrimary();
    }

    @Override
    protected void trackFragmentStartedEvent() {
        // Each tracking hook below records its event first and then defers to the base class. Both
        // the succeeded hook and the button-succeeded hook record the outcome "succeeded".
        trackEvent(new VIZResultStarted());
        super.trackFragmentStartedEvent();
    }

    @Override
    public void trackFragmentSucceededEvent() {
        trackEvent(new VIZResultFinished("succeeded"));
        super.trackFragmentSucceededEvent();
    }

    @Override
    protected void trackFragmentPausedEvent() {
        trackEvent(new VIZResultFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    @Override
    protected void trackFragmentCancelledEvent() {
        trackEvent(new VIZResultFinished("cancelled"));
        super.trackFragmentCancelledEvent();
    }

    @Override
    protected void trackFragmentButtonSucceededEvent() {
        trackEvent(new VIZResultFinished("succeeded"));
        super.trackFragmentButtonSucceededEvent();
    }

    @Override
    protected void backButtonPressed() {
        getViewModel().onBack();
    }

    @NonNull
    @Override
    protected String getScreenName() {
        // Looks up the page at the pager's current index and maps its id: 1, 2 and 3 give fixed
        // names, and any other id gives an empty string. An index outside the page list fails in
        // get.
        switch (((BasePagerFragment.Page) getViewModel().getPages().get(getCurrentItem())).getId()) {
            case 1:
                return "viz_photos_result";
            case 2:
                return "viz_data_result";
            case 3:
                return "viz_performance_result";
            default:
                return "";
        }
    }

    /**
     * Supplies this fragment as the owner for both the store and the factory.
     */
    private static final class OwnerFragmentSupplier extends Lambda<Fragment> implements Function0<Fragment> {
        final Fragment fragment;

        OwnerFragmentSupplier(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        public final Fragment invoke() {
            return fragment;
        }
    }

    private static final class ViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Function0 ownerProducer;

        ViewModelStoreSupplier(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }

    /**
     * The owner is this same fragment, so both branches end with this fragment's default factory.
     */
    private static final class ViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        final Function0 ownerProducer;
        final Fragment fragment;

        ViewModelFactorySupplier(Function0 ownerProducer, Fragment fragment) {
            super(0);
            this.ownerProducer = ownerProducer;
            this.fragment = fragment;
        }

        @Override
        public final ViewModelProvider.Factory invoke() {
            Object owner = ownerProducer.invoke();
            HasDefaultViewModelProviderFactory hasFactory = owner instanceof HasDefaultViewModelProviderFactory
                    ? (HasDefaultViewModelProviderFactory) owner
                    : null;

            ViewModelProvider.Factory factory = hasFactory != null ? hasFactory.getDefaultViewModelProviderFactory() : null;
            if (factory == null) {
                factory = fragment.getDefaultViewModelProviderFactory();
            }
            Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
            return factory;
        }
    }
}
