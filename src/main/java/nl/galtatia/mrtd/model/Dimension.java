package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Objects;

/**
 * A width and height in pixels. Dimensions order by width, then height, with an unset value first.
 */
public class Dimension implements Serializable, Comparable<Dimension> {

    private static final long serialVersionUID = 1L;

    private static final Comparator<Integer> NULLS_FIRST = Comparator.nullsFirst(Comparator.naturalOrder());

    private Integer width;
    private Integer height;

    public Dimension() {
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    @Override
    public int compareTo(Dimension other) {
        int result = NULLS_FIRST.compare(width, other.width);
        return result != 0 ? result : NULLS_FIRST.compare(height, other.height);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Dimension other = (Dimension) o;
        return Objects.equals(width, other.width) && Objects.equals(height, other.height);
    }

    @Override
    public int hashCode() {
        return Objects.hash(width, height);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
