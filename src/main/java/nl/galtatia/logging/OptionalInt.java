package nl.galtatia.logging;

import java.util.Objects;

/**
 * Simple way of handling nullable values within the project.
 *
 * Instead of a list-containing-0-or-1-elements to represent no value, or null which has to be checked each time.
 */
public final class OptionalInt {

    /** Static reference to an empty OptionalInt. */
    private static final OptionalInt EMPTY = new OptionalInt();

    /** The value to store. */
    private final int value;

    /** Is the value present? */
    private final boolean present;

    /**
     * Private constructor, no argument.
     */
    private OptionalInt() {
        // Only used for the shared EMPTY instance; the 0 is ignored while present is false.
        this.value = 0;
        this.present = false;
    }

    /**
     * Private constructor, non-null argument.
     *
     * @param value The value to store.
     */
    private OptionalInt(final int value) {
        this.value = value;
        this.present = true;
    }

    /**
     * Get the empty OptionalInt.
     *
     * @return      An empty optional.
     */
    public static OptionalInt empty() {
        return EMPTY;
    }

    /**
     * Get a new optional holding the given value.
     *
     * @param value The value to store.
     * @return An optional allocated for the value.
     */
    public static OptionalInt of(final int value) {
        // Must be non-null
        Objects.requireNonNull(value);

        return new OptionalInt(value);
    }

    /**
     * Tests if there is a value present.
     *
     * @return true if there is a value present, otherwise false.
     */
    public boolean isPresent() {
        return present;
    }

    /**
     * Get the value.
     *
     * Returns null if not present.
     *
     * @return      The stored value
     */
    public Integer getValue() {
        // Returns null when empty, so unboxing the result into an int throws NullPointerException.
        if (isPresent()) {
            return value;
        }
        return null;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof OptionalInt)) {
            return false;
        }

        final OptionalInt that = (OptionalInt) other;
        if (!this.isPresent()) {
            return !that.isPresent();
        }
        if (!that.isPresent()) {
            return false;
        }
        // Compares the stored values only, so two separate of(5) instances are equal.
        return this.value == that.value;
    }

    @Override
    public int hashCode() {
        // Both empty and of(0) hash to 0, but they are not equal; this is allowed for hash codes.
        if (!isPresent()) {
            return 0;
        }

        return this.value;
    }

    @Override
    public String toString() {
        // Empty prints as "OptionalInt[]" and of(5) prints as "OptionalInt[5]".
        return String.format("OptionalInt[%s]", present ? value : "");
    }
}
