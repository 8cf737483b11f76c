/*
 * Derives one uniform scale and a pivot, as fractions of the view, for showing a camera preview,
 * from the sensor active area and the preview size. fitPreview computes both and stores them in
 * fields read back through the getters. Because the pivot setters are public, callers can replace
 * its result. The view dimensions are read from ViewSize on each call.
 */
package app.camera2;

import android.graphics.Rect;
import android.util.Size;

import display.ViewSize;

public class PreviewScaler {
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float pivotX = 0.5f;
    private float pivotY = 0.5f;

    private void setScale(float scale) {
        scaleX = scale;
        scaleY = scale;
    }

    public void fitPreview(Rect sensorInfoActiveArraySize, Size previewSize) {
        int picHeight = previewSize.getHeight();
        // Scale is preview height over active-area height, e.g. 1080 / 3000 = 0.36.
        float aspectPic = (float) picHeight / (float) sensorInfoActiveArraySize.height();
        setScale(aspectPic);
        float previewAspect = (float) previewSize.getWidth() / previewSize.getHeight();
        float viewAspect = (float) getViewWidth() / getViewHeight();
        // The pivots follow the preview edges that the active area touches
        float newPivotX = 0.0f;
        float newPivotY = 0.5f;
        // A view narrower than the preview leaves bands above and below the fitted preview, so the
        // vertical pivot is moved in by the band size. Otherwise the bands are at the sides and
        // the horizontal pivot is moved instead.
        if (viewAspect < previewAspect) {
            if (sensorInfoActiveArraySize.left != 0) {
                if (sensorInfoActiveArraySize.right == previewSize.getWidth()) {
                    newPivotX = 1.0f;
                } else {
                    newPivotX = 0.5f;
                }
            }
            // Band fraction per side, e.g. view 1080x2400 and preview 1920x1080: 1080*1080/1920 =
            // 607.5, so (2400 - 607.5) / 4800 ≈ 0.373.
            float margin = (getViewHeight() - previewSize.getHeight() * 1.0f * getViewWidth() / previewSize.getWidth()) / (getViewHeight() * 2.0f);
            if (sensorInfoActiveArraySize.top == 0) {
                newPivotY = 1.0f - margin;
            } else if (sensorInfoActiveArraySize.bottom == previewSize.getHeight()) {
                newPivotY = margin;
            }
        } else {
            if (sensorInfoActiveArraySize.top == 0) {
                newPivotY = 1.0f;
            } else if (sensorInfoActiveArraySize.bottom == previewSize.getHeight()) {
                newPivotY = 0.0f;
            } else {
                newPivotY = 0.5f;
            }
            // The same band fraction, taken across the width when the preview is fitted to the
            // view height.
            float margin = (getViewWidth() - previewSize.getWidth() * 1.0f * getViewHeight() / previewSize.getHeight()) / (getViewWidth() * 2.0f);
            if (sensorInfoActiveArraySize.left == 0) {
                newPivotX = margin;
            } else if (sensorInfoActiveArraySize.right == previewSize.getWidth()) {
                newPivotX = 1.0f - margin;
            } else {
                newPivotX = 0.5f;
            }
        }
        setPivotY(newPivotY);
        setPivotX(newPivotX);
    }

    private int getViewHeight() {
        return ViewSize.getHeight();
    }

    private int getViewWidth() {
        return ViewSize.getWidth();
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotX() {
        return pivotX;
    }

    public float getScaleX() {
        return scaleX;
    }
}
