package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Comparator;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * A width and height. Ordered by width, then height (null first), so arrays of sizes can be
 * sorted for stable output.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class DimensionLog implements Comparable<DimensionLog>, Serializable {

    private static final long serialVersionUID = 1L;

    private static final Comparator<DimensionLog> ORDER = Comparator
            .comparing(DimensionLog::getWidth, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()))
            .thenComparing(DimensionLog::getHeight, Comparator.nullsFirst(Comparator.<Integer>naturalOrder()));

    public static DimensionLog of(Integer width, Integer height) {
        return new DimensionLog(width, height);
    }

    private Integer width;
    private Integer height;

    @Override
    public int compareTo(DimensionLog other) {
        return ORDER.compare(this, other);
    }
}
