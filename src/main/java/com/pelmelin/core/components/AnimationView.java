/*
 * Layout that shows a title, a text, and either a static image or one InstructionView, and replays
 * the instruction a set number of times. startAnimation resets the play counter and registers this
 * view as the instruction's completion listener. Each completion comes back to onCompletion, which
 * either starts the instruction again or reports the end to the single Listener. stopAnimation
 * unregisters before it cancels, so the cancel does not count as a play.
 */
package com.pelmelin.core.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

import com.pelmelin.core.animations.InstructionView;
import com.pelmelin.core.viewmodels.AnimationViewData;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.resources.ids.Dimens;
import resources.ViewIds;

import databinding.AnimationViewBinding;

@Keep
public final class AnimationView extends RelativeLayout implements InstructionView.OnCompletionListener {
    private final AnimationViewBinding binding;
    private InstructionView<? extends AnimationViewData> instructionView;
    private Listener listener;
    /**
     * Counts the plays finished since the last startAnimation, which resets it.
     */
    private int animationPlayCount;
    /**
     * Defaults to 0, which finishes after the first play, just as 1 does.
     */
    private int maxAnimationPlayCount;

    @Keep
    public interface Listener {
        void onAnimationFinished();
    }

    public AnimationView(Context context) {
        this(context, (AttributeSet) null, 0, 6, (DefaultConstructorMarker) null);
    }

    public AnimationView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0, 4, (DefaultConstructorMarker) null);
    }

    public AnimationView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        AnimationViewBinding inflate = AnimationViewBinding.inflate(LayoutInflater.from(context), this);
        this.binding = inflate;
    }

    // Default-argument constructor: bit 2 drops the attribute set, bit 4 the style attribute
    public AnimationView(Context context, AttributeSet attributeSet, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attributeSet, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    @Override
    public void onCompletion() {
        int playCount = this.animationPlayCount + 1;
        this.animationPlayCount = playCount;
        int maxPlayCount = this.maxAnimationPlayCount;
        // A negative maximum keeps replaying the animation
        if (playCount >= maxPlayCount && maxPlayCount >= 0) {
            Listener listener = this.listener;
            if (listener != null) {
                listener.onAnimationFinished();
                return;
            }
            return;
        }
        InstructionView<? extends AnimationViewData> instructionView = this.instructionView;
        if (instructionView != null) {
            instructionView.start();
        }
    }

    public final void setImageId(int resId) {
        this.binding.ivAnimation.setImageResource(resId);
        ImageView imageView = this.binding.ivAnimation;
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Only one instruction view is attached at a time, and the static image stays hidden while one
     * is in use.
     */
    public final void setInstructionView(InstructionView<? extends AnimationViewData> instructionView) {
        InstructionView<? extends AnimationViewData> currentView = this.instructionView;
        if (currentView != null) {
            removeView(currentView);
        }
        ImageView imageView = this.binding.ivAnimation;
        imageView.setVisibility(View.GONE);
        this.instructionView = instructionView;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and rule 3 is BELOW. Together they place
        // the view under the anchor view with equal top and bottom margins.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        layoutParams.addRule(3, ViewIds.INSTRUCTION_ANCHOR);
        int dimensionPixelSize = getResources().getDimensionPixelSize(Dimens.INSTRUCTION_VIEW);
        layoutParams.setMargins(0, dimensionPixelSize, 0, dimensionPixelSize);
        instructionView.setLayoutParams(layoutParams);
        addView(instructionView);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void setPlayCount(int maxAnimationPlayCount) {
        this.maxAnimationPlayCount = maxAnimationPlayCount;
    }

    public final void setText(int resId) {
        // Resource id 0 clears the text instead of being looked up.
        if (resId != 0) {
            this.binding.tvText.setText(resId);
        } else {
            this.binding.tvText.setText((CharSequence) null);
        }
    }

    public final void setTitle(int resId) {
        this.binding.tvTitle.setText(resId);
    }

    public final void startAnimation() {
        InstructionView<? extends AnimationViewData> instructionView = this.instructionView;
        if (instructionView != null) {
            this.animationPlayCount = 0;
            // The listener is attached only here, so an instruction set through setInstructionView
            // reports no completions until this is called.
            instructionView.setOnCompletionListener(this);
            instructionView.start();
        }
    }

    public final void stopAnimation() {
        InstructionView<? extends AnimationViewData> instructionView = this.instructionView;
        if (instructionView != null) {
            // The listener is cleared first because cancelling the set also fires onAnimationEnd.
            // That call would otherwise count a play and then restart or finish.
            instructionView.setOnCompletionListener((InstructionView.OnCompletionListener) null);
            instructionView.stop();
        }
    }
}
