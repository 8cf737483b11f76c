package app.resultpage.ui;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageMrzText;

import databinding.MrzTextBinding;

import resources.Fonts;

/**
 * Delegate for MRZ text lines (ResultPageMrzText), the one item type the other delegates leave out.
 * Each line is shown on its own row in the MRZ font; only the first line of a block keeps the top
 * margin that divides it from the rows above.
 */
public final class MrzTextAdapter extends ResultItemDelegate<ResultPageMrzText, MrzTextAdapter.MrzTextViewHolder> {

    public MrzTextAdapter() {
        super(ResultPageMrzText.class);
    }

    @Override
    public MrzTextViewHolder createViewHolder(ViewGroup parent) {
        return new MrzTextViewHolder(MrzTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
    }

    @Override
    public void bindViewHolder(MrzTextViewHolder holder, ResultPageMrzText item) {
        holder.bind(item);
    }

    public static final class MrzTextViewHolder extends RecyclerView.ViewHolder {

        private final MrzTextBinding binding;

        public MrzTextViewHolder(MrzTextBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        public void bind(ResultPageMrzText item) {
            TextView textView = binding.tvMrz;
            textView.setText(item.getValue());
            textView.setContentDescription(item.getValue());
            Typeface mrzTypeface = ResourcesCompat.getFont(textView.getContext(), Fonts.mrzFont);
            textView.setTypeface(mrzTypeface);
            UIResources.ReadIDColor textColor = item.getTextColor();
            textView.setTextColor(item.getUiResources().get(textView.getContext(), textColor == null ? UIResources.ReadIDColor.TEXT_COLOR : textColor));
            // 8dp above the first line of a block, none between its lines.
            int topMargin = item.getAddTopMargin() ? Math.round(8 * textView.getResources().getDisplayMetrics().density) : 0;
            textView.setPadding(textView.getPaddingLeft(), topMargin, textView.getPaddingRight(), textView.getPaddingBottom());
        }
    }
}
