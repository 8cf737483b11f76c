/*
 * Holds one recognised character with its box, the box centre rotated by the text angle, and a
 * line tolerance. The rotated centre drives ordering: compareTo sorts into reading order, line by
 * line and then left to right, and sameLineAs tests line membership with the same lineSlack.
 * equals and hashCode use only boxId, so two instances with the same boxId count as the same in
 * sets and maps whatever their coordinates. The visited flag is mutable state that callers set and
 * read.
 */
package nl.galtatia.ocr.engine;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public final class PositionedCharacter implements Comparable<PositionedCharacter>, Serializable {
    final char character;
    /**
     * Centre after rotation into the text's frame, not the raw box centre; x0, x1, y0 and y1 keep
     * the raw box.
     */
    final int x, y; // center coordinates
    final int w;
    private final int h;
    boolean member;
    private final float conf;
    final int boxId;
    private boolean visited;

    private final int x0, x1, y0, y1;

    private final float lineSlack;

    @Override
    public boolean equals(Object o) {

        if(o == null) {
            return false;
        } else {
            return (o instanceof PositionedCharacter && ((((PositionedCharacter) o).boxId == this.boxId)));
        }
    }

    /**
     * A line is the band of ±lineSlack around this.y, using this object's lineSlack only. Within a
     * band the smaller x comes first, and equal x falls back to y.
     */
    @Override
    public int compareTo(PositionedCharacter other) {

        if(other.y > this.y + this.lineSlack) {
            return -1;
        } else if(other.y < this.y - this.lineSlack) {
            return 1;
        } else {
            if(this.x - other.x == 0) {
                return this.y - other.y;
            }
        }

        return this.x - other.x;
    }

    PositionedCharacter(byte charIn, int x0, int y0, int x1, int y1, int angleDegrees, float conf, int boxId, float lineSlack) {
        // Bytes that are not positive, meaning zero and values above 127 when read unsigned,
        // become '?'.
        this.character = charIn > 0 ? Character.toChars(charIn)[0] : '?';

        double angleRadians = Math.toRadians(-angleDegrees);
        // Box centre rounded half up, e.g. x0 3 and x1 8 give 5.5 + 0.5, which truncates to 6.
        double cx = (int) ((x1 + x0) / 2.0 + 0.5);
        double cy = (int) ((y1 + y0) / 2.0 + 0.5);

        // Rotates the centre by -angleDegrees about the origin; with an angle of 0, x and y equal
        // the rounded centre.
        this.x = (int) (cx * Math.cos(angleRadians) - cy * Math.sin(angleRadians) + 0.5);
        this.y = (int) (cx * Math.sin(angleRadians) + cy * Math.cos(angleRadians) + 0.5);
        this.w = x1 - x0;
        this.h = y1 - y0;
        this.conf = conf;
        this.boxId = boxId;

        this.x0 = x0; this.x1 = x1;
        this.y0 = y0; this.y1 = y1;

        this.lineSlack = lineSlack;
    }

    /**
     * Builds a point with a given centre, character '?', confidence 0 and boxId 0, so all
     * instances built this way are equal to each other.
     */
    PositionedCharacter(int x, int y, int x0, int y0, int x1, int y1, float lineSlack) {
        this.x = x;
        this.y = y;
        this.w = x1 - x0;
        this.h = y1 - y0;
        this.conf = 0f;
        this.boxId = 0;

        this.x0 = x0; this.x1 = x1;
        this.y0 = y0; this.y1 = y1;
        this.character = '?';
        this.lineSlack = lineSlack;
    }

    public int getX0() {
        return this.x0;
    }

    public int getX1() {
        return this.x1;
    }

    public int getY0() {
        return this.y0;
    }

    public int getY1() {
        return this.y1;
    }

    @Override
    public int hashCode() {
        return this.boxId;
    }

    public boolean isVisited() {
        return this.visited;
    }

    /**
     * Strict bounds: a y difference of exactly lineSlack counts as a different line.
     */
    boolean sameLineAs(PositionedCharacter other) {
        return other.y < this.y + this.lineSlack && other.y > this.y - this.lineSlack;
    }

    public void setVisited(boolean visited)  {
        this.visited = visited;
    }

    @Override
    public String toString() {
        return this.character + " (" + this.x + "," + this.y + ")";
    }
}
