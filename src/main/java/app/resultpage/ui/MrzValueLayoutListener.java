/*
 * One-shot layout listener. On the first layout change of the view it is registered on, it
 * unregisters itself and then passes the stored TextView to TextFitter.fitTextToWidth.
 */
package app.resultpage.ui;

import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import app.ui.TextFitter;

public final class MrzValueLayoutListener implements View.OnLayoutChangeListener {
    final TextView textView;

    public MrzValueLayoutListener(TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Intrinsics.checkNotNullParameter(view, "view");
        // Removal happens before fitting, so later layout passes, including any that the fit
        // itself triggers, do not run it again.
        view.removeOnLayoutChangeListener(this);
        Intrinsics.checkNotNullExpressionValue(this.textView, "bind$lambda$2$lambda$1");
        TextFitter.fitTextToWidth(this.textView);
    }
}
