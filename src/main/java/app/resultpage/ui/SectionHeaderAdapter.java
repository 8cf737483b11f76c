/*
 * Renders a section title row from a ResultPageSectionHeader. The delegate inflates the header
 * layout and forwards each item to the holder. The holder colors the title text from the item's
 * own color role or SECTION_HEADER_TEXT_COLOR and fills the background with
 * SECTION_HEADER_BACKGROUND_COLOR. It then sets the title from a string resource.
 */
package app.resultpage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageSectionHeader;

import databinding.SectionHeaderBinding;

import kotlin.jvm.internal.Intrinsics;

public final class SectionHeaderAdapter extends ResultItemDelegate<ResultPageSectionHeader, SectionHeaderAdapter.SectionHeaderViewHolder> {

    public SectionHeaderAdapter() {
        super(ResultPageSectionHeader.class);
    }

    @Override
    public SectionHeaderViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        SectionHeaderBinding binding = SectionHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new SectionHeaderViewHolder(binding);
    }

    @Override
    public void bindViewHolder(SectionHeaderViewHolder holder, ResultPageSectionHeader item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        private final SectionHeaderBinding binding;

        public SectionHeaderViewHolder(SectionHeaderBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageSectionHeader item) {
            Intrinsics.checkNotNullParameter(item, "item");
            TextView textView = this.binding.tvTitle;
            UIResources.ReadIDColor textColor = item.getTextColor();
            // A null text color on the item selects the section-header default, not the general
            // TEXT_COLOR that the other rows fall back to.
            textView.setTextColor(item.getUiResources().get(textView.getContext(), textColor == null ? UIResources.ReadIDColor.SECTION_HEADER_TEXT_COLOR : textColor));
            // The background has no per-item override; every section header uses the same
            // configured color.
            textView.setBackgroundColor(item.getUiResources().get(textView.getContext(), UIResources.ReadIDColor.SECTION_HEADER_BACKGROUND_COLOR));
            // The title must be a valid string resource id; setText with an unknown id throws
            // Resources.NotFoundException.
            textView.setText(item.getTitleResId());
        }
    }
}
