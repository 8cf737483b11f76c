/*
 * Shows a confirmation screen whose list of result items comes from a VizConfirmationViewModel,
 * with a primary button that continues and a secondary or back button that returns to the start.
 * The view model is created lazily through three small producers. Because the owner producer
 * returns this fragment, the view model lives in the fragment's own ViewModelStore. In
 * onViewCreated two LiveData streams are observed against the view lifecycle: item lists go to a
 * ResultPageAdapter, and UI states switch the progress indicator. The binding exists only between
 * onCreateView and onDestroyView, and every view access goes through getBinding. The lifecycle and
 * button hooks record start or finish events with a status before calling the base class.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import androidx.core.view.OneShotPreDrawListener;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelmelin.core.events.VIZConfirmationFinished;
import com.pelmelin.core.events.VIZConfirmationStarted;
import com.pelmelin.core.fragments.ScreenFragment;
import com.pelmelin.core.resultpage.ResultPageAdapter;
import com.pelmelin.core.resultpage.model.ResultPageItem;
import com.pelmelin.core.results.Screen;

import java.util.List;

import resources.Strings;
import databinding.ConfirmationBinding;
import app.readid.animation.VizConfirmationViewModel;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.Lazy;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmationFragment extends ScreenFragment {
   /**
    * Resolved on the first getViewModel call and then cached. Later calls return the same instance
    * from this fragment's ViewModelStore.
    */
   private final Lazy viewModelLazy;
   /**
    * Non-null only from onCreateView until the end of onDestroyView. Reading it outside that
    * window through getBinding throws.
    */
   private ConfirmationBinding binding;

   public ConfirmationFragment() {
      FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
      // Both the store producer and the factory producer share one owner producer, so the store
      // and the factory are taken from the same owner. Nothing is created here; the view model is
      // built when getValue is first called.
      this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(VizConfirmationViewModel.class), new ViewModelStoreProducer(ownerProducer), new ViewModelFactoryProducer(ownerProducer, this));
   }

   @NotNull
   @Override
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      // Passing false for attachToParent leaves adding the root to the container to the fragment
      // machinery, so it is not added twice.
      this.binding = ConfirmationBinding.inflate(inflater, container, false);
      RelativeLayout root = this.getBinding().getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      // Hands the root and both button label resources to the base class's initViews.
      this.initViews(root, Strings.vizConfirmationPrimaryButton, Strings.vizConfirmationSecondaryButton);
      return root;
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      ViewParent parent = view.getParent();
      // Without a ViewGroup parent the enter transition is never postponed, so no pre-draw
      // listener is needed to resume it.
      if (parent instanceof ViewGroup) {
         // Hold the enter transition until the parent is about to draw
         this.postponeEnterTransition();
         View parentView = (View)parent;
         // OneShotPreDrawListener removes itself after the first pre-draw. PreDrawRunnable
         // therefore restarts the postponed transition once per view creation.
         OneShotPreDrawListener.add(parentView, new PreDrawRunnable(parentView, this));
      }

      // A new adapter is made for each view instance and detached again in onDestroyView.
      ResultPageAdapter adapter = new ResultPageAdapter(this);
      this.getBinding().recyclerView.setAdapter(adapter);
      LiveData liveData = this.getViewModel().getResultPageItems();
      LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
      final AdapterDataUpdater itemsObserver = new AdapterDataUpdater(adapter);

      // Observing with the view lifecycle owner stops updates when the view is destroyed. Each
      // recreated view registers fresh observers instead of stacking them on the fragment's
      // lifecycle.
      liveData.observe(lifecycleOwner, value -> itemsObserver.invoke(value));
      liveData = this.getViewModel().getUiState();
      lifecycleOwner = this.getViewLifecycleOwner();
      // Converts each emitted UiState into a showProgress call driven only by isLoading.
      final class UiStateObserver extends Lambda implements Function1 {
         UiStateObserver() {
            super(1);
         }

         public final void updateProgress(VizConfirmationViewModel.UiState state) {
            ConfirmationFragment.this.showProgress(state.isLoading());
         }

         @Override
         public Object invoke(Object value) {
            this.updateProgress((VizConfirmationViewModel.UiState)value);
            return Unit.INSTANCE;
         }
      }
      final UiStateObserver uiStateObserver = new UiStateObserver();

      liveData.observe(lifecycleOwner, value -> uiStateObserver.invoke(value));
      // Passes the same lazily resolved view model to the base class, so navigation and list state
      // come from one instance.
      this.observeNavigation(this.getViewModel());
   }

   @Override
   public void onDestroyView() {
      // Detaches the adapter while the binding is still available. The binding is cleared only
      // after super.onDestroyView, so getBinding still works up to that point.
      this.getBinding().recyclerView.setAdapter(null);
      super.onDestroyView();
      this.binding = (ConfirmationBinding)null;
   }

   @Override
   protected void trackScreenPresentedEvent() {
      // The screen-presented report goes through the view model rather than through trackEvent.
      this.getViewModel().reportScreenPresented(this.getScreenName());
   }

   @Override
   protected void trackFragmentStartedEvent() {
      // The screen-specific event is recorded before the base class's own handling, and the same
      // order is used in every tracking hook below.
      this.trackEvent(new VIZConfirmationStarted());
      super.trackFragmentStartedEvent();
   }

   @Override
   public void trackFragmentSucceededEvent() {
      // The automatic and the button success paths both record the same "succeeded" status.
      this.trackEvent(new VIZConfirmationFinished("succeeded"));
      super.trackFragmentSucceededEvent();
   }

   @Override
   protected void trackFragmentButtonSucceededEvent() {
      this.trackEvent(new VIZConfirmationFinished("succeeded"));
      super.trackFragmentButtonSucceededEvent();
   }

   @Override
   protected void trackFragmentCancelledEvent() {
      this.trackEvent(new VIZConfirmationFinished("cancelled"));
      super.trackFragmentCancelledEvent();
   }

   @Override
   protected void trackFragmentPausedEvent() {
      this.trackEvent(new VIZConfirmationFinished("paused"));
      super.trackFragmentPausedEvent();
   }

   @Override
   protected void secondaryButtonPressed() {
      // Unlike backButtonPressed, this path also records a cancellation before navigating to the
      // start.
      super.secondaryButtonPressed();
      this.trackFragmentCancelledEvent();
      this.getViewModel().navigateToStart();
   }

   @Override
   protected void backButtonPressed() {
      // Goes back to the start without recording any finish event here.
      this.getViewModel().navigateToStart();
   }

   @Override
   protected void primaryButtonPressed() {
      // No finish event is recorded here; continuing is left entirely to the view model.
      this.getViewModel().continueToNextScreen();
   }

   @NotNull
   @Override
   protected Screen getScreen() {
      return Screen.VIZ_CONFIRMATION;
   }

   @NotNull
   @Override
   protected String getScreenName() {
      return "viz_confirmation";
   }

   private final ConfirmationBinding getBinding() {
      ConfirmationBinding current = this.binding;
      // Throws a NullPointerException when called before onCreateView or after onDestroyView.
      Intrinsics.checkNotNull(current);
      return current;
   }

   private final VizConfirmationViewModel getViewModel() {
      // The lazy was created for VizConfirmationViewModel's class, so the cast matches the stored
      // instance.
      return (VizConfirmationViewModel)this.viewModelLazy.getValue();
   }

   /**
    * Used as the one-shot pre-draw action. The view field is stored, but run reads only the
    * fragment.
    */
   public static final class PreDrawRunnable implements Runnable {
      final View view;
      final ConfirmationFragment fragment;

      public PreDrawRunnable(View view, ConfirmationFragment fragment) {
         this.view = view;
         this.fragment = fragment;
      }

      @Override
      public final void run() {
         this.fragment.startPostponedEnterTransition();
      }
   }

   /**
    * Looks the store up from the owner on each call. The cast requires the owner to be a
    * ViewModelStoreOwner, which a Fragment is.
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

   /**
    * The fragment field serves as the fallback source of a factory.
    */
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
         // An owner that does not offer a default factory is treated like a null owner, which
         // sends control to the fallback below.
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

         // With this file's owner producer the owner is the same fragment. The fallback is taken
         // only if that fragment reports a null default factory.
         if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
         }

         // Throws if neither the owner nor the fragment produced a factory.
         Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
         return factory;
      }
   }

   /**
    * Returns the fragment itself, so the view model is scoped to this fragment rather than to its
    * activity.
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
    * Replaces the adapter's contents with each emitted list through setData.
    */
   static final class AdapterDataUpdater extends Lambda implements Function1 {
      final ResultPageAdapter adapter;

      AdapterDataUpdater(ResultPageAdapter adapter) {
         super(1);
         this.adapter = adapter;
      }

      public final void updateAdapter(List<? extends ResultPageItem> it) {
         this.adapter.setData(it);
      }

      @Override
      public Object invoke(Object value) {
         // Raw LiveData delivers an Object here, which is cast to a list of result items.
         this.updateAdapter((List)value);
         return Unit.INSTANCE;
      }
   }
}
