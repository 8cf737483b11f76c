/*
 * Feeds a RecyclerView from a list of result items by handing each item to one delegate from a
 * fixed list. The delegate is chosen by exact match between the item's runtime class and the class
 * the delegate reports. The delegate's index in that list serves as the view type, so
 * getItemViewType, onCreateViewHolder and onBindViewHolder all depend on the same list and its
 * order. setData swaps the whole list and redraws every row.
 */
package com.pelmelin.core.resultpage;

import listener.FragmentHolder;

import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.recyclerview.widget.RecyclerView;

import app.resultpage.ui.DrivingLicenceCategoryAdapter;
import app.resultpage.ui.DrivingLicenceHeaderAdapter;
import app.resultpage.ui.ImageAdapter;
import app.resultpage.ui.LabelTextAdapter;
import app.resultpage.ui.MrzLabelTextAdapter;
import app.resultpage.ui.MrzTextAdapter;
import app.resultpage.ui.ResultItemDelegate;
import app.resultpage.ui.SectionHeaderAdapter;
import app.resultpage.ui.TextAdapter;

import com.pelmelin.core.fragments.BaseFragment;
import com.pelmelin.core.resultpage.model.ResultPageItem;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.collections.CollectionsKt;

@Keep
public final class ResultPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Position in this list is the view type number given to RecyclerView, so every lookup must
     * use this same list. An item whose class matches no entry here makes getAdapterIndex throw.
     */
    private List<? extends ResultItemDelegate<? extends ResultPageItem, ? extends RecyclerView.ViewHolder>> adapters;
    /**
     * Starts empty so getItemCount reports 0 until setData is called.
     */
    private List<? extends ResultPageItem> data;

    public ResultPageAdapter(BaseFragment baseFragment) {

        Intrinsics.checkNotNullParameter(baseFragment, "baseFragment");
        // Only the image delegate receives the fragment, wrapped in a FragmentHolder; the others
        // are built without arguments.
        adapters = CollectionsKt.listOf(
                new SectionHeaderAdapter(),
                new LabelTextAdapter(),
                new TextAdapter(),
                new ImageAdapter(new FragmentHolder(baseFragment)),
                new MrzLabelTextAdapter(),
                new MrzTextAdapter(),
                new DrivingLicenceHeaderAdapter(),
                new DrivingLicenceCategoryAdapter()
        );
        data = CollectionsKt.emptyList();
    }

    /**
     * Linear search where the first match wins, so an earlier delegate shadows a later one that
     * reports the same class. Classes must be exactly equal, so a subclass item does not match its
     * parent's delegate. Example: an item whose class matches the third delegate yields 2.
     */
    private final int getAdapterIndex(int position) {
        Class itemClass = data.get(position).getClass();
        Iterator<? extends ResultItemDelegate<? extends ResultPageItem, ? extends RecyclerView.ViewHolder>> it = adapters.iterator();
        boolean found = false;
        int index = 0;
        while (true) {
            if (!it.hasNext()) {
                // -1 marks "no delegate matched", which leads to the exception below.
                index = -1;
                break;
            }
            if (Intrinsics.areEqual(it.next().getItemClass(), itemClass)) {
                break;
            }
            index++;
        }
        if (index >= 0) {
            found = true;
        }
        if (found) {
            return index;
        }
        // Thrown while RecyclerView is laying out or binding, from getItemViewType or
        // onBindViewHolder.
        throw new IllegalStateException(("No adapter found for object of type: " + itemClass).toString());
    }

    public final void setData(List<? extends ResultPageItem> value) {
        Intrinsics.checkNotNullParameter(value, "value");
        // The caller's list is kept by reference, not copied.
        this.data = value;
        // Full refresh with no diffing, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public final List<ResultPageItem> getData() {
        return (List<ResultPageItem>) this.data;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.data.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        return getAdapterIndex(position);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        int adapterIndex = getAdapterIndex(position);
        // Raw type lets bind accept the wildcard-typed item; type agreement rests on the
        // getItemClass match made just above.
        ResultItemDelegate adapter = adapters.get(adapterIndex);

        adapter.bind(holder, this.data.get(position));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // viewType is the delegate index produced by getItemViewType, so it indexes straight into
        // the list.
        return adapters.get(viewType).createViewHolder(parent);
    }
}
