/*
 * Renders the heading row shown with driving-licence categories. The delegate is tied to
 * ResultPageDrivingLicenceHeader, inflates the header layout without attaching it, and forwards
 * each item to its holder. The holder's bind sets no text at all. It only applies the item's
 * configured text color to the category, issuance and expiry heading views.
 */
package app.resultpage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceHeader;

import databinding.DrivingLicenceHeaderBinding;

import kotlin.jvm.internal.Intrinsics;

public final class DrivingLicenceHeaderAdapter extends ResultItemDelegate<ResultPageDrivingLicenceHeader, DrivingLicenceHeaderAdapter.DrivingLicenceHeaderViewHolder> {

    public DrivingLicenceHeaderAdapter() {
        super(ResultPageDrivingLicenceHeader.class);
    }

    @Override
    public DrivingLicenceHeaderViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        // As with the other delegates, attachToRoot is false and the RecyclerView attaches the
        // inflated header itself.
        DrivingLicenceHeaderBinding binding = DrivingLicenceHeaderBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new DrivingLicenceHeaderViewHolder(binding);
    }

    @Override
    public void bindViewHolder(DrivingLicenceHeaderViewHolder holder, ResultPageDrivingLicenceHeader item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class DrivingLicenceHeaderViewHolder extends RecyclerView.ViewHolder {

        private final DrivingLicenceHeaderBinding binding;

        public DrivingLicenceHeaderViewHolder(DrivingLicenceHeaderBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageDrivingLicenceHeader item) {
            Intrinsics.checkNotNullParameter(item, "item");
            // Only the item's UI resources are read here; bind never changes the heading texts,
            // only their color.
            int textColor = item.getUiResources().get(this.binding.getRoot().getContext(), UIResources.ReadIDColor.TEXT_COLOR);
            this.binding.tvCategory.setTextColor(textColor);
            this.binding.tvDateOfIssuance.setTextColor(textColor);
            this.binding.tvDateOfExpiry.setTextColor(textColor);
        }
    }
}
