/*
 * Runs an instruction screen driven by AnimationViewModel states. Each state sets a title and
 * text, then either a static image or an animated VizAnimationInstructionView, a play count and a
 * completion listener. The animation plays only while the fragment is resumed: it starts in
 * onResume and is stopped in onPause and in onDestroyView. Completion, whether from the animation
 * listener or the primary button, calls onShowCompletion, and the listener path also records an
 * automatic success. The binding and the cached instruction view are both cleared when the view is
 * destroyed, so a recreated view builds its own.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelmelin.core.ReadIDUI;
import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.events.VIZAnimationFinished;
import com.pelmelin.core.events.VIZAnimationStarted;
import com.pelmelin.core.fragments.ScreenFragment;
import com.pelmelin.core.results.Screen;
import com.pelmelin.core.viewmodels.VIZAnimationViewData;

import resources.Strings;
import app.animation.VizAnimationInstructionView;
import databinding.InstructionAnimationBinding;
import app.readid.animation.AnimationViewModel;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InstructionAnimationFragment extends ScreenFragment {
   /**
    * Lazily resolves an AnimationViewModel from this fragment's own ViewModelStore on the first
    * getViewModel call.
    */
   private final Lazy viewModel$delegate;
   /**
    * Valid only between onCreateView and onDestroyView, and read through getBinding.
    */
   @Nullable
   private InstructionAnimationBinding binding;
   /**
    * Holds the animated instruction view so later states with no image reuse it instead of
    * building a new one each time.
    */
   private InstructionView<VIZAnimationViewData> instructionView;

   public InstructionAnimationFragment() {
      FragmentOwnerProducer ownerProducer = new FragmentOwnerProducer(this);
      // Uses the same producer arrangement as the other screens, so the view model is scoped to
      // this fragment.
      this.viewModel$delegate = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(AnimationViewModel.class), new ViewModelStoreProducer(ownerProducer), new ViewModelFactoryProducer(ownerProducer, this));
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The engine is initialised only on a fresh creation. When the fragment is restored with a
      // saved bundle, this call is skipped.
      if (savedInstanceState == null) {
         ReadIDUI.initEngine(this.getContext());
      }
   }

   @Override
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(inflater, "inflater");
      this.binding = InstructionAnimationBinding.inflate(inflater, container, false);
      RelativeLayout root = this.getBinding().getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      // Passes 0 in the slot where the confirmation screen passes a secondary button label.
      this.initViews(root, Strings.vizAnimationPrimaryButton, 0);
      // Reads the root again from the same binding, so the view returned is the one initViews
      // received.
      root = this.getBinding().getRoot();
      Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      return (View)root;
   }

   @Override
   public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
      Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      LiveData stateData = this.getViewModel().getState();
      LifecycleOwner viewLifecycleOwner = this.getViewLifecycleOwner();
      final class StateObserver extends Lambda implements Function1 {
         StateObserver() {
            super(1);
         }

         public final void renderState(AnimationViewModel.UiState state) {
            // Title and text are applied on every state, whichever visual branch follows.
            InstructionAnimationFragment.this.getBinding().animationView.setTitle(state.getTitleId());
            InstructionAnimationFragment.this.getBinding().animationView.setText(state.getTextId());
            // An image id of 0 selects the animation branch. For example, a state with a non-zero
            // image id only sets that image and leaves the cached instruction view untouched. A
            // state with image id 0 creates the instruction view on its first use and reuses it
            // afterwards.
            if (state.getImageId() != 0) {
               InstructionAnimationFragment.this.getBinding().animationView.setImageId(state.getImageId());
            } else {
               Object current = InstructionAnimationFragment.this.instructionView;
               if (current == null) {
                  Context context = InstructionAnimationFragment.this.requireContext();
                  Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
                  // The second and third arguments are the Kotlin defaults, null and 0
                  current = new VizAnimationInstructionView(context, (AttributeSet)null, 0);
               }

               InstructionView view = (InstructionView)current;
               // Stores the view even when it was only just created, so the next emission finds it
               // cached.
               InstructionAnimationFragment.this.instructionView = view;
               InstructionAnimationFragment.this.getBinding().animationView.setInstructionView(view);
               // Re-initialises the animation with the current state's data on every emission,
               // including when the view is reused.
               view.initAnimation(state.getAnimationViewData());
            }

            InstructionAnimationFragment.this.getBinding().animationView.setPlayCount(state.getPlayCount());
            // The listener is replaced on each emission. When playback finishes it records the
            // automatic success first and then tells the view model to show completion.
            InstructionAnimationFragment.this.getBinding().animationView.setListener(() -> {
               InstructionAnimationFragment.this.trackFragmentAutoSucceededEvent();
               InstructionAnimationFragment.this.getViewModel().onShowCompletion();
            });
         }

         @Override
         public Object invoke(Object value) {
            this.renderState((AnimationViewModel.UiState)value);
            return Unit.INSTANCE;
         }
      }
      final StateObserver stateObserver = new StateObserver();

      // Bound to the view lifecycle, so states stop arriving once the binding has been cleared.
      stateData.observe(viewLifecycleOwner, value -> stateObserver.invoke(value));
      this.observeNavigation(this.getViewModel());
   }

   @Override
   public void onDestroyView() {
      // Stops the animation while the binding is still set. The cached instruction view and the
      // binding are cleared only after super.onDestroyView.
      this.getBinding().animationView.stopAnimation();
      super.onDestroyView();
      this.instructionView = (InstructionView)null;
      this.binding = (InstructionAnimationBinding)null;
   }

   @Override
   public void onResume() {
      super.onResume();
      // Pairs with the stop in onPause, so playback restarts each time the fragment returns to the
      // foreground.
      this.getBinding().animationView.startAnimation();
   }

   @Override
   public void onPause() {
      // Stops the animation before the base pause handling runs.
      this.getBinding().animationView.stopAnimation();
      super.onPause();
   }

   @Override
   protected void trackScreenPresentedEvent() {
      // The screen-presented report goes through the view model instead of trackEvent.
      this.getViewModel().onScreenPresented(this.getScreenName());
   }

   @Override
   protected void trackFragmentStartedEvent() {
      this.trackEvent(new VIZAnimationStarted());
      super.trackFragmentStartedEvent();
   }

   @Override
   protected void trackFragmentAutoSucceededEvent() {
      // The second argument tells automatic completion apart from button completion, while both
      // keep the "succeeded" status.
      this.trackEvent(new VIZAnimationFinished("succeeded", "auto"));
      super.trackFragmentAutoSucceededEvent();
   }

   @Override
   protected void trackFragmentButtonSucceededEvent() {
      this.trackEvent(new VIZAnimationFinished("succeeded", "button"));
      super.trackFragmentButtonSucceededEvent();
   }

   @Override
   protected void trackFragmentCancelledEvent() {
      // Cancellation is passed to the view model rather than recorded with trackEvent here.
      this.getViewModel().onCancel();
      super.trackFragmentCancelledEvent();
   }

   @Override
   protected void trackFragmentPausedEvent() {
      // The paused event carries only a status, without the completion source used by the success
      // events.
      this.trackEvent(new VIZAnimationFinished("paused"));
      super.trackFragmentPausedEvent();
   }

   @Override
   protected void backButtonPressed() {
      // Back is routed to the view model's onNext.
      this.getViewModel().onNext();
   }

   @Override
   protected void primaryButtonPressed() {
      // Reaches the same view model call as automatic completion, but records no automatic-success
      // event.
      this.getViewModel().onShowCompletion();
   }

   @NotNull
   @Override
   protected String getScreenName() {
      return "viz_animation";
   }

   @NotNull
   @Override
   protected Screen getScreen() {
      return Screen.VIZ_ANIMATION;
   }

   private final InstructionAnimationBinding getBinding() {
      InstructionAnimationBinding current = this.binding;
      // Throws a NullPointerException outside the window between onCreateView and onDestroyView.
      Intrinsics.checkNotNull(current);
      return current;
   }

   private final AnimationViewModel getViewModel() {
      // The lazy was created for AnimationViewModel's class, so the cast matches the stored
      // instance.
      return (AnimationViewModel)this.viewModel$delegate.getValue();
   }

   /**
    * Returns this fragment as the owner, which scopes the view model to the fragment rather than
    * to its activity.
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
    * Fetches the store from the owner on each call. The cast relies on the owner being a
    * ViewModelStoreOwner.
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
         // An owner without a default factory is treated as null, so control reaches the fragment
         // fallback below.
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

         // The owner here is the same fragment, so the fallback is used only when its default
         // factory is null.
         if (factory == null) {
            factory = this.fragment.getDefaultViewModelProviderFactory();
         }

         // Throws if both sources returned null.
         Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
         return factory;
      }
   }
}
