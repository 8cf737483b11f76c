/*
 * Abstract vertical layout that plays an instruction animation on an inner canvas, with optional
 * top and bottom tip texts, for one kind of AnimationViewData. initAnimation clears the canvas and
 * hides both tips, after which addAnimatableObject fills it again. Animators must be added to the
 * protected instruction set, because start plays nothing while that set is empty. start resets
 * every AnimatableObject child and plays the set. The view listens to its own set and forwards the
 * set's end to the single OnCompletionListener, and stop cancels the set.
 */
package com.pelmelin.core.animations;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.view.ViewGroupKt;

import com.pelmelin.core.configuration.UIResources;
import com.pelmelin.core.viewmodels.AnimationViewData;

import java.util.Collection;
import java.util.Iterator;

import kotlin.jvm.internal.DefaultConstructorMarker;

import databinding.InstructionViewBinding;

@Keep
public abstract class InstructionView<T extends AnimationViewData> extends LinearLayout implements Animator.AnimatorListener {
    private final InstructionViewBinding binding;
    private OnCompletionListener onCompletionListener;
    /**
     * Created once per view and reused for every play, including replays.
     */
    protected final AnimatorSet instruction;

    public InstructionView(Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public InstructionView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public InstructionView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        AnimatorSet animatorSet = new AnimatorSet();
        // The view listens to its own set so that onAnimationEnd can report completion.
        animatorSet.addListener(this);
        this.instruction = animatorSet;
        // Inflates the layout with this view as parent. The binding supplies the canvas and the
        // two tip TextViews.
        InstructionViewBinding inflate = InstructionViewBinding.inflate(LayoutInflater.from(context), this);
        this.binding = inflate;
        // 1 is LinearLayout.VERTICAL.
        setOrientation(1);
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 the style attribute
    public InstructionView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    public final void addAnimatableObject(AnimatableObject animatableObject) {
        // Each object gets a newly generated view id and starts GONE.
        animatableObject.setId(View.generateViewId());
        animatableObject.setVisibility(View.GONE);
        this.binding.instructionCanvas.addView(animatableObject);
    }

    public void initAnimation(T animationViewData) {
        UIResources uiResources = animationViewData.getUiResources();
        // The canvas is cleared first, so objects from an earlier initialisation must be added
        // again afterwards. Both tips are recoloured from the data's UI resources and stay hidden
        // until setTopTip or setBottomTip shows them.
        this.binding.instructionCanvas.removeAllViews();
        TextView textView = this.binding.tvTopTip;
        textView.setTextColor(uiResources.get(textView.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
        textView.setVisibility(View.GONE);
        TextView textView2 = this.binding.tvBottomTip;
        textView2.setTextColor(uiResources.get(textView2.getContext(), UIResources.ReadIDColor.TEXT_COLOR));
        textView2.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // AnimatorSet.cancel also ends the set, so this runs after stop as well as after a normal
        // finish.
        OnCompletionListener listener = this.onCompletionListener;
        if (listener != null) {
            listener.onCompletion();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    protected final void setBottomTip(int resId) {
        // Sets the text from a string resource and makes the tip visible; initAnimation hides it
        // again.
        this.binding.tvBottomTip.setText(resId);
        TextView textView = this.binding.tvBottomTip;
        textView.setVisibility(View.VISIBLE);
    }

    public final void setOnCompletionListener(OnCompletionListener onCompletionListener) {
        // Only one listener is kept, and passing null stops completion reports.
        this.onCompletionListener = onCompletionListener;
    }

    protected final void setTopTip(int resId) {
        this.binding.tvTopTip.setText(resId);
        TextView textView = this.binding.tvTopTip;
        textView.setVisibility(View.VISIBLE);
    }

    public void start() {
        Context context = getContext();
        if (context != null) {
            // Calls reset on every AnimatableObject child before each play, including replays
            // started from the completion listener.
            for (Iterator<View> iterator = ViewGroupKt.getChildren(this.binding.instructionCanvas).iterator(); iterator.hasNext(); ) {
                View view = iterator.next();
                if (view instanceof AnimatableObject) {
                    ((AnimatableObject) view).reset();
                }
            }
            // Play only when the system animator scale is unset (-1) or above zero
            float animatorScale = Settings.Global.getFloat(context.getContentResolver(), "animator_duration_scale", -1.0f);
            // For example, a scale of 0.5 plays the set, while 0, the value set when animations
            // are turned off, skips it. When the set is skipped or empty no end callback arrives,
            // so the completion listener is not called.
            if (animatorScale == -1.0f || animatorScale > 0.0f) {
                Collection childAnimations = this.instruction.getChildAnimations();
                if (!childAnimations.isEmpty()) {
                    this.instruction.start();
                }
            }
        }
    }

    public final void stop() {
        this.instruction.cancel();
    }

    @Keep
    public interface OnCompletionListener {
        void onCompletion();
    }
}
