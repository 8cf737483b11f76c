/*
 * Renders a ResultPageMrzLabelText row using the same label-text layout as LabelTextAdapter, but
 * fills it differently. The value is set in the mrzFont typeface at the mrzTextSize dimension on a
 * single line. It is then passed to TextFitter.fitTextToWidth, either at once or, while a layout
 * is still pending, through a one-shot MrzValueLayoutListener. The second value is always hidden,
 * while the second label and image appear together only when the item has both a bitmap and a
 * second-label resource. Colors come from the item's UI resources, with TEXT_COLOR as the default.
 */
package app.resultpage.ui;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageMrzLabelText;

import databinding.LabelTextBinding;

import kotlin.jvm.internal.Intrinsics;

import app.resources.ids.Dimens;
import resources.Fonts;

import app.ui.TextFitter;

public final class MrzLabelTextAdapter extends ResultItemDelegate<ResultPageMrzLabelText, MrzLabelTextAdapter.MrzLabelTextViewHolder> {

    public MrzLabelTextAdapter() {
        super(ResultPageMrzLabelText.class);
    }

    @Override
    public MrzLabelTextViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        LabelTextBinding binding = LabelTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new MrzLabelTextViewHolder(binding);
    }

    @Override
    public void bindViewHolder(MrzLabelTextViewHolder holder, ResultPageMrzLabelText item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class MrzLabelTextViewHolder extends RecyclerView.ViewHolder {

        private final LabelTextBinding binding;

        public MrzLabelTextViewHolder(LabelTextBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageMrzLabelText item) {
            Intrinsics.checkNotNullParameter(item, "item");
            // Looked up once and reused for every color resolved in this bind.
            UIResources uiResources = item.getUiResources();
            TextView tvLabel = this.binding.tvLabel;
            TextView label = tvLabel;
            label.setText(item.getLabelResId());
            label.setTextColor(uiResources.get(label.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
            TextView tvValue = this.binding.tvValue;
            TextView value = tvValue;
            value.setText(item.getValue());
            // The content description is kept equal to the displayed value string.
            value.setContentDescription(item.getValue());
            Typeface mrzTypeface = ResourcesCompat.getFont(value.getContext(), Fonts.mrzFont);
            value.setTypeface(mrzTypeface);
            UIResources.ReadIDColor textColor = item.getTextColor();
            // A null text color on the item falls back to TEXT_COLOR.
            value.setTextColor(uiResources.get(value.getContext(), textColor == null ? UIResources.ReadIDColor.TEXT_COLOR : textColor));
            value.setMaxLines(1);
            // getDimension already returns pixels, so COMPLEX_UNIT_PX avoids scaling twice; a 14sp
            // resource on a 3x screen resolves to 42 px and is applied as 42 px.
            value.setTextSize(TypedValue.COMPLEX_UNIT_PX, value.getResources().getDimension(Dimens.mrzTextSize));
            Intrinsics.checkNotNullExpressionValue(value, "bind$lambda$2");
            // Fit the text right away when already laid out, otherwise after the next layout pass.
            if (ViewCompat.isLaidOut(value) && !value.isLayoutRequested()) {
                TextFitter.fitTextToWidth(value);
            } else {
                // The listener removes itself on its first call, so each deferral fits the text
                // once.
                value.addOnLayoutChangeListener(new MrzValueLayoutListener(value));
            }
            View view = this.binding.tvValue2;
            Intrinsics.checkNotNullExpressionValue(view, "binding.tvValue2");
            view.setVisibility(View.GONE);
            // Both are required: a bitmap without a second-label resource, or a resource without a
            // bitmap, hides the second label and the image.
            if (item.getBitmap() != null && item.getLabel2ResId() != 0) {
                TextView tvLabel2 = this.binding.tvLabel2;
                TextView label2 = tvLabel2;
                label2.setText(item.getLabel2ResId());
                label2.setTextColor(uiResources.get(label2.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
                Intrinsics.checkNotNullExpressionValue(label2, "bind$lambda$3");
                label2.setVisibility(View.VISIBLE);
                ImageView ivImage = this.binding.ivImage;
                ImageView image = ivImage;
                image.setImageBitmap(item.getBitmap());
                Intrinsics.checkNotNullExpressionValue(image, "bind$lambda$4");
                image.setVisibility(View.VISIBLE);
            } else {
                // Hiding them explicitly keeps a reused holder from showing an earlier item's
                // second label and bitmap.
                View view2 = this.binding.tvLabel2;
                Intrinsics.checkNotNullExpressionValue(view2, "binding.tvLabel2");
                view2.setVisibility(View.GONE);
                ImageView imageView = this.binding.ivImage;
                Intrinsics.checkNotNullExpressionValue(imageView, "binding.ivImage");
                imageView.setVisibility(View.GONE);
            }
            View view3 = this.binding.separator;
            Intrinsics.checkNotNullExpressionValue(view3, "binding.separator");
            // Same divider rule as the plain label-text row: VISIBLE (0) only when addTopDivider
            // is set.
            view3.setVisibility(!item.getAddTopDivider() ? 8 : 0);
        }
    }
}
