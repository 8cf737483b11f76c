/*
 * Hosts the NFC result pages in a pager backed by a PagerViewModel and sends tracking events for
 * the screen. onViewCreated sets up the pager views, title and pages from the view model and
 * starts observing its navigation, and the two buttons route to the view model's finish
 * navigation. Each tracking hook first sends its own NFCResultStarted or NFCResultFinished event
 * and then lets the base class do its tracking. The view model is obtained lazily, with this
 * fragment as both its store owner and its factory source.
 */
package app.nfc;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import app.readid.mapping.PagerViewModel;
import app.res.ViewIds;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import com.pelmelin.core.events.NFCResultFinished;
import com.pelmelin.core.events.NFCResultStarted;
import com.pelmelin.core.fragments.BasePagerFragment;
import com.pelmelin.core.results.Screen;

import kotlin.Lazy;

public final class NfcResultFragment extends BasePagerFragment {
    /**
     * This holder is lazy and is first read in onViewCreated or in a callback. Reading it before
     * attachment fails, since no ViewModelStore exists yet.
     */
    private final Lazy<PagerViewModel> viewModel;

    public NfcResultFragment() {
        FragmentProvider fragmentProvider = new FragmentProvider(this);
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(PagerViewModel.class), new ViewModelStoreProvider(fragmentProvider), new ViewModelFactoryProvider(fragmentProvider, this));
    }

    @Override
    protected Screen getScreen() {
        return Screen.NFC_RESULT;
    }

    /**
     * The current pager index picks the page, so it must lie within getPages(). Any page whose
     * fragment class is not NfcSecurityResultFragment is reported as nfc_data_result.
     */
    @Override
    protected String getScreenName() {
        // The name follows the shown page's fragment, since the data page may be left out.
        return getViewModel().getPages().get(getCurrentItem()).getFragmentClass() == NfcSecurityResultFragment.class ? "nfc_security_result" : "nfc_data_result";
    }

    @Override
    protected void backButtonPressed() {
        // The back button differs from the primary button only in calling navigateToFinishAndClear
        // instead of navigateToFinish.
        getViewModel().navigateToFinishAndClear();
    }

    @Override
    protected void trackFragmentButtonSucceededEvent() {
        // The button-succeeded hook and the plain succeeded hook both send the same "succeeded"
        // status, so the finish event cannot tell them apart.
        trackEvent(new NFCResultFinished("succeeded"));
        super.trackFragmentButtonSucceededEvent();
    }

    @Override
    public void trackFragmentCancelledEvent() {
        // Each finish hook sends its event before calling super, so this event always comes before
        // whatever the base class tracks.
        trackEvent(new NFCResultFinished("cancelled"));
        super.trackFragmentCancelledEvent();
    }

    @Override
    protected void trackFragmentPausedEvent() {
        trackEvent(new NFCResultFinished("paused"));
        super.trackFragmentPausedEvent();
    }

    @Override
    protected void trackFragmentStartedEvent() {
        trackEvent(new NFCResultStarted());
        super.trackFragmentStartedEvent();
    }

    @Override
    public void trackFragmentSucceededEvent() {
        trackEvent(new NFCResultFinished("succeeded"));
        super.trackFragmentSucceededEvent();
    }

    @Override
    protected void primaryButtonPressed() {
        getViewModel().navigateToFinish();
    }

    @Override
    public void onResume() {
        // Start tracking runs before super.onResume. The overridden trackFragmentStartedEvent
        // sends NFCResultStarted and then the base start event.
        trackFragmentStartedEvent();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Views are set up first, with the pager text id and 0. Then the title and pages come from
        // the view model, and navigation is observed last.
        initViews(view, ViewIds.nfcResultPagerText, 0);
        setTitle(getViewModel().getTitleResId());
        setPages(getViewModel().getPages());
        observeNavigation(getViewModel());
    }

    private final PagerViewModel getViewModel() {
        return (PagerViewModel) this.viewModel.getValue();
    }

    /**
     * Returns the fragment it was given. Both providers use it as their owner.
     */
    public static final class FragmentProvider extends Lambda<Fragment> implements Function0<Fragment> {
        final Fragment fragment;

        public FragmentProvider(Fragment fragment) {
            super(0);
            this.fragment = fragment;
        }

        @Override
        public final Fragment invoke() {
            return this.fragment;
        }
    }

    public static final class ViewModelFactoryProvider extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        final Function0 ownerProducer;
        final Fragment fragment;

        public ViewModelFactoryProvider(Function0 function0, Fragment fragment) {
            super(0);
            this.ownerProducer = function0;
            this.fragment = fragment;
        }

        @Override
        public final ViewModelProvider.Factory invoke() {
            // Prefers the owner's default factory and falls back to the fragment's own when the
            // owner offers none or returns null. With this fragment as owner, both paths give the
            // same factory.
            Object owner = this.ownerProducer.invoke();
            HasDefaultViewModelProviderFactory factoryOwner = null;
            ViewModelProvider.Factory factory = null;
            if (owner instanceof HasDefaultViewModelProviderFactory) {
                factoryOwner = (HasDefaultViewModelProviderFactory) owner;
            }
            if (factoryOwner != null) {
                factory = factoryOwner.getDefaultViewModelProviderFactory();
            }
            if (factory == null) {
                factory = this.fragment.getDefaultViewModelProviderFactory();
            }
            Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has\u2026tViewModelProviderFactory");
            return factory;
        }
    }

    public static final class ViewModelStoreProvider extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Function0 ownerProducer;

        public ViewModelStoreProvider(Function0 function0) {
            super(0);
            this.ownerProducer = function0;
        }

        @Override
        public final ViewModelStore invoke() {
            // Casts the produced owner to ViewModelStoreOwner, which a Fragment always is, and
            // returns its store.
            ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }
}
