/*
 * Displays a result page of performance items taken from a ResultSummaryViewModel that is scoped
 * to this fragment. Each list emitted by the view model's items LiveData is handed to the base
 * class's setResultData. The LiveData is observed against the view lifecycle, and the start event
 * is recorded on every resume. The three nested producers resolve the owner, store and factory
 * used to create the view model lazily.
 */
package app.screens;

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

import com.pelmelin.core.fragments.BaseResultPageFragment;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

import org.jetbrains.annotations.NotNull;

import app.readid.animation.ResultSummaryViewModel;

public final class ResultPerformanceFragment extends BaseResultPageFragment {
   /**
    * Resolved on the first getViewModel call and reused afterwards, from this fragment's
    * ViewModelStore.
    */
   private final Lazy viewModelLazy;

   public ResultPerformanceFragment() {
      FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
      // The owner producer returns this fragment, so the store and the default factory both come
      // from it.
      this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(ResultSummaryViewModel.class), new ViewModelStoreProducer(ownerProducer), new ViewModelFactoryProducer(ownerProducer, this));
   }

   @Override
   protected String getScreenName() {
      return "viz_performance_result";
   }

   @Override
   public void onResume() {
      // Recorded on every resume, including a return from the background, and always before
      // super.onResume.
      this.trackFragmentStartedEvent();
      super.onResume();
   }

   @Override
   public void onViewCreated(View view, Bundle bundle) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, bundle);
      // The view model is created here on the first call if it does not exist yet.
      LiveData itemsData = this.getViewModel().getItems();
      LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
      // Forwards each emitted item list to setResultData, which replaces what the page shows.
      final class ResultsObserver extends Lambda implements Function1 {
         ResultsObserver() {
            super(1);
         }

         public final void setResultItems(List<? extends ResultPageItem> it) {
            ResultPerformanceFragment.this.setResultData(it);
         }

         @Override
         public Object invoke(Object value) {
            this.setResultItems((List)value);
            return Unit.INSTANCE;
         }
      }
      final ResultsObserver resultsObserver = new ResultsObserver();

      // Observing with the view lifecycle owner keeps recreated views from stacking extra
      // observers on the same LiveData.
      itemsData.observe(viewLifecycleOwner, value -> resultsObserver.invoke(value));
   }

   private final ResultSummaryViewModel getViewModel() {
      // The lazy was created for ResultSummaryViewModel's class, so the cast matches.
      return (ResultSummaryViewModel)this.viewModelLazy.getValue();
   }

   /**
    * Supplies this fragment as the owner that both other producers ask for.
    */
   public static final class FragmentOwnerProducer extends Lambda<Fragment> implements Function0<Fragment> {
      final Fragment fragment;

      public FragmentOwnerProducer(Fragment fragment) {
         super(0);
         this.fragment = fragment;
      }

      @NotNull
      @Override
      public final Fragment invoke() {
         return this.fragment;
      }
   }

   /**
    * Looks the store up on each call. The cast requires the owner to be a ViewModelStoreOwner.
    */
   public static final class ViewModelStoreProducer extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
      final Function0 ownerProducer;

      public ViewModelStoreProducer(Function0 ownerProducer) {
         super(0);
         this.ownerProducer = ownerProducer;
      }

      @NotNull
      @Override
      public final ViewModelStore invoke() {
         ViewModelStore viewModelStore = ((ViewModelStoreOwner)this.ownerProducer.invoke()).getViewModelStore();
         Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
         return viewModelStore;
      }
   }

   public static final class ViewModelFactoryProducer extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
      final Function0 ownerProducer;
      final Fragment fragment;

      public ViewModelFactoryProducer(Function0 ownerProducer, Fragment fragment) {
         super(0);
         this.ownerProducer = ownerProducer;
         this.fragment = fragment;
      }

      // Prefers the owner's default factory and falls back to the fragment's
      @NotNull
      @Override
      public final ViewModelProvider.Factory invoke() {
         Object owner = this.ownerProducer.invoke();
         // An owner that does not offer a default factory counts as null and sends control to the
         // fragment fallback.
         if (!(owner instanceof HasDefaultViewModelProviderFactory)) {
            owner = null;
         }

         HasDefaultViewModelProviderFactory factoryOwner = (HasDefaultViewModelProviderFactory)owner;
         ViewModelProvider.Factory factory;
         if (factoryOwner != null) {
            factory = factoryOwner.getDefaultViewModelProviderFactory();
         } else {
            factory = null;
         }

         // Since the owner is this same fragment, the fallback applies only when its default
         // factory is null.
         if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
         }

         // Throws if no factory was found from either source.
         Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
         return factory;
      }
   }
}
