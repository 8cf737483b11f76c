/*
 * Result page that shows the item list held by an MrzResultViewModel. The owner producer returns
 * this fragment, so both store and factory come from it and each instance gets its own view model.
 * Once the view exists, every list the items LiveData emits replaces the data shown through the
 * base class's setResultData. Emissions stop when the view lifecycle ends.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.LiveData;

import com.pelmelin.core.fragments.BaseResultPageFragment;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import app.readid.animation.MrzResultViewModel;

public final class DataResultFragment extends BaseResultPageFragment {
   private final kotlin.Lazy viewModel$delegate;

   public DataResultFragment() {
      // The same producer feeds both the store and the factory lookup, so both come from this
      // fragment.
      DataResultOwnerProducer ownerProducer = new DataResultOwnerProducer(this);
      this.viewModel$delegate = androidx.fragment.app.FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(MrzResultViewModel.class), new DataResultStoreProducer(ownerProducer), new DataResultFactoryProducer(ownerProducer, this));
   }

   private final MrzResultViewModel getViewModel() {
      return (MrzResultViewModel)this.viewModel$delegate.getValue();
   }

   protected String getScreenName() {
      return "viz_data_result";
   }

   /**
    * Reports the started event before calling the base onResume, and does so on every resume, not
    * only the first.
    */
   public void onResume() {
      this.trackFragmentStartedEvent();
      super.onResume();
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      LiveData items = this.getViewModel().getItems();
      androidx.lifecycle.LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
      final class ResultsUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
         ResultsUpdater() {
            super(1);
         }

         /**
          * Each emitted list replaces the one shown; a null list fails the not-null check.
          */
         public final void updateResults(List<? extends ResultPageItem> it) {
            DataResultFragment fragment = DataResultFragment.this;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(it, "it");
            DataResultFragment.setResultList(fragment, it);
         }

         public Object invoke(Object value) {
            this.updateResults((List)value);
            return kotlin.Unit.INSTANCE;
         }
      }
      kotlin.jvm.functions.Function1 function = new ResultsUpdater();
      items.observe(lifecycleOwner, value -> invokeObserver(function, value));
   }

   /**
    * Passes the results straight to the base class's setResultData.
    */
   public static final void setResultList(DataResultFragment fragment, List results) {
      fragment.setResultData(results);
   }

   /**
    * Invokes the wrapped function with each value that LiveData delivers.
    */
   private static final void invokeObserver(kotlin.jvm.functions.Function1 function, Object value) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(function, "$tmp0");
      function.invoke(value);
   }
}
