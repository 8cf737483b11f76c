/*
 * Holds three offset and count pairs, a list of tagged entries and a reading state. Equality and
 * hashing run over all of these fields, so equal records match in comparisons and as hash keys.
 */
package app.passport;

import java.util.Collections;
import java.util.List;

public class RecordInfo {

    /**
     * Each entry reports a tag and a count.
     */
    public interface Entry {

        short getTag();

        int getCount();
    }
    private final long firstOffset;
    private final long secondOffset;
    private final long thirdOffset;
    private final int firstCount;
    private final int secondCount;
    private final int thirdCount;
    private List<Entry> entries;
    private final ReadingState header;

    public RecordInfo(long firstOffset, long secondOffset, long thirdOffset,
            int firstCount, int secondCount, int thirdCount,
            List<? extends Entry> entries, ReadingState header) {
        this.firstOffset = firstOffset;
        this.secondOffset = secondOffset;
        this.thirdOffset = thirdOffset;
        this.firstCount = firstCount;
        this.secondCount = secondCount;
        this.thirdCount = thirdCount;
        // An unmodifiable view over the caller's list, not a copy, so later changes to that list
        // show through; null stays null.
        this.entries = entries == null ? null : Collections.unmodifiableList(entries);
        this.header = header;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Requires the exact same class, so a subclass instance never equals a RecordInfo.
        if (getClass() != o.getClass()) {
            return false;
        }
        RecordInfo other = (RecordInfo) o;
        if (firstCount != other.firstCount) {
            return false;
        }
        if (thirdOffset != other.thirdOffset) {
            return false;
        }
        if (secondOffset != other.secondOffset) {
            return false;
        }
        if (firstOffset != other.firstOffset) {
            return false;
        }
        if (secondCount != other.secondCount) {
            return false;
        }
        if (thirdCount != other.thirdCount) {
            return false;
        }
        // The reading state is compared by reference rather than with equals; identical references
        // hash alike, so hashCode stays consistent.
        if (header != other.header) {
            return false;
        }
        // Uses List.equals element by element, so records match only when their entries are equal
        // in order.
        if (entries == null) {
            if (other.entries != null) {
                return false;
            }
        } else if (!entries.equals(other.entries)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields that equals compares, each step multiplying the running result by
        // 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + firstCount;
        // Each long is folded to an int by XORing its high and low halves; for example, offset
        // 0x100000002 gives 2 ^ 1 = 3.
        result = prime * result + (int) (thirdOffset ^ (thirdOffset >>> 32));
        result = prime * result + (int) (secondOffset ^ (secondOffset >>> 32));
        result = prime * result + (int) (firstOffset ^ (firstOffset >>> 32));
        result = prime * result + secondCount;
        result = prime * result + thirdCount;
        result = prime * result + ((header == null) ? 0 : header.hashCode());
        result = prime * result + ((entries == null) ? 0 : entries.hashCode());
        return result;
    }

    public int getFirstCount() {
        return firstCount;
    }

    public long getThirdOffset() {
        return thirdOffset;
    }

    public long getSecondOffset() {
        return secondOffset;
    }

    public long getFirstOffset() {
        return firstOffset;
    }

    public int getSecondCount() {
        return secondCount;
    }

    public int getThirdCount() {
        return thirdCount;
    }

    public ReadingState getHeader() {
        return header;
    }

    /**
     * @return the entries, or <code>null</code> if none were given
     */
    public List<Entry> getEntries() {
        return entries;
    }
}
