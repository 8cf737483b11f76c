/*
 * Runs the manual entry screen for BAC data. The screen has document-number, date-of-birth and
 * date-of-expiry fields, plus an MRZ field, and shows either the BAC group or the MRZ group. Text
 * changes, focus changes, accessibility focus, the keyboard Done action and the secondary button
 * all end in submitInput, which sends every field's current text and a set of flags to the shared
 * view model. The view model's page-state LiveData comes back through UiStateObserver, which sets
 * colours, error labels, label and hint text, and which group is shown. The binding exists only
 * between onCreateView and onDestroyView. The view model needs a parent fragment the first time it
 * is read.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.AccessibilityDelegate;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.HasDefaultViewModelProviderFactory;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import app.databinding.ManualInputBacBinding;
import app.readid.animation.VizManualInputViewModel;
import app.readid.animation.VizManualInputViewModel.MrzPageState;
import app.resources.ids.ButtonIds;
import app.resources.ids.PageTypeStrings;
import app.result.pages.ManualInputUtils;

import com.pelmelin.core.configuration.DateFormat;
import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.configuration.UIResources.ReadIDColor;
import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.utils.ColorUtils;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

/**
 * Fragment that represents the manual BAC input screen.
 */
public final class ManualInputBacFragment extends BaseFragment implements View.OnFocusChangeListener, OnEditorActionListener {

    /**
     * Resolves VizManualInputViewModel lazily from the parent fragment's ViewModelStore, so this
     * screen shares one instance with anything else scoped to that parent. Nothing is created
     * until the first getValue, and that call fails if the fragment has no parent.
     */
    private final Lazy viewModelDelegate;

    /**
     * Non-null only from onCreateView until onDestroyView; it is cleared there so the fragment
     * does not keep the destroyed view tree.
     */
    private ManualInputBacBinding binding;

    /**
     * Assigned in onViewCreated from a string resource and appended to the date-of-birth text by
     * the secondary button.
     */
    private String fillerText;

    /**
     * One shared instance created in onViewCreated. It is attached to every field, every error
     * label and the secondary button, and in onResume to the activity's primary button, so
     * accessibility focus on any of them is routed into onFocusChange.
     */
    private AccessibilityDelegate accessibilityDelegate;

    /**
     * The same parent-owner supplier is passed to both the store and the factory suppliers, so
     * both resolve against the same owner. The constructor only builds the lazy holder, because
     * the parent is not known yet.
     */
    public ManualInputBacFragment() {
        Function0 parentFragmentOwnerProducer = new ParentFragmentOwnerSupplier();
        this.viewModelDelegate = FragmentViewModelLazyKt.createViewModelLazy(
                this,
                Reflection.getOrCreateKotlinClass(VizManualInputViewModel.class),
                new ManualInputViewModelStoreSupplier(parentFragmentOwnerProducer),
                new ManualInputViewModelFactorySupplier(parentFragmentOwnerProducer, this)
        );
    }

    /**
     * Throws at checkNotNull when called outside the onCreateView to onDestroyView window, for
     * example from a callback that arrives after the view was destroyed.
     */
    private ManualInputBacBinding getBinding() {
        ManualInputBacBinding current = binding;
        Intrinsics.checkNotNull(current);
        return current;
    }

    /**
     * Static bridge that lets the inner UiStateObserver reach the private binding through
     * getBinding, with the same not-null check.
     */
    public static final ManualInputBacBinding bindingOf(ManualInputBacFragment fragment) {
        return fragment.getBinding();
    }

    private VizManualInputViewModel getViewModel() {
        return (VizManualInputViewModel) viewModelDelegate.getValue();
    }


    /**
     * Reads all four fields again on every call, so the view model always receives a complete
     * snapshot rather than only the field that changed. The texts and flags are interleaved in
     * this fixed order: MRZ text, first flag, document number, second flag, date of birth, third
     * flag, date of expiry, isClick.
     */
    private void submitInput(boolean isDocumentNumberChanged, boolean isDateOfBirthChanged, boolean isDateOfExpiryChanged, boolean isClick) {
        getViewModel().onMrzEntered(
                getBinding().etMRZ.getText().toString(),
                isDocumentNumberChanged,
                getBinding().etDocumentNumber.getText().toString(),
                isDateOfBirthChanged,
                getBinding().etDateOfBirth.getText().toString(),
                isDateOfExpiryChanged,
                getBinding().etDateOfExpiry.getText().toString(),
                isClick
        );
    }

