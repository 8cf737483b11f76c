package nl.galtatia.ocr.engine.mrz;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

/**
 * The lines of a machine readable zone as read from an image, with per-character scores and the
 * images they were read from. Implemented by OCRResult and app.mrz.MachineReadableZoneData.
 */
@Keep
public interface MachineReadableZone {

    String[] getLines();

    int getLineCount();

    /**
     * @return The number of characters on each line.
     */
    int getLineWidth();

    /**
     * Crops the image of a block of characters, in character cells: column x, line y, width
     * characters wide and height lines high.
     */
    Bitmap getCrop(int x, int y, int width, int height);

    /**
     * @return One score per character per line, or null when the reader gives no scores.
     */
    float[][] getScores();

    Bitmap getMRZBitmap();

    Bitmap getVIZImage();
}
