/*
 * Drawable that stacks a list of child drawables, painting them in insertion order on the same
 * bounds and passing alpha and colour filter to each one. Size and alpha queries are answered by
 * the first child. The child list lives in a shared constant state, so drawables built through
 * getConstantState().newDrawable() use the same list until mutate gives an instance its own copied
 * state.
 */
package com.pelmelin.core.components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

import androidx.annotation.Keep;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Keep
public final class CompositeDrawable extends Drawable {
    private DrawableState state;
    private boolean mutated;

    private static final class DrawableState extends Drawable.ConstantState {
        /**
         * Shared by every CompositeDrawable created from this state, so a child added through one
         * of them shows in all.
         */
        private final List<Drawable> drawables;

        public DrawableState() {
            this.drawables = new ArrayList<>();
        }

        // Clones a drawable through its constant state, keeping layout direction, bounds and level
        private final Drawable copyDrawable(Drawable drawable) {
            Drawable.ConstantState constantState = drawable.getConstantState();
            if (constantState == null) {
                // Without a constant state the child cannot be cloned, so the same instance ends
                // up in both lists.
                return drawable;
            }
            Drawable newDrawable = constantState.newDrawable();
            DrawableCompat.setLayoutDirection(newDrawable, DrawableCompat.getLayoutDirection(drawable));
            newDrawable.setBounds(drawable.getBounds());
            newDrawable.setLevel(drawable.getLevel());
            return newDrawable;
        }

        public final List<Drawable> getDrawables() {
            return this.drawables;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            // The new instance shares this state and its list.
            return new CompositeDrawable(this);
        }

        public DrawableState(DrawableState drawableState) {
            this();
            for (Drawable drawable : drawableState.drawables) {
                this.drawables.add(copyDrawable(drawable));
            }
        }
    }

    public CompositeDrawable() {
        this.state = new DrawableState();
    }

    private final Drawable getFirstDrawable() {
        return (Drawable) CollectionsKt.firstOrNull(this.state.getDrawables());
    }

    public final void addDrawable(Drawable drawable) {
        // Null is ignored. A child added after setBounds keeps its own bounds until the next
        // setBounds call.
        if (drawable != null) {
            this.state.getDrawables().add(drawable);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (Drawable drawable : this.state.getDrawables()) {
            drawable.draw(canvas);
        }
    }

    @Override
    public int getAlpha() {
        Drawable firstDrawable = getFirstDrawable();
        if (firstDrawable != null) {
            return DrawableCompat.getAlpha(firstDrawable);
        }
        // Returns 255, fully opaque, when there are no children. The intrinsic sizes likewise fall
        // back to -1, meaning no intrinsic size.
        return 255;
    }

    @Override
    public Drawable.ConstantState getConstantState() {
        return this.state;
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable firstDrawable = getFirstDrawable();
        if (firstDrawable != null) {
            return firstDrawable.getIntrinsicHeight();
        }
        return -1;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable firstDrawable = getFirstDrawable();
        if (firstDrawable != null) {
            return firstDrawable.getIntrinsicWidth();
        }
        return -1;
    }

    @Override
    public int getOpacity() {
        // 0 is PixelFormat.UNKNOWN.
        return 0;
    }

    @Override
    public Drawable mutate() {
        // Runs once per instance. The shared state is swapped for a copy whose cloned children are
        // then mutated too, which detaches this drawable from the list the others hold.
        if (!this.mutated && super.mutate() == this) {
            this.state = new DrawableState(this.state);
            for (Drawable drawable : this.state.getDrawables()) {
                drawable.mutate();
            }
            this.mutated = true;
        }
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable drawable : this.state.getDrawables()) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Every child is stretched to exactly these bounds, so the children lie on top of each
        // other.
        super.setBounds(left, top, right, bottom);
        for (Drawable drawable : this.state.getDrawables()) {
            drawable.setBounds(left, top, right, bottom);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable drawable : this.state.getDrawables()) {
            drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Used by DrawableState.newDrawable to wrap an existing state without copying it.
     */
    private CompositeDrawable(DrawableState drawableState) {
        this.state = drawableState;
    }

    public CompositeDrawable(DrawableState drawableState, DefaultConstructorMarker marker) {
        this(drawableState);
    }
}