    /**
     * Called by every text watcher. The first flag is always false. The second is true while
     * either date field has focus, and the third only while the expiry field has focus. For
     * example, typing in the expiry field sends (false, true, true, false), typing in the date of
     * birth sends (false, true, false, false), and typing in the document number or MRZ sends all
     * false.
     */
    private void onInputChanged() {
        submitInput(
                false,
                getBinding().etDateOfBirth.hasFocus() || getBinding().etDateOfExpiry.hasFocus(),
                getBinding().etDateOfExpiry.hasFocus(),
                false);
    }

    /**
     * Static bridge used by the anonymous TextWatchers to call the private onInputChanged.
     */
    public static final void notifyInputChanged(ManualInputBacFragment fragment) {
        fragment.onInputChanged();
    }

    /**
     * Resolves text, placeholder and error colours once from the state's UIResources, then applies
     * them to each label/field/error-label set. Each field's background variant depends on whether
     * its error code is non-zero, so an error code of 0 gives the normal background.
     */
    private void applyColorTheme(Context context, MrzPageState state) {
        UIResources resources = state.getUiResources();
        int textColor = resources.get(context, ReadIDColor.TEXT_COLOR);
        int placeholderTextColor = resources.get(context, ReadIDColor.PLACEHOLDER_TEXT_COLOR);
        int errorColor = resources.get(context, ReadIDColor.ERROR_COLOR);

        getBinding().tvDocumentNumber.setTextColor(textColor);
        EditText documentNumberInput = getBinding().etDocumentNumber;
        Intrinsics.checkNotNullExpressionValue(documentNumberInput, "binding.etDocumentNumber");
        ManualInputUtils.setFieldColors(documentNumberInput, textColor, placeholderTextColor);
        EditText documentNumberInput2 = getBinding().etDocumentNumber;
        Intrinsics.checkNotNullExpressionValue(documentNumberInput2, "binding.etDocumentNumber");
        ManualInputUtils.applyFieldBackground(documentNumberInput2, resources, state.getDocumentNumberError() != 0);
        getBinding().tvDocumentNumberError.setTextColor(errorColor);

        getBinding().tvDateOfBirth.setTextColor(textColor);
        EditText dateOfBirthInput = getBinding().etDateOfBirth;
        Intrinsics.checkNotNullExpressionValue(dateOfBirthInput, "binding.etDateOfBirth");
        ManualInputUtils.setFieldColors(dateOfBirthInput, textColor, placeholderTextColor);
        EditText dateOfBirthInput2 = getBinding().etDateOfBirth;
        Intrinsics.checkNotNullExpressionValue(dateOfBirthInput2, "binding.etDateOfBirth");
        ManualInputUtils.applyFieldBackground(dateOfBirthInput2, resources, state.getDateOfBirthError() != 0);
        getBinding().tvDateOfBirthError.setTextColor(errorColor);

        getBinding().tvDateOfExpiry.setTextColor(textColor);
        EditText dateOfExpiryInput = getBinding().etDateOfExpiry;
        Intrinsics.checkNotNullExpressionValue(dateOfExpiryInput, "binding.etDateOfExpiry");
        ManualInputUtils.setFieldColors(dateOfExpiryInput, textColor, placeholderTextColor);
        EditText dateOfExpiryInput2 = getBinding().etDateOfExpiry;
        Intrinsics.checkNotNullExpressionValue(dateOfExpiryInput2, "binding.etDateOfExpiry");
        ManualInputUtils.applyFieldBackground(dateOfExpiryInput2, resources, state.getDateOfExpiryError() != 0);
        getBinding().tvDateOfExpiryError.setTextColor(errorColor);

        getBinding().tvMRZ.setTextColor(textColor);
        EditText mrzInput = getBinding().etMRZ;
        Intrinsics.checkNotNullExpressionValue(mrzInput, "binding.etMRZ");
        ManualInputUtils.setFieldColors(mrzInput, textColor, placeholderTextColor);
        EditText mrzInput2 = getBinding().etMRZ;
        Intrinsics.checkNotNullExpressionValue(mrzInput2, "binding.etMRZ");
        ManualInputUtils.applyFieldBackground(mrzInput2, resources, state.getMrzError() != 0);
        getBinding().tvMRZError.setTextColor(errorColor);

        // The secondary button's fill and border each come from a normal/pressed/disabled colour
        // triple, and its text colour is built the same way.
        getBinding().btnSecondary.setBackground(ColorUtils.getButtonBackground(
                context,
                ColorUtils.getColorStateList(context, resources,
                        ReadIDColor.SECONDARY_BUTTON_COLOR,
                        ReadIDColor.SECONDARY_BUTTON_PRESSED_COLOR,
                        ReadIDColor.SECONDARY_BUTTON_DISABLED_COLOR),
                ColorUtils.getColorStateList(context, resources,
                        ReadIDColor.SECONDARY_BUTTON_BORDER_COLOR,
                        ReadIDColor.SECONDARY_BUTTON_PRESSED_BORDER_COLOR,
                        ReadIDColor.SECONDARY_BUTTON_DISABLED_BORDER_COLOR)));
        getBinding().btnSecondary.setTextColor(ColorUtils.getColorStateList(context, resources,
                ReadIDColor.SECONDARY_BUTTON_TEXT_COLOR,
                ReadIDColor.SECONDARY_BUTTON_PRESSED_TEXT_COLOR,
                ReadIDColor.SECONDARY_BUTTON_DISABLED_TEXT_COLOR));
    }

