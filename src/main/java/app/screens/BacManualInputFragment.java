/*
 * Manual entry page for the CAN value: it inflates its layout, forces the typed text to upper case
 * and passes the text to a VizManualInputViewModel. The view model is taken from the parent
 * fragment's ViewModelStore, so this page and its parent share one instance. Text edits, focus
 * changes, the IME done action and accessibility focus all lead to submitInput, which sends the
 * text with a finished flag to onCanEntered. The view model answers through its CAN page LiveData,
 * and each CanPageState resets colours, label, hint, about text and error visibility. The binding
 * exists only between onCreateView and onDestroyView.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelStoreOwner;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.fragments.BaseFragment;

import app.databinding.ManualInputBinding;
import app.result.pages.ManualInputUtils;
import app.resources.ids.ButtonIds;
import app.readid.animation.VizManualInputViewModel;

import java.util.Arrays;

public final class BacManualInputFragment extends BaseFragment implements View.OnFocusChangeListener, TextView.OnEditorActionListener {
   /**
    * Created in onViewCreated and installed on the error text, the about text and, on each resume,
    * the activity's primary button, so accessibility focus on any of them is reported to
    * onFocusChange.
    */
   private View.AccessibilityDelegate accessibilityDelegate;
   /**
    * Non-null only from onCreateView until onDestroyView; every getBinding call depends on that
    * window.
    */
   private ManualInputBinding binding;
   /**
    * Resolved on the first getViewModel call, not at construction, so the parent fragment only has
    * to exist by then.
    */
   private final kotlin.Lazy viewModel$delegate;

   /**
    * Builds the lazy lookup with the parent fragment as the store owner and as the first source of
    * the default factory. This fragment's own default factory is used only as a fallback.
    */
   public BacManualInputFragment() {
      // The view model is shared with the parent pager fragment
      final class ParentOwnerProducer extends kotlin.jvm.internal.Lambda<ViewModelStoreOwner> implements kotlin.jvm.functions.Function0<ViewModelStoreOwner> {
         ParentOwnerProducer() {
            super(0);
         }

         public final ViewModelStoreOwner invoke() {
            // requireParentFragment throws IllegalStateException when this fragment is not nested
            // in another fragment, so the view model can only be reached from a child fragment.
            Fragment parent = BacManualInputFragment.this.requireParentFragment();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(parent, "requireParentFragment()");
            return parent;
         }
      }
      ParentOwnerProducer ownerProducer = new ParentOwnerProducer();
      this.viewModel$delegate = androidx.fragment.app.FragmentViewModelLazyKt.createViewModelLazy(this, kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(VizManualInputViewModel.class), new BacViewModelStoreProducer(ownerProducer), new BacViewModelFactoryProducer(ownerProducer, this));
   }

   /**
    * Reads the text, placeholder and error colours from the state's UIResources. The field
    * background gets true for any non-zero canError and false for 0. For example, canError 0 gives
    * the normal styling, while canError 3 passes true.
    */
   private final void applyColors(Context context, final VizManualInputViewModel.CanPageState canPageState) {
      final UIResources resources = canPageState.getUiResources();
      final int textColor = resources.get(context, UIResources.ReadIDColor.TEXT_COLOR);
      final int placeholderColor = resources.get(context, UIResources.ReadIDColor.PLACEHOLDER_TEXT_COLOR);
      final int errorColor = resources.get(context, UIResources.ReadIDColor.ERROR_COLOR);
      this.getBinding().tvCANLabel.setTextColor(textColor);
      EditText canInput = this.getBinding().etCAN;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(canInput, "binding.etCAN");
      ManualInputUtils.setFieldColors(canInput, textColor, placeholderColor);
      canInput = this.getBinding().etCAN;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(canInput, "binding.etCAN");
      ManualInputUtils.applyFieldBackground(canInput, resources, canPageState.getCanError() != 0);
      this.getBinding().tvCANError.setTextColor(errorColor);
      this.getBinding().tvAbout.setTextColor(textColor);
   }

   /**
    * Fails with an exception when called before onCreateView or after onDestroyView, because
    * binding is null at those times.
    */
   private final ManualInputBinding getBinding() {
      ManualInputBinding currentBinding = this.binding;
      kotlin.jvm.internal.Intrinsics.checkNotNull(currentBinding);
      return currentBinding;
   }

   private final VizManualInputViewModel getViewModel() {
      return (VizManualInputViewModel)this.viewModel$delegate.getValue();
   }

   /**
    * Sends the current field text on every call, even when it has not changed. The finished flag
    * is false while the user is still editing and true once editing is over.
    */
   private final void submitInput(boolean finished) {
      this.getViewModel().onCanEntered(this.getBinding().etCAN.getText().toString(), finished);
   }

   protected String getScreenName() {
      return "ManualInputCANPageFragment";
   }

   /**
    * Handles the done action as the field losing focus, so the text is submitted with finished
    * true. Returning false leaves the event to the default handling.
    */
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
      // IME "done" action
      if (actionId == 6) {
         this.onFocusChange(v, false);
      }

      return false;
   }

   /**
    * Shared by the field's focus listener, the editor action and the accessibility delegate.
    * finished is false only when the CAN field itself gains focus. Losing focus, or another view
    * gaining accessibility focus, counts as finished: accessibility focus on tvAbout with hasFocus
    * true gives finished true.
    */
   public void onFocusChange(View v, boolean hasFocus) {
      boolean finished;
      if (kotlin.jvm.internal.Intrinsics.areEqual(v, this.getBinding().etCAN) && hasFocus) {
         finished = false;
      } else {
         finished = true;
      }

      this.submitInput(finished);
   }

   /**
    * Inflates without attaching to the container, then passes the root to the base class's
    * initViews before returning it.
    */
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
      this.binding = ManualInputBinding.inflate(inflater, container, false);
      ManualInputBinding currentBinding = this.binding;
      kotlin.jvm.internal.Intrinsics.checkNotNull(currentBinding);
      RelativeLayout root = currentBinding.getRoot();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(root, "binding.root");
      this.initViews(root);
      return root;
   }

   public void onDestroyView() {
      super.onDestroyView();
      // Later getBinding calls fail instead of touching views that no longer exist.
      this.binding = null;
   }

   public void onPause() {
      super.onPause();
      // getView is null when no view was created, and the keyboard call is skipped then.
      View view = this.getView();
      if (view != null) {
         ManualInputUtils.hideKeyboard(view);
      }

   }

   /**
    * The primary button is looked up by id on the activity, so each resumed page installs its own
    * delegate on it. After that, the current text is submitted again with finished false.
    */
   public void onResume() {
      super.onResume();
      Activity activity = this.getActivity();
      Button button;
      if (activity != null) {
         button = activity.findViewById(ButtonIds.primaryButton);
      } else {
         button = null;
      }

      if (button != null) {
         View.AccessibilityDelegate delegate = this.accessibilityDelegate;
         // The delegate is assigned in onViewCreated, which runs before onResume. This throws only
         // if that assignment has not happened.
         if (delegate == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate = null;
         }

         button.setAccessibilityDelegate(delegate);
      }

      this.submitInput(false);
   }

   public void onViewCreated(View view, Bundle savedInstanceState) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
      super.onViewCreated(view, savedInstanceState);
      // One delegate serves several views. It reports the focus action first and then calls the
      // default implementation, so normal accessibility handling still runs.
      this.accessibilityDelegate = new View.AccessibilityDelegate() {
         public boolean performAccessibilityAction(View host, int action, Bundle args) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(host, "host");
            // accessibility focus moved to this view
            if (action == 64) {
               BacManualInputFragment.this.onFocusChange(host, true);
            }

            return super.performAccessibilityAction(host, action, args);
         }
      };
      // Appends AllCaps to the filters the field already has instead of replacing them. With two
      // existing filters, the copy has length 3 and AllCaps goes at index 2, after the old ones.
      InputFilter[] oldFilters = this.getBinding().etCAN.getFilters();
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(oldFilters, "oldFilters");
      Object[] copiedFilters = Arrays.copyOf(oldFilters, oldFilters.length + 1);
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(copiedFilters, "copyOf(this, newSize)");
      InputFilter[] newFilters = (InputFilter[])copiedFilters;
      newFilters[oldFilters.length] = new InputFilter.AllCaps();
      this.getBinding().etCAN.setFilters(newFilters);
      TextView textView = this.getBinding().etCAN;
      kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(textView, "binding.etCAN");
      // Every text change is pushed as unfinished input, so the view model sees each edit while
      // the user types.
      textView.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
            BacManualInputFragment.this.submitInput(false);
         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
      // The fragment handles both focus changes and editor actions, and both go through
      // onFocusChange.
      this.getBinding().etCAN.setOnFocusChangeListener(this);
      this.getBinding().etCAN.setOnEditorActionListener(this);
      // Accessibility focus on the error or about text also counts as leaving the field.
      textView = this.getBinding().tvCANError;
      View.AccessibilityDelegate delegate = this.accessibilityDelegate;
      if (delegate == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
         delegate = null;
      }

      textView.setAccessibilityDelegate(delegate);
      textView = this.getBinding().tvAbout;
      delegate = this.accessibilityDelegate;
      if (delegate == null) {
         kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
         delegate = null;
      }

      textView.setAccessibilityDelegate(delegate);
      // Observed with the view lifecycle owner, so updates stop once the view is destroyed and
      // binding becomes null.
      LiveData canPageData = this.getViewModel().getCanPageLiveData();
      androidx.lifecycle.LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
      final class CanPageStateUpdater extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
         CanPageStateUpdater() {
            super(1);
         }

         /**
          * Applies the colours first. Then it sets the label and the hint from the same string
          * resource id, sets the about text, and shows or hides the error from canError.
          */
         public final void updateCanState(VizManualInputViewModel.CanPageState canPageState) {
            BacManualInputFragment fragment = BacManualInputFragment.this;
            Context context = fragment.requireContext();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "requireContext()");
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(canPageState, "it");
            fragment.applyColors(context, canPageState);
            BacManualInputFragment.this.getBinding().tvCANLabel.setText(canPageState.getCanLabelTextId());
            BacManualInputFragment.this.getBinding().etCAN.setHint(canPageState.getCanLabelTextId());
            BacManualInputFragment.this.getBinding().tvAbout.setText(canPageState.getAboutTextId());
            TextView errorView = BacManualInputFragment.this.getBinding().tvCANError;
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(errorView, "binding.tvCANError");
            ManualInputUtils.setErrorVisibility(errorView, canPageState.getCanError());
         }

         public Object invoke(Object value) {
            this.updateCanState((VizManualInputViewModel.CanPageState)value);
            return kotlin.Unit.INSTANCE;
         }
      }
      kotlin.jvm.functions.Function1 updater = new CanPageStateUpdater();
      canPageData.observe(lifecycleOwner, value -> invokeObserver(updater, value));
   }

   /**
    * Adapts the Kotlin function to the LiveData Observer by invoking it with each emitted value.
    */
   private static final void invokeObserver(kotlin.jvm.functions.Function1 function, Object value) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(function, "$tmp0");
      function.invoke(value);
   }
}
