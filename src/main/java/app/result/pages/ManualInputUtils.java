package app.result.pages;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmelin.core.configuration.UIResources;

/**
 * Shared look and behaviour of the manual input fields (document number, dates, MRZ line, CAN).
 */
public final class ManualInputUtils {
    private ManualInputUtils() {
    }

    /** Text and hint (placeholder) colour of an input field. */
    public static void setFieldColors(EditText field, int textColor, int placeholderColor) {
        field.setTextColor(textColor);
        field.setHintTextColor(placeholderColor);
    }

    /** Bordered field background: the input border colour, or the error colour when in error. */
    public static void applyFieldBackground(EditText field, UIResources resources, boolean hasError) {
        Context context = field.getContext();
        GradientDrawable background = new GradientDrawable();
        background.setColor(resources.get(context, UIResources.ReadIDColor.BACKGROUND_COLOR));
        int strokeWidth = Math.round(context.getResources().getDisplayMetrics().density);
        background.setStroke(strokeWidth, resources.get(context, hasError
                ? UIResources.ReadIDColor.ERROR_COLOR : UIResources.ReadIDColor.INPUT_FIELD_BORDER_COLOR));
        field.setBackground(background);
    }

    /** Shows the error string resource under a field, or hides the error view for 0. */
    public static void setErrorVisibility(TextView errorView, int errorResId) {
        if (errorResId == 0) {
            errorView.setVisibility(View.GONE);
        } else {
            errorView.setText(errorResId);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
