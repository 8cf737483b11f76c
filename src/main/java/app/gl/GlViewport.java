/*
 * Wraps a glViewport call as a GlOperation: the three offsets go to GlOperation's constructor, and
 * apply sets the OpenGL ES viewport from the stored bounds.
 */
package app.gl;

import android.opengl.GLES20;

import render.GlOperation;

public class GlViewport extends GlOperation {
    private ViewportBounds bounds;

    public GlViewport(int glOffsetX, int glOffsetY, int glOffsetZ, ViewportBounds viewportBounds) {
        super(glOffsetX, glOffsetY, glOffsetZ);
        this.bounds = viewportBounds;
    }

    @Override
    public void apply() {
        GLES20.glViewport(bounds.x, bounds.y, bounds.width, bounds.height);
    }
}
