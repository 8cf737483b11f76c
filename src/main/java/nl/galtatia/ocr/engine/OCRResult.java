/*
 * Holds the text read from a machine-readable zone as equal-width lines, with optional
 * per-character confidence scores, per-character boxes and two images. The constructor checks the
 * shape of the grid and works out averageScore and isScoreHigh once, and the MachineReadableZone
 * methods then read those fields. getCrop maps a block of rows and columns to a pixel region
 * through positionedCharacters, which it indexes row by row with getLineWidth entries per row. The
 * bitmaps are transient, so they are left out of the serialized form, and their getters hand out
 * mutable copies.
 */
package nl.galtatia.ocr.engine;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public final class OCRResult implements MachineReadableZone, Serializable {
    /**
     * isScoreHigh compares against the literal 0.75f, so changing this constant does not change
     * that check.
     */
    public static final float DEFAULT_MIN_HIGH_SCORE = 0.75f;
    private final float averageScore;
    private final transient Bitmap binaryBitmap;
    private final boolean isScoreHigh;
    private final String[] lines;
    private final List<PositionedCharacter> positionedCharacters;
    private final float[][] scores;
    private final transient Bitmap vizImage;

    /**
     * Joins the lines with newlines and adds none at the end, e.g. {"AB","CD"} gives "AB\nCD".
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(lines[i]);
        }
        return sb.toString();
    }

    public float getAverageScore() {
        return this.averageScore;
    }

    @Deprecated
    public boolean isScoreHigh() {
        return this.isScoreHigh;
    }

    /**
     * lines must be non-empty and all of one length. scores may be null, but if given it needs one
     * row per line, each as long as a line; otherwise IllegalArgumentException is thrown. With
     * scores null the result counts as fully confident: average 1.0 and isScoreHigh true.
     */
    public OCRResult(String[] lines2, float[][] scores2, List<PositionedCharacter> positions, Bitmap binYImage, Bitmap vizImage2) {

        if(lines2.length == 0) {
            throw new IllegalArgumentException("lines and scores may not be empty!");
        } else if(scores2 == null || lines2.length == scores2.length) {

            int l = lines2[0].length();

            for (int i = 0; i < lines2.length; i++) {
                if (lines2[i].length() != l || (scores2 != null && scores2[i].length != l)) {
                    throw new IllegalArgumentException("All strings in lines and arrays in scores must have the same length!");
                }
            }

            this.lines = lines2;
            this.scores = scores2;
            if (scores2 != null) {
                this.isScoreHigh = isScoreHigh(scores2);
                this.averageScore = getAverageScore(scores2);
            } else {
                this.isScoreHigh = true;
                this.averageScore = 1.0f;
            }
            this.positionedCharacters = positions;
            this.binaryBitmap = binYImage;
            this.vizImage = vizImage2;

        } else {
            throw new IllegalArgumentException("lines and scores may not have different lengths!");
        }
    }

    @Deprecated
    private boolean isScoreHigh(float[][] scores2) {
        for(float[] lineScore: scores2) {
            for(float score: lineScore) {
                if (score < 0.75f) {
                    return false;
                }
            }
        }
        return true;
    }

    @Deprecated
    private float getAverageScore(float[][] scores2) {
        int n = 0;
        float total = 0;
        for(float[] lineScore : scores2) {
            for (float score : lineScore) {
                total += score;
                n++;
            }
        }
        return total / (float) n;
    }

    @Override
    public int getLineCount() {
        return this.lines.length;
    }

    @Override
    public int getLineWidth() {
        // Row 0 stands for all rows, since the constructor makes every line the same length.
        return this.lines[0].length();
    }

    @Override
    public String[] getLines() {
        // Returns the stored array itself, so changes made by a caller show up in this object.
        return this.lines;
    }

    @Override
    @Deprecated
    public float[][] getScores() {
        return this.scores;
    }

    /**
     * Returns a mutable copy, so callers cannot alter the stored image; returns null when no image
     * was given.
     */
    public Bitmap getBinaryBitmap() {
        Bitmap bitmap = this.binaryBitmap;
        if (bitmap != null) {
            return bitmap.copy(bitmap.getConfig(), true);
        }
        return null;
    }

    @Override
    public Bitmap getCrop(int l1, int t1, int r1, int b1) {

        if (this.binaryBitmap != null && this.positionedCharacters != null) {

            int line_nchars = this.getLineWidth();
            int r2 = l1 + r1;
            int b2 = t1 + b1;
            // One past the last index read. With a line width of 44 and l1 0, t1 1, r1 10, b1 1:
            // r2 is 10, b2 is 2 and array_size is 44*1+10 = 54. So index 53 is the last one
            // touched, and the list needs at least 54 entries.
            int array_size = line_nchars*(b2 - 1) + r2;
            if(this.positionedCharacters.isEmpty()) {
                throw new IllegalArgumentException("Empty character list");
            }
            if(array_size > this.positionedCharacters.size()) {
                throw new IllegalArgumentException("Out of bounds of the bitmap");
            }

            // Smallest corner over all non-null characters; the box coordinates are taken relative
            // to it when cutting from binaryBitmap.
            int x0min, y0min;
            x0min = y0min = Integer.MAX_VALUE;

            for(PositionedCharacter pchar: this.positionedCharacters) {
                if(pchar == null)
                    continue;
                if(pchar.getX0() < x0min)
                    x0min = pchar.getX0();
                if(pchar.getY0() < y0min)
                    y0min = pchar.getY0();
            }

            if(x0min == Integer.MAX_VALUE)
                throw new IllegalStateException ("Positioned character list only contains null objects");

            int x0, y0, x1, y1;
            x0 = y0 = Integer.MAX_VALUE;
            x1 = y1 = 0;

            // Union of the boxes of the chosen characters, skipping null slots.
            for(int i = t1; i < b2; i++) {
                for (int j = l1; j < r2; j++) {
                    PositionedCharacter pchar = this.positionedCharacters.get((i * line_nchars) + j);
                    if(pchar != null) {
                        x0 = Math.min(x0, pchar.getX0());
                        y0 = Math.min(y0, pchar.getY0());
                        x1 = Math.max(x1, pchar.getX1());
                        y1 = Math.max(y1, pchar.getY1());
                    }
                }
            }
            // If every chosen slot was null, a blank 1x1 ARGB_8888 bitmap is returned instead of a
            // crop.
            if(x0 == Integer.MAX_VALUE) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            } else {
                // Subtracting x0min and y0min turns box coordinates into positions inside
                // binaryBitmap. For example, a union spanning x 120..300 with x0min 100 crops 180
                // pixels wide starting at x=20.
                return Bitmap.createBitmap(this.binaryBitmap, x0-x0min, y0-y0min, x1-x0, y1-y0);
            }
        }
        return null;
    }

    @Override
    public Bitmap getMRZBitmap() {
        // Same independent copy as getBinaryBitmap.
        return getBinaryBitmap();
    }

    @Override
    public Bitmap getVIZImage() {
        Bitmap bitmap = this.vizImage;
        if (bitmap != null) {
            return bitmap.copy(bitmap.getConfig(), true);
        }
        return null;
    }

    /**
     * Returns the stored list itself, laid out row by row with getLineWidth entries per row as
     * getCrop reads it.
     */
    public List<PositionedCharacter> getPositionedCharacters() {
        return this.positionedCharacters;
    }
}
