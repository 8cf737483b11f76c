/*
 * Pager screen for the manual input pages. It scopes a VizManualInputViewModel to itself, gives
 * the view model's page list to the pager, and reacts to each UiState by setting the progress
 * indicator and the primary button. Pressing the button asks the view model to store data for the
 * page being shown. When a state reports an NFC access key, the screen tracks the finished event,
 * moves on to the NFC fragment and clears the UI state in the view model.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.pelmelin.core.events.VIZManualInputFinished;
import com.pelmelin.core.events.VIZManualInputStarted;
import com.pelmelin.core.events.VIZProcessFinished;
import com.pelmelin.core.fragments.BasePagerFragment;
import com.pelmelin.core.results.Screen;
import com.pelmelin.core.utils.ReflectionUtils;

import app.resources.ids.PageTypeStrings;
import app.readid.animation.VizManualInputViewModel;

public final class VizManualInputFragment extends BasePagerFragment {
   private final kotlin.Lazy viewModel$delegate;

   public VizManualInputFragment() {
      FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
      // Store and factory come from this fragment, so the view model lasts as long as this screen.
      this.viewModel$delegate = androidx.fragment.app.FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VizManualInputViewModel.class), new ViewModelStoreProducer(ownerProducer), new ViewModelFactoryProducer(ownerProducer, this));
   }

   private final VizManualInputViewModel getViewModel() {
      return (VizManualInputViewModel)this.viewModel$delegate.getValue();
   }

   /**
    * Loading and button state are applied on every emission before the key check, so they are set
    * even when navigation follows.
    */
   private final void updateUi(VizManualInputViewModel.UiState uiState) {
      this.showProgress(uiState.isLoading());
      this.setPrimaryButtonEnabled(uiState.isButtonEnabled());
      if (uiState.getHasNfcAccessKey()) {
         // Navigation happens first; the state is cleared only after nextTo has been called.
         this.finishProcess();
         this.getViewModel().clearUiState();
      }

   }

   private final void finishProcess() {
      this.trackEvent(new VIZProcessFinished());
      this.nextTo(ReflectionUtils.getFragmentClass(ReflectionUtils.NFC.NFC));
   }

   protected void backButtonPressed() {
      this.backTo(VizScanFragment.class);
   }

   protected Screen getScreen() {
      return Screen.VIZ_MANUAL_INPUT;
   }

   protected String getScreenName() {
      return "viz_manual_input";
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      this.initViews(view, PageTypeStrings.manualInputButton, 0);
      this.setTitle(PageTypeStrings.manualInputTitle);
      this.setOffscreenPageLimit(1);
      // primaryButtonPressed indexes into this same list, so page order here decides which id is
      // stored.
      this.setPages(this.getViewModel().getPages());
      LiveData uiStateData = this.getViewModel().getUiStateLiveData();
      androidx.lifecycle.LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
      // UiStateObserver forwards each emitted state to updateUi through onUiState.
      kotlin.jvm.functions.Function1 function = new UiStateObserver(this);
      uiStateData.observe(lifecycleOwner, value -> invokeObserver(function, value));
   }

   /**
    * Each tracking override records its screen-specific event before the base class's own tracking
    * runs.
    */
   protected void trackFragmentButtonSucceededEvent() {
      this.trackEvent(new VIZManualInputFinished("succeeded"));
      super.trackFragmentButtonSucceededEvent();
   }

   protected void trackFragmentCancelledEvent() {
      this.trackEvent(new VIZManualInputFinished("cancelled"));
      super.trackFragmentCancelledEvent();
   }

   protected void trackFragmentPausedEvent() {
      this.trackEvent(new VIZManualInputFinished("paused"));
      super.trackFragmentPausedEvent();
   }

   protected void trackFragmentStartedEvent() {
      this.trackEvent(new VIZManualInputStarted());
      super.trackFragmentStartedEvent();
   }

   /**
    * Disables the button on every tab switch; only a later UiState enables it again.
    */
   protected void onTabSelected() {
      this.setPrimaryButtonEnabled(false);
   }

   protected void primaryButtonPressed() {
      // Uses the pager's current index into getPages to choose the page id. An index outside the
      // list throws IndexOutOfBoundsException.
      this.getViewModel().storeData(((BasePagerFragment.Page)this.getViewModel().getPages().get(this.getCurrentItem())).getId());
   }

   /**
    * Static entry point that UiStateObserver uses to reach the private updateUi.
    */
   public static final void onUiState(VizManualInputFragment fragment, VizManualInputViewModel.UiState uiState) {
      fragment.updateUi(uiState);
   }

   /**
    * Invokes the wrapped function with each UiState value that LiveData delivers.
    */
   private static final void invokeObserver(kotlin.jvm.functions.Function1 function, Object value) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(function, "$tmp0");
      function.invoke(value);
   }
}