    /**
     * Static bridge used by UiStateObserver to call the private applyColorTheme.
     */
    public static final void applyThemeTo(ManualInputBacFragment fragment, Context context, MrzPageState state) {
        fragment.applyColorTheme(context, state);
    }

    /**
     * Click handler for the secondary button. Requesting focus first routes focus to the
     * date-of-birth field, which runs onFocusChange for it if it was not already focused. The
     * filler is appended only while the result stays within 6 characters. With a one-character
     * filler, 5 existing characters become 6 and are accepted, while 6 would become 7 and the
     * click changes nothing.
     */
    private static final void appendFillerText(ManualInputBacFragment fragment, View view) {
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        fragment.getBinding().etDateOfBirth.requestFocus();
        String filler = fragment.fillerText;
        if (filler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("x");
            filler = null;
        }
        // The Editable is concatenated via its string form, so any existing text is kept in front
        // of the filler.
        String inputText = fragment.getBinding().etDateOfBirth.getText() + filler;
        if (inputText.length() <= 6) {
            // setText fires the date-of-birth TextWatcher, so the view model hears of the new text
            // through onInputChanged.
            fragment.getBinding().etDateOfBirth.setText(inputText);
            // Puts the cursor at the end so further typing follows the appended filler.
            fragment.getBinding().etDateOfBirth.setSelection(inputText.length());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");

        // Inflated without attaching to the container, which is left to the fragment manager. The
        // binding is assigned before any getBinding call below.
        binding = ManualInputBacBinding.inflate(inflater, container, false);
        RelativeLayout root = getBinding().getRoot();
        Intrinsics.checkNotNullExpressionValue(root, "binding.root");

        initViews(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super so that later binding use fails fast instead of touching a destroyed
        // view.
        binding = null;
    }

    /**
     * Maps the view to a fixed set of flags; views matched by none of the branches, including a
     * null view, submit nothing. For editable fields, the field's own flag is the inverse of
     * hasFocus, so it turns on when focus leaves. Error labels and buttons ignore hasFocus and
     * always set their flags. Further down the screen, each step keeps the earlier flags on and
     * turns on one more.
     */
    @Override
    public void onFocusChange(@Nullable View view, boolean hasFocus) {
        if (Intrinsics.areEqual(view, getBinding().etMRZ)) {

            submitInput(!hasFocus, false, false, false);

        } else if (Intrinsics.areEqual(view, getBinding().tvMRZError)) {

            submitInput(true, false, false, false);

        } else if (Intrinsics.areEqual(view, getBinding().etDocumentNumber)) {

            submitInput(false, !hasFocus, false, false);

        } else if (Intrinsics.areEqual(view, getBinding().tvDocumentNumberError)) {

            submitInput(false, true, false, false);

        } else if (Intrinsics.areEqual(view, getBinding().etDateOfBirth)) {

            // Leaving the date-of-birth field keeps the second flag on and turns on the third
            // argument.
            submitInput(false, true, !hasFocus, false);

        } else if (Intrinsics.areEqual(view, getBinding().btnSecondary) || Intrinsics.areEqual(view, getBinding().tvDateOfBirthError)) {

            // Focus on the secondary button or the date-of-birth error label gives the same flags
            // as leaving the date-of-birth field.
            submitInput(false, true, true, false);

        } else if (Intrinsics.areEqual(view, getBinding().etDateOfExpiry)) {

            // Leaving the expiry field turns on the final isClick argument on top of the two date
            // flags.
            submitInput(false, true, true, !hasFocus);

        } else if (Intrinsics.areEqual(view, getBinding().tvDateOfExpiryError) || Intrinsics.areEqual(view, getActivity() != null ? (Button) getActivity().findViewById(ButtonIds.primaryButton) : null)) {

            // The primary button is looked up in the activity on each call; without an activity
            // the comparison is against null and cannot match a real view.
            submitInput(false, true, true, true);

        }
    }

    /**
     * Hides the soft keyboard when the screen pauses; getView is null if no view was created.
     */
    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        if (view != null) {
            ManualInputUtils.hideKeyboard(view);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The primary button belongs to the activity, not this binding, so the delegate is
        // attached again on each resume.
        Button appButton = getActivity() != null ? getActivity().findViewById(ButtonIds.primaryButton) : null;
        if (appButton != null) {
            View.AccessibilityDelegate delegate = accessibilityDelegate;
            if (delegate == null) {
                Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
                delegate = null;
            }
            appButton.setAccessibilityDelegate(delegate);
        }
        // An all-false submit on resume makes the view model re-evaluate the current texts without
        // marking any field as changed.
        submitInput(false, false, false, false);
    }

    /**
     * Order matters here: fillerText and accessibilityDelegate must be assigned before the code
     * below reads them. The LiveData observer is tied to the view lifecycle, so renders stop at
     * onDestroyView, when the binding is cleared.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        String xValue = getString(PageTypeStrings.valueX);
        Intrinsics.checkNotNullExpressionValue(xValue, "getString(R.string.readid_value_x)");
        fillerText = xValue;

        // Only ACTION_ACCESSIBILITY_FOCUS is intercepted, and it is treated as the view gaining
        // focus. Editable fields therefore submit with their own flag off, while error labels and
        // buttons submit their flags. Default handling still runs afterwards, so the action itself
        // is not swallowed.
        accessibilityDelegate = new AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                Intrinsics.checkNotNullParameter(host, "host");
                if (action == AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS) {
                    onFocusChange(host, true);
                }
                return super.performAccessibilityAction(host, action, args);
            }
        };

        TextView documentNumberInput = getBinding().etDocumentNumber;
        Intrinsics.checkNotNullExpressionValue(documentNumberInput, "binding.etDocumentNumber");
        // Only afterTextChanged does work, and it resubmits all four fields. The watchers on the
        // other three fields follow the same pattern.
        documentNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                notifyInputChanged(ManualInputBacFragment.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charseq, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charseq, int start, int before, int count) {}
        });
        getBinding().etDocumentNumber.setOnFocusChangeListener(this);

        EditText documentNumberField = getBinding().etDocumentNumber;
        AccessibilityDelegate delegate = accessibilityDelegate;
        if (delegate == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate = null;
        }
        documentNumberField.setAccessibilityDelegate(delegate);

        TextView documentNumberError = getBinding().tvDocumentNumberError;
        AccessibilityDelegate delegate2 = accessibilityDelegate;
        if (delegate2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate2 = null;
        }
        documentNumberError.setAccessibilityDelegate(delegate2);

        TextView dateOfBirthInput = getBinding().etDateOfBirth;
        Intrinsics.checkNotNullExpressionValue(dateOfBirthInput, "binding.etDateOfBirth");
        dateOfBirthInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                notifyInputChanged(ManualInputBacFragment.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charseq, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charseq, int start, int before, int count) {}
        });
        getBinding().etDateOfBirth.setOnFocusChangeListener(this);

        EditText dateOfBirthField = getBinding().etDateOfBirth;
        AccessibilityDelegate delegate3 = accessibilityDelegate;
        if (delegate3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate3 = null;
        }
        dateOfBirthField.setAccessibilityDelegate(delegate3);

        Button secondaryButton = getBinding().btnSecondary;
        AccessibilityDelegate delegate4 = accessibilityDelegate;
        if (delegate4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate4 = null;
        }
        secondaryButton.setAccessibilityDelegate(delegate4);

        TextView dateOfBirthError = getBinding().tvDateOfBirthError;
        AccessibilityDelegate delegate5 = accessibilityDelegate;
        if (delegate5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate5 = null;
        }
        dateOfBirthError.setAccessibilityDelegate(delegate5);

        TextView dateOfExpiryInput = getBinding().etDateOfExpiry;
        Intrinsics.checkNotNullExpressionValue(dateOfExpiryInput, "binding.etDateOfExpiry");
        dateOfExpiryInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable charseq) {
                notifyInputChanged(ManualInputBacFragment.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charseq, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charseq, int start, int before, int count) {}
        });
        getBinding().etDateOfExpiry.setOnFocusChangeListener(this);

        EditText dateOfExpiryField = getBinding().etDateOfExpiry;
        AccessibilityDelegate delegate6 = accessibilityDelegate;
        if (delegate6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate6 = null;
        }
        dateOfExpiryField.setAccessibilityDelegate(delegate6);
        // Only the expiry field has an editor-action listener, so the keyboard's Done action is
        // handled for the last field alone.
        getBinding().etDateOfExpiry.setOnEditorActionListener(this);

        TextView dateOfExpiryError = getBinding().tvDateOfExpiryError;
        AccessibilityDelegate delegate7 = accessibilityDelegate;
        if (delegate7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate7 = null;
        }
        dateOfExpiryError.setAccessibilityDelegate(delegate7);

        TextView mrzInput = getBinding().etMRZ;
        Intrinsics.checkNotNullExpressionValue(mrzInput, "binding.etMRZ");
        mrzInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                notifyInputChanged(ManualInputBacFragment.this);
            }

            @Override
            public void beforeTextChanged(CharSequence charseq, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence charseq, int start, int before, int count) {}
        });
        getBinding().etMRZ.setOnFocusChangeListener(this);

        EditText mrzField = getBinding().etMRZ;
        AccessibilityDelegate delegate8 = accessibilityDelegate;
        if (delegate8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate8 = null;
        }
        mrzField.setAccessibilityDelegate(delegate8);

        TextView mrzError = getBinding().tvMRZError;
        AccessibilityDelegate delegate9 = accessibilityDelegate;
        if (delegate9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("accessibilityDelegate");
            delegate9 = null;
        }
        mrzError.setAccessibilityDelegate(delegate9);

        ManualInputBacFragment owner = this;
        // Passes the fragment explicitly because appendFillerText is static.
        getBinding().btnSecondary.setOnClickListener((clickedView) -> {
            appendFillerText(owner, clickedView);
        });

        // The new array is one slot longer than the old one, with AllCaps in the new slot. For
        // example, 1 existing filter gives an array of 2 with AllCaps at index 1. etMRZ gets the
        // same treatment on its own filters.
        InputFilter[] oldFilters = getBinding().etDocumentNumber.getFilters();
        Intrinsics.checkNotNullExpressionValue(oldFilters, "oldFilters");
        Object[] expanded = Arrays.copyOf(oldFilters, oldFilters.length + 1);
        Intrinsics.checkNotNullExpressionValue(expanded, "copyOf(this, newSize)");
        InputFilter[] newFilters = (InputFilter[]) expanded;
        newFilters[oldFilters.length] = new InputFilter.AllCaps();

        getBinding().etDocumentNumber.setFilters(newFilters);
        InputFilter[] mrzFilters = Arrays.copyOf(getBinding().etMRZ.getFilters(), getBinding().etMRZ.getFilters().length + 1);
        mrzFilters[mrzFilters.length - 1] = new InputFilter.AllCaps();
        getBinding().etMRZ.setFilters(mrzFilters);

        // The LiveData is untyped, so each value reaches UiStateObserver through
        // dispatchToObserver and is cast to MrzPageState in invoke.
        LiveData liveData = getViewModel().getMrzPageLiveData();
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        Function1 observer = new UiStateObserver();
        liveData.observe(viewLifecycleOwner, (androidx.lifecycle.Observer) (o) -> {
            ManualInputBacFragment.dispatchToObserver(observer, o);
        });
    }

    /**
     * Renders one MrzPageState. It applies colours first, then error-label visibility, then date
     * labels and hints, then which field group is visible.
     */
    private final class UiStateObserver extends Lambda implements Function1 {

        UiStateObserver() {
            super(1);
        }

        public final void render(MrzPageState state) {
            ManualInputBacFragment owner = ManualInputBacFragment.this;

            Context context = owner.requireContext();
            Intrinsics.checkNotNullExpressionValue(context, "requireContext()");

            Intrinsics.checkNotNullExpressionValue(state, "it");
            ManualInputBacFragment.applyThemeTo(owner, context, state);

            DateFormat dateFormat = state.getDateFormat();

            TextView mrzError = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvMRZError;
            Intrinsics.checkNotNullExpressionValue(mrzError, "binding.tvMRZError");
            ManualInputUtils.setErrorVisibility(mrzError, state.getMrzError());

            TextView documentNumberError = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvDocumentNumberError;
            Intrinsics.checkNotNullExpressionValue(documentNumberError, "binding.tvDocumentNumberError");
            ManualInputUtils.setErrorVisibility(documentNumberError, state.getDocumentNumberError());

            TextView dateOfBirthLabel = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvDateOfBirth;
            ManualInputBacFragment dateOfBirthHolder = ManualInputBacFragment.this;
            int dateOfBirthResId = PageTypeStrings.dateOfBirthLabel;
            Object[] dateOfBirthArgs = new Object[1];
            // The date format's enum constant name is the single format argument. The same
            // resource and argument are used for the label and the hint, so both show the same
            // text.
            dateOfBirthArgs[0] = dateFormat.name();
            dateOfBirthLabel.setText(dateOfBirthHolder.getString(dateOfBirthResId, dateOfBirthArgs));

            EditText dateOfBirthField = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).etDateOfBirth;
            ManualInputBacFragment dateOfBirthHintHolder = ManualInputBacFragment.this;
            dateOfBirthField.setHint(dateOfBirthHintHolder.getString(dateOfBirthResId, dateFormat.name()));

            TextView dateOfBirthError = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvDateOfBirthError;
            Intrinsics.checkNotNullExpressionValue(dateOfBirthError, "binding.tvDateOfBirthError");
            ManualInputUtils.setErrorVisibility(dateOfBirthError, state.getDateOfBirthError());

            TextView dateOfExpiryLabel = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvDateOfExpiry;
            ManualInputBacFragment dateOfExpiryHolder = ManualInputBacFragment.this;
            int dateOfExpiryResId = PageTypeStrings.dateOfExpiryLabel;
            dateOfExpiryLabel.setText(dateOfExpiryHolder.getString(dateOfExpiryResId, dateFormat.name()));

            EditText dateOfExpiryField = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).etDateOfExpiry;
            ManualInputBacFragment dateOfExpiryHintHolder = ManualInputBacFragment.this;
            dateOfExpiryField.setHint(dateOfExpiryHintHolder.getString(dateOfExpiryResId, dateFormat.name()));

            TextView dateOfExpiryError = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).tvDateOfExpiryError;
            Intrinsics.checkNotNullExpressionValue(dateOfExpiryError, "binding.tvDateOfExpiryError");
            ManualInputUtils.setErrorVisibility(dateOfExpiryError, state.getDateOfExpiryError());

            View bacFields = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).rlBACFields;
            Intrinsics.checkNotNullExpressionValue(bacFields, "binding.rlBACFields");
            // 8 is View.GONE and 0 is View.VISIBLE. The two groups use opposite branches, so
            // exactly one is shown: showMrzFields true hides the BAC fields and shows the MRZ
            // fields.
            bacFields.setVisibility(state.getShowMrzFields() ? 8 : 0);

