/*
 * Shows a result page whose items come from a lazily created NFCResultSecurityPageViewModel. The
 * constructor passes this fragment as the owner to both the store producer and the factory
 * producer. Once the view exists, the view model's item list is observed and each update is handed
 * to setResultData. A screen-tracking event fires on every resume under the name
 * nfc_security_result.
 */
package app.nfc;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentViewModelLazyKt;

import app.readid.mapping.NFCResultSecurityPageViewModel;

import com.pelmelin.core.fragments.BaseResultPageFragment;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class NfcSecurityResultFragment extends BaseResultPageFragment {
    private final Lazy<NFCResultSecurityPageViewModel> viewModel;

    public NfcSecurityResultFragment() {
        FragmentProvider fragmentProvider = new FragmentProvider(this);
        // Only the recipe is built here; the view model itself is created on the first getValue
        // call, which needs an attached fragment, so getViewModel belongs in lifecycle callbacks
        // such as onViewCreated.
        viewModel = FragmentViewModelLazyKt.<NFCResultSecurityPageViewModel>createViewModelLazy(this, Reflection.getOrCreateKotlinClass(NFCResultSecurityPageViewModel.class), new ViewModelStoreProducer(fragmentProvider), new ViewModelFactoryProducer(fragmentProvider, this));
    }

    private NFCResultSecurityPageViewModel getViewModel() {
        return (NFCResultSecurityPageViewModel)viewModel.getValue();
    }

    @Override
    protected String getScreenName() {
        return "nfc_security_result";
    }

    @Override
    public void onResume() {
        // The event fires on every resume, including returns from other screens, not just the
        // first display.
        trackFragmentStartedEvent();
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        final class ResultsHandler extends Lambda implements Function1 {
            ResultsHandler() {
                super(1);
            }
            public void onResults(List<? extends ResultPageItem> it) {
                applyResults(NfcSecurityResultFragment.this, it);
            }

            @Override
            public Object invoke(Object value) {
                onResults((List<? extends ResultPageItem>) value);
                return Unit.INSTANCE;
            }
        }

        final ResultsHandler handler = new ResultsHandler();
        // The observer is tied to the view's lifecycle rather than the fragment's, so updates stop
        // when the view is destroyed and a recreated view registers afresh.
        getViewModel().getItems().observe(getViewLifecycleOwner(), (value) -> {
            dispatch(handler, value);
        });
    }

    /**
     * Rejects a null function with Kotlin's parameter check before invoking it with the value.
     */
    private static void dispatch(Function1 function, final Object value) {
        Intrinsics.checkNotNullParameter(function, "$tmp0");
        function.invoke(value);
    }

    /**
     * Replaces the page content with the given list; it is static so the local handler can route
     * results through it.
     */
    public static void applyResults(final NfcSecurityResultFragment fragment, List<? extends ResultPageItem> items) {
        fragment.setResultData(items);
    }
}
