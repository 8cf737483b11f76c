/*
 * Renders a single text row from a ResultPageText. The delegate inflates the text layout, and the
 * holder resolves the item's string resource into the text view and colors it with TEXT_COLOR from
 * the item's UI resources.
 */
package app.resultpage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageText;

import databinding.TextBinding;

import kotlin.jvm.internal.Intrinsics;

public final class TextAdapter extends ResultItemDelegate<ResultPageText, TextAdapter.TextViewHolder> {

    public TextAdapter() {
        super(ResultPageText.class);
    }

    @Override
    public TextViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        TextBinding binding = TextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new TextViewHolder(binding);
    }

    @Override
    public void bindViewHolder(TextViewHolder holder, ResultPageText item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class TextViewHolder extends RecyclerView.ViewHolder {

        private final TextBinding binding;

        public TextViewHolder(TextBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageText item) {
            Intrinsics.checkNotNullParameter(item, "item");
            TextView textView = this.binding.tvText;
            // The item holds only a resource id; getString throws Resources.NotFoundException for
            // an id that does not exist, such as 0.
            textView.setText(textView.getContext().getString(item.getValueResId()));
            // Unlike section headers, this row has no per-item color override.
            textView.setTextColor(item.getUiResources().get(textView.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
        }
    }
}
