/*
 * Renders one driving-licence category row in the result list. The delegate registers
 * ResultPageDrivingLicenceCategory as its item type, inflates the row layout for each new holder,
 * and hands every bound item to the holder. The holder's bind copies the category icon, the name
 * and the issuance and expiry dates into the views. It then paints all three text views with one
 * color resolved from the item's UI resources.
 */
package app.resultpage.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.resultpage.model.ResultPageDrivingLicenceCategory;

import databinding.DrivingLicenceCategoryBinding;

import kotlin.jvm.internal.Intrinsics;

public final class DrivingLicenceCategoryAdapter extends ResultItemDelegate<ResultPageDrivingLicenceCategory, DrivingLicenceCategoryAdapter.DrivingLicenceCategoryViewHolder> {

    public DrivingLicenceCategoryAdapter() {
        // The class passed up is the model type that getItemClass reports for this delegate, and
        // the only type bindViewHolder accepts.
        super(ResultPageDrivingLicenceCategory.class);
    }

    @Override
    public DrivingLicenceCategoryViewHolder createViewHolder(ViewGroup parent) {
        // Kotlin runtime null checks: a null argument throws NullPointerException naming the
        // parameter instead of failing later inside inflation.
        Intrinsics.checkNotNullParameter(parent, "parent");
        // attachToRoot is false, so the parent only supplies layout params during inflation and
        // attaching the row is left to the RecyclerView.
        DrivingLicenceCategoryBinding binding = DrivingLicenceCategoryBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new DrivingLicenceCategoryViewHolder(binding);
    }

    @Override
    public void bindViewHolder(DrivingLicenceCategoryViewHolder holder, ResultPageDrivingLicenceCategory item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class DrivingLicenceCategoryViewHolder extends RecyclerView.ViewHolder {

        private final DrivingLicenceCategoryBinding binding;

        public DrivingLicenceCategoryViewHolder(DrivingLicenceCategoryBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(ResultPageDrivingLicenceCategory item) {
            Intrinsics.checkNotNullParameter(item, "item");
            this.binding.ivCategory.setImageResource(item.getImageResId());
            this.binding.tvName.setText(item.getName());
            this.binding.tvDateOfIssuance.setText(item.getDateOfIssuance());
            this.binding.tvDateOfExpiry.setText(item.getDateOfExpiry());
            // The color is resolved once against the row's context and reused for the name and
            // both date views; the category icon is never tinted.
            int textColor = item.getUiResources().get(this.binding.getRoot().getContext(), UIResources.ReadIDColor.TEXT_COLOR);
            this.binding.tvName.setTextColor(textColor);
            this.binding.tvDateOfIssuance.setTextColor(textColor);
            this.binding.tvDateOfExpiry.setTextColor(textColor);
        }
    }
}
