package app.screens;

import app.readid.animation.VizManualInputViewModel;

/**
 * Observer function that forwards each emitted UiState to the fragment. The receiver given to the
 * constructor must be a VizManualInputFragment, or the cast fails.
 */
final class UiStateObserver extends k7.k_2 implements j7.l_2 {
   UiStateObserver(Object receiver) {
      super(1, receiver, VizManualInputFragment.class, "updateUi", "updateUi(Lcom/pelmelin/mrz/viewmodels/VIZManualInputViewModel$UiState;)V", 0);
   }

   public Object n(Object value) {
      this.updateUi((VizManualInputViewModel.UiState)value);
      return y6.q_2.a;
   }

   public final void updateUi(VizManualInputViewModel.UiState uiState) {
      k7.l_2.f(uiState, "p0");
      VizManualInputFragment.onUiState((VizManualInputFragment)this.b, uiState);
   }
}
