package nl.galtatia.logging;

import java.util.Objects;

/**
 * Simple way of handling nullable values within the project.
 *
 * Instead of a list-containing-0-or-1-elements to represent no value, or null which has to be checked each time.
 */
public final class OptionalBoolean {

    /** A static reference to the true instance. */
    private static final OptionalBoolean TRUE = new OptionalBoolean(true);

    /** A static reference to the false instance. */
    private static final OptionalBoolean FALSE = new OptionalBoolean(false);

    /** A static reference to the empty instance. */
    private static final OptionalBoolean EMPTY = new OptionalBoolean();

    /** Is the value present? */
    private final boolean present;

    /** The value to store. */
    private final boolean value;

    /**
     * Private constructor, no argument.
     */
    private OptionalBoolean() {
        // Only used for the shared EMPTY instance; value is ignored while present is false.
        this.present = false;
        this.value = false;
    }

    /**
     * Private constructor, non-null argument.
     *
     * @param value The value to store.
     */
    private OptionalBoolean(final boolean value) {
        this.present = true;
        this.value = value;
    }

    /**
     * Get the empty OptionalBoolean.
     *
     * @return      An empty optional.
     */
    public static OptionalBoolean empty() {
        return EMPTY;
    }

    /**
     * Get an optional holding the given value.
     *
     * @param value The value to store.
     * @return The shared optional for the value.
     */
    public static OptionalBoolean of(final boolean value) {

        // The primitive is boxed before the check, so it never throws.
        Objects.requireNonNull(value);

        // Returns one of two shared instances, so no allocation takes place.
        if (value) {
            return TRUE;
        }

        return FALSE;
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
    public Boolean getValue() {
        // Returns null when empty, so unboxing the result into a boolean throws
        // NullPointerException.
        if (!present) {
            return null;
        }

        return value;
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }

        // Also rejects null, because instanceof is false for null.
        if (!(other instanceof OptionalBoolean)) {
            return false;
        }

        final OptionalBoolean that = (OptionalBoolean) other;
        if (!this.isPresent()) {
            return !that.isPresent();
        }
        if (!that.isPresent()) {
            return false;
        }
        return this.value == that.value;
    }

    @Override
    public int hashCode() {
        // Empty, false and true hash to 0, -1 and 1, so the three states never collide.
        if (!present) {
            return 0;
        } else if (!value) {
            return -1;
        }
        return 1;
    }

    @Override
    public String toString() {
        // An empty optional prints as "OptionalBoolean[]", while a true one prints as
        // "OptionalBoolean[true]".
        return String.format("OptionalBoolean[%s]", present ? Boolean.toString(value) : "");
    }
}
