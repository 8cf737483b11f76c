/*
 * Renders a label-and-value row from a ResultPageLabelText. The delegate inflates the label-text
 * layout, and the holder's bind fills the label, a main value and an optional second value and
 * colors them. It also toggles the row's extra views. The second value shows only when it has
 * text, the second label and image are always hidden, and the top separator follows the item's
 * addTopDivider flag.
 */
package app.resultpage.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageLabelText;

import databinding.LabelTextBinding;

import kotlin.jvm.internal.Intrinsics;

public final class LabelTextAdapter extends ResultItemDelegate<ResultPageLabelText, LabelTextAdapter.LabelTextViewHolder> {

    public LabelTextAdapter() {
        super(ResultPageLabelText.class);
    }

    @Override
    public void bindViewHolder(LabelTextViewHolder holder, ResultPageLabelText item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class LabelTextViewHolder extends RecyclerView.ViewHolder {

        private final LabelTextBinding binding;

        public LabelTextViewHolder(LabelTextBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageLabelText item) {
            Intrinsics.checkNotNullParameter(item, "item");
            int textColor = item.getUiResources().get(this.binding.getRoot().getContext(), UIResources.ReadIDColor.TEXT_COLOR);
            TextView tvLabel = this.binding.tvLabel;
            TextView label = tvLabel;
            // With a label argument the resource is used as a format string, so a label with a %s
            // placeholder and argument "2" shows "2" in that place; without one the resource text
            // is set unchanged.
            if (item.getLabelArgument() != null) {
                label.setText(label.getContext().getString(item.getLabelResId(), item.getLabelArgument()));
            } else {
                label.setText(item.getLabelResId());
            }
            label.setTextColor(textColor);
            TextView tvValue = this.binding.tvValue;
            TextView value = tvValue;
            // A nonzero value resource id wins over the plain value string; the same rule applies
            // to the second value below.
            if (item.getValueResId() != 0) {
                value.setText(item.getValueResId());
            } else {
                value.setText(item.getValue());
            }
            UIResources.ReadIDColor valueColor = item.getValueColor();
            // The value may carry its own color role; when it has none it uses TEXT_COLOR like the
            // label.
            value.setTextColor(item.getUiResources().get(value.getContext(), valueColor != null ? valueColor : UIResources.ReadIDColor.TEXT_COLOR));
            TextView tvValue2 = this.binding.tvValue2;
            TextView value2 = tvValue2;
            if (item.getValue2ResId() != 0) {
                value2.setText(item.getValue2ResId());
            } else {
                value2.setText(item.getValue2());
            }
            value2.setTextColor(textColor);
            Intrinsics.checkNotNullExpressionValue(value2, "bind$lambda$2");
            CharSequence text = value2.getText();
            Intrinsics.checkNotNullExpressionValue(text, "text");
            // 8 is View.GONE and 0 is View.VISIBLE; checking the text after it was set collapses
            // an empty second value instead of leaving a blank line.
            value2.setVisibility(text.length() <= 0 ? 8 : 0);
            View view = this.binding.tvLabel2;
            Intrinsics.checkNotNullExpressionValue(view, "binding.tvLabel2");
            // MrzLabelTextAdapter inflates this same layout and is the one that fills tvLabel2 and
            // ivImage; here both are always hidden.
            view.setVisibility(View.GONE);
            ImageView imageView = this.binding.ivImage;
            Intrinsics.checkNotNullExpressionValue(imageView, "binding.ivImage");
            imageView.setVisibility(View.GONE);
            View view2 = this.binding.separator;
            Intrinsics.checkNotNullExpressionValue(view2, "binding.separator");
            // The separator is VISIBLE (0) only when the item asks for a top divider, otherwise
            // GONE (8).
            view2.setVisibility(!item.getAddTopDivider() ? 8 : 0);
        }
    }

    @Override
    public LabelTextViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LabelTextBinding binding = LabelTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new LabelTextViewHolder(binding);
    }
}
