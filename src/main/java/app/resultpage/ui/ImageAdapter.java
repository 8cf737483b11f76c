/*
 * Shows a bitmap from a ResultPageImage in the result list and reports taps back through a
 * FragmentHolder. The delegate stores the listener and passes it to every holder it creates. Each
 * bind loads the bitmap, sizes the view from the item's width and height dimension ids through
 * resolveSize, and sets an optional content description. It also sets the accessibility delegate
 * and the transition name, then installs a click listener. A tap calls onImageClick with the image
 * view and the item from the latest bind.
 */
package app.resultpage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelmelin.core.resultpage.model.ResultPageImage;

import databinding.ImageBinding;

import kotlin.jvm.internal.Intrinsics;

import listener.FragmentHolder;

import app.resources.ids.Dimens;

public final class ImageAdapter extends ResultItemDelegate<ResultPageImage, ImageAdapter.ImageViewHolder> {

    /**
     * Shared by every holder this delegate creates; all image taps arrive here.
     */
    private final FragmentHolder clickListener;

    public ImageAdapter(FragmentHolder clickListener) {
        super(ResultPageImage.class);
        Intrinsics.checkNotNullParameter(clickListener, "clickListener");
        this.clickListener = clickListener;
    }

    @Override
    public ImageViewHolder createViewHolder(ViewGroup parent) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        ImageBinding binding = ImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(LayoutInflater.f….context), parent, false)");
        return new ImageViewHolder(binding, this.clickListener);
    }

    @Override
    public void bindViewHolder(ImageViewHolder holder, ResultPageImage item) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(item, "item");
        holder.bind(item);
    }

    public static final class ImageViewHolder extends RecyclerView.ViewHolder {

        private final ImageBinding binding;
        private final FragmentHolder clickListener;

        public ImageViewHolder(ImageBinding binding, FragmentHolder clickListener2) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(clickListener2, "clickListener");
            this.binding = binding;
            this.clickListener = clickListener2;
        }

        // 0 means wrap_content; a size equal to the match_parent marker dimension means match_parent.
        private final int resolveSize(Context context, int sizeResId) {
            // Resource id 0 means no size was configured and gives WRAP_CONTENT (-2).
            if (sizeResId == 0) {
                return -2;
            }
            int result = context.getResources().getDimensionPixelSize(sizeResId);
            // A positive pixel size is used as is; for example a dimension resolving to 120 px
            // gives a width or height of 120.
            if (result > 0) {
                return result;
            }
            // For a non-positive size, a value equal to the Dimens.matchParent dimension yields
            // MATCH_PARENT (-1); any other value falls back to WRAP_CONTENT.
            return result == context.getResources().getDimensionPixelSize(Dimens.matchParent) ? -1 : -2;
        }

        public final void bind(ResultPageImage item) {
            Intrinsics.checkNotNullParameter(item, "item");
            ImageView ivImage = this.binding.ivImage;
            ImageView imageView = ivImage;
            imageView.setImageBitmap(item.getBitmap());
            View view = this.binding.ivImage;
            // root and both layoutParams locals are the same object, because view and imageView
            // are both binding.ivImage.
            ViewGroup.LayoutParams root = view.getLayoutParams();
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            Context context = imageView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            layoutParams.width = resolveSize(context, item.getWidthResId());
            ViewGroup.LayoutParams layoutParams2 = imageView.getLayoutParams();
            Context context2 = imageView.getContext();
            Intrinsics.checkNotNullExpressionValue(context2, "context");
            layoutParams2.height = resolveSize(context2, item.getHeightResId());
            // Setting the already-modified params back makes the view request a new layout with
            // the new width and height.
            view.setLayoutParams(root);
            // A content description is set only when a string resource id is given; 0 means none.
            if (item.getContentDescriptionResId() != 0) {
                imageView.setContentDescription(imageView.getContext().getString(item.getContentDescriptionResId()));
            }
            // A new delegate is created per bind and replaces any earlier one on the reused view.
            imageView.setAccessibilityDelegate(new ImageAccessibilityDelegate(imageView));
            imageView.setTransitionName(item.getTransitionName());
            // The lambda captures this bind's item; a rebind installs a new listener, so a tap
            // reports the item currently shown.
            imageView.setOnClickListener(v -> onImageClicked(this, item, v));
        }

        private static final void onImageClicked(ImageViewHolder holder, ResultPageImage item, View v) {
            Intrinsics.checkNotNullParameter(holder, "this$0");
            Intrinsics.checkNotNullParameter(item, "$item");
            FragmentHolder fragmentHolder = holder.clickListener;
            ImageView imageView = holder.binding.ivImage;
            Intrinsics.checkNotNullExpressionValue(imageView, "binding.ivImage");
            // The view itself is handed over, carrying the transition name set in bind.
            fragmentHolder.onImageClick(imageView, item);
        }
    }
}