            View mrzFields = ManualInputBacFragment.bindingOf(ManualInputBacFragment.this).rlMRZFields;
            Intrinsics.checkNotNullExpressionValue(mrzFields, "binding.rlMRZFields");
            mrzFields.setVisibility(state.getShowMrzFields() ? 0 : 8);
        }

        /**
         * Function1 entry point called by dispatchToObserver. A value that is not an MrzPageState
         * fails at the cast.
         */
        @Override
        public Object invoke(Object arg) {
            render((MrzPageState) arg);
            return Unit.INSTANCE;
        }
    }

    /**
     * Adapts the LiveData Observer lambda to the Function1 held in observer.
     */
    private static final void dispatchToObserver(Function1 tmp0, Object arg) {
        Intrinsics.checkNotNullParameter(tmp0, "$tmp0");
        tmp0.invoke(arg);
    }

    @NonNull
    @Override
    protected String getScreenName() {
        // A fixed screen identifier, independent of which field group is showing.
        return "ManualInputBACPageFragment";
    }

    @Override
    public boolean onEditorAction(@NonNull TextView v, int actionId, @Nullable KeyEvent event) {
        Intrinsics.checkNotNullParameter(v, "v");
        // 6 is EditorInfo.IME_ACTION_DONE; Done is treated as leaving the field. For the expiry
        // field this submits (false, true, true, true).
        if (actionId == 6) {
            onFocusChange(v, false);
        }
        // Returning false lets the editor's default handling for the action still run.
        return false;
    }

    /**
     * Asks the owner producer for its owner on each invoke and returns that owner's
     * ViewModelStore. Here the owner is the parent fragment.
     */
    private static final class ManualInputViewModelStoreSupplier extends Lambda<ViewModelStore> implements Function0<ViewModelStore> {
        final Function0 ownerProducer;

        ManualInputViewModelStoreSupplier(Function0 ownerProducer) {
            super(0);
            this.ownerProducer = ownerProducer;
        }

        @Override
        public final ViewModelStore invoke() {
            ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
            Intrinsics.checkNotNullExpressionValue(viewModelStore, "ownerProducer().viewModelStore");
            return viewModelStore;
        }
    }

    /**
     * Uses the owner's default factory when the owner provides one. Otherwise, or if that factory
     * is null, it falls back to this fragment's default factory.
     */
    private static final class ManualInputViewModelFactorySupplier extends Lambda<ViewModelProvider.Factory> implements Function0<ViewModelProvider.Factory> {
        final Function0 ownerProducer;
        final Fragment fragment;

        ManualInputViewModelFactorySupplier(Function0 ownerProducer, Fragment fragment) {
            super(0);
            this.ownerProducer = ownerProducer;
            this.fragment = fragment;
        }

        @Override
        public final ViewModelProvider.Factory invoke() {
            Object owner = ownerProducer.invoke();
            HasDefaultViewModelProviderFactory hasFactory = owner instanceof HasDefaultViewModelProviderFactory
                    ? (HasDefaultViewModelProviderFactory) owner
                    : null;

            ViewModelProvider.Factory factory = hasFactory != null
                    ? hasFactory.getDefaultViewModelProviderFactory()
                    : null;
            if (factory == null) {
                factory = fragment.getDefaultViewModelProviderFactory();
            }
            Intrinsics.checkNotNullExpressionValue(factory, "(ownerProducer() as? Has…tViewModelProviderFactory");
            return factory;
        }
    }

    /**
     * Supplies the parent fragment as the ViewModelStoreOwner. requireParentFragment throws when
     * the fragment is not nested in another fragment.
     */
    private final class ParentFragmentOwnerSupplier extends Lambda<ViewModelStoreOwner> implements Function0<ViewModelStoreOwner> {
        ParentFragmentOwnerSupplier() {
            super(0);
        }

        @Override
        public final ViewModelStoreOwner invoke() {
            Fragment requireParentFragment = ManualInputBacFragment.this.requireParentFragment();
            Intrinsics.checkNotNullExpressionValue(requireParentFragment, "requireParentFragment()");
            return requireParentFragment;
        }
    }
}
