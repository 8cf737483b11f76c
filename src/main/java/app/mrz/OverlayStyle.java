/*
 * Mutable set of drawing settings for an overlay: stroke width, colors, handle size, and flags for
 * overlay, border and grid. The constructor fills in the defaults, and every field except
 * maskColor has a setter.
 */
package app.mrz;

import android.graphics.Color;

public final class OverlayStyle {
    private int strokeWidth;
    private int cornerColor;
    private int edgeColor;
    private int fillColor;
    private boolean showOverlay;
    private boolean showBorder;
    private boolean showGrid;
    /**
     * Defaults to black with alpha 189 of 255, about 74 percent opaque, and cannot be changed
     * after construction.
     */
    private int maskColor;
    private int handleSize;

    public final void setStrokeWidth(int width) {
        strokeWidth = width;
    }

    public final int getStrokeWidth() {
        return strokeWidth;
    }

    public final void setCornerColor(int color) {
        cornerColor = color;
    }

    public final int getCornerColor() {
        return cornerColor;
    }

    public final void setEdgeColor(int color) {
        edgeColor = color;
    }

    public final int getEdgeColor() {
        return edgeColor;
    }

    public final void setFillColor(int color) {
        fillColor = color;
    }

    public final int getFillColor() {
        return fillColor;
    }

    public final void setShowOverlay(boolean show) {
        showOverlay = show;
    }

    public final boolean isShowOverlay() {
        return showOverlay;
    }

    public final void setShowBorder(boolean show) {
        showBorder = show;
    }

    public final boolean isShowBorder() {
        return showBorder;
    }

    public final void setShowGrid(boolean show) {
        showGrid = show;
    }

    public final boolean isShowGrid() {
        return showGrid;
    }

    public final int getMaskColor() {
        return maskColor;
    }

    public final void setHandleSize(int size) {
        handleSize = size;
    }

    public final int getHandleSize() {
        return handleSize;
    }

    /**
     * Fields not set here keep Java defaults: strokeWidth is 0, and showBorder and showGrid are
     * false.
     */
    public OverlayStyle() {
        maskColor = Color.argb(189, 0, 0, 0);
        handleSize = 70;
        edgeColor = Color.BLUE;
        cornerColor = Color.RED;
        fillColor = -16711936;
        showOverlay = true;
    }
}
