/*
 * Shows a result page filled from the resultItems LiveData of a ReadIdResultViewModel. The view
 * model is created lazily through a store provider and a factory provider that both resolve to
 * this fragment, so it is first built when onViewCreated reads it. From then on, while the view
 * lifecycle is active, each list the LiveData emits is handed through ResultItemsHandler to
 * setResultData. onResume records a start event before the base class resumes.
 */
package app.nfc;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;
import app.functions.UnaryFunction;
import app.readid.mapping.ReadIdResultViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import com.pelmelin.core.fragments.BaseResultPageFragment;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;

public final class NfcDataResultFragment extends BaseResultPageFragment {
    /**
     * This is a lazy holder. Reading it before the fragment is attached fails, because the
     * fragment's ViewModelStore is not yet available then.
     */
    private final Lazy<ReadIdResultViewModel> viewModel;

    public NfcDataResultFragment() {
        FragmentProvider fragmentProvider = new FragmentProvider(this);
        // This fragment is both the store owner and the factory source, so the view model lives as
        // long as this fragment, not its activity.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ReadIdResultViewModel.class), new ViewModelStoreProvider(fragmentProvider), new ViewModelFactoryProvider(fragmentProvider, this));
    }

    private final class ResultItemsHandler extends Lambda<Unit> implements UnaryFunction<List<? extends ResultPageItem>, Unit> {
        ResultItemsHandler() {
            super(1);
        }

        /**
         * Receives each emitted list and passes it unchanged to setResultData. A null list fails
         * the check with an exception before the page is updated.
         */
        public final void onResults(List<? extends ResultPageItem> it) {
            NfcDataResultFragment fragment = NfcDataResultFragment.this;
            Intrinsics.checkNotNullExpressionValue(it, "it");
            NfcDataResultFragment.updateResultData(fragment, it);
        }

        @Override
        public Unit invoke(List<? extends ResultPageItem> it) {
            onResults(it);
            return Unit.INSTANCE;
        }
    }

    public static final void updateResultData(NfcDataResultFragment fragment, List resultItems) {
        fragment.setResultData(resultItems);
    }

    @Override
    protected String getScreenName() {
        return "nfc_data_result";
    }

    @Override
    public void onResume() {
        // The started event is tracked before super.onResume runs, so it is recorded ahead of
        // anything the base class does on resume.
        trackFragmentStartedEvent();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        LiveData data = getViewModel().getResultItems();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        UnaryFunction resultsHandler = new ResultItemsHandler();
        // Observing with the view lifecycle owner ties delivery to the view. Updates stop when the
        // view is destroyed, and a recreated view registers a fresh observer instead of stacking
        // duplicates on the fragment.
        data.observe(viewLifecycleOwner, o -> invokeObserver(resultsHandler, o));
    }
    /**
     * The observer lambda calls this method, which checks that the handler is non-null and then
     * invokes it with the emitted value.
     */
    private static final void invokeObserver(UnaryFunction function, Object p) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(p);
    }

    private final ReadIdResultViewModel getViewModel() {
        return (ReadIdResultViewModel) this.viewModel.getValue();
    }

    /**
     * Always returns the fragment it was built with. Both providers use it as the owner producer.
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
            // The owner's default factory is used when the owner provides one. Otherwise, or if it
            // yields null, the fragment's own default factory is used. Here the owner is this
            // fragment, so both paths give the same factory.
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
            // The owner must be a ViewModelStoreOwner or the cast throws a ClassCastException; a
            // Fragment always is one.
            ViewModelStore viewModelStore = ((ViewModelStoreOwner) this.ownerProducer.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }
}
