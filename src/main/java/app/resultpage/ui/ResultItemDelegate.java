/*
 * Base for the result-page delegates. Each subclass names the ResultPageItem subtype it renders,
 * creates its own ViewHolder and binds typed items, while bind lets a caller pass untyped holders
 * and items through to that typed code.
 */
package app.resultpage.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.resultpage.model.ResultPageItem;

import kotlin.jvm.internal.Intrinsics;

public abstract class ResultItemDelegate<T extends ResultPageItem, VH extends RecyclerView.ViewHolder> {
    private final Class<T> itemClass;

    public abstract void bindViewHolder(VH vh, T t);

    public final Class<T> getItemClass() {
        return this.itemClass;
    }

    public abstract VH createViewHolder(ViewGroup viewGroup);

    public ResultItemDelegate(Class<T> classType) {
        Intrinsics.checkNotNullParameter(classType, "classType");
        this.itemClass = classType;
    }

    public final void bind(RecyclerView.ViewHolder holder, ResultPageItem item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        // These casts are unchecked. The holder must come from this delegate's createViewHolder
        // and the item must be an itemClass instance, or the typed override fails with
        // ClassCastException.
        bindViewHolder((VH) holder, (T) item);
    }
}
