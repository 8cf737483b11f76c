/*
 * Function object that passes each UiState to VizManualInputFragment.onUiState for its receiver.
 * The receiver must be a VizManualInputFragment, or the cast throws.
 */
package app.screens;

import app.readid.animation.VizManualInputViewModel;

final class UiStateObserver extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function1 {
   UiStateObserver(Object receiver) {
      super(1, receiver, VizManualInputFragment.class, "updateUi", "updateUi(Lcom/pelmelin/mrz/viewmodels/VIZManualInputViewModel$UiState;)V", 0);
   }

   public Object invoke(Object value) {
      this.updateUi((VizManualInputViewModel.UiState)value);
      return kotlin.Unit.INSTANCE;
   }

   public final void updateUi(VizManualInputViewModel.UiState uiState) {
      // A null state throws here before the fragment is reached.
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(uiState, "p0");
      VizManualInputFragment.onUiState((VizManualInputFragment)this.receiver, uiState);
   }
}
