package nl.galtatia.logging;

import java.util.NoSuchElementException;
import java.util.Objects;

/**
 * Simple way of handling nullable values within the project.
 *
 * Instead of a list-containing-0-or-1-elements to represent no value, or null which has to be checked each time.
 *
 * @param <T>   The type of the instance to store.
 */
public final class OptionalRef<T> {

    /** Static reference to an empty OptionalRef. */
    private static final OptionalRef<?> EMPTY = new OptionalRef<>();

    /** The value to store. */
    private final T value;

    /**
     * Private constructor, no argument.
     */
    private OptionalRef() {
        // Only used for the shared EMPTY instance; a null value is what marks an optional as
        // empty.
        this.value = null;
    }

    /**
     * Private constructor, non-null argument.
     *
     * @param value The value to store.
     */
    private OptionalRef(final T value) {
        this.value = value;
    }

    /**
     * Get a new empty OptionalRef.
     *
     * @param <T>   The type of the instance.
     * @return      An empty optional.
     */
    @SuppressWarnings("unchecked")
    public static <T> OptionalRef<T> empty() {
        // The unchecked cast is harmless because EMPTY holds no value of any type.
        return (OptionalRef<T>) EMPTY;
    }

    /**
     * Get a new optional holding a reference to the value.
     *
     * @param <T> The type of the value.
     * @param value The value to store, must be non-null.
     * @return An optional allocated for the value.
     */
    public static <T> OptionalRef<T> of(final T value) {
        // Must be non-null
        Objects.requireNonNull(value);

        // Each call allocates a new instance; Objects.requireNonNull above throws
        // NullPointerException for null.
        return new OptionalRef<>(value);
    }

    /**
     * Get a new optional holding a reference to the value.
     *
     * Does not fail if the input value is null.
     * @param <T> The type of the value.
     * @param value The value to store, may be null.
     * @return An optional allocated for the value.
     */
    @SuppressWarnings("unchecked")
    public static <T> OptionalRef<T> ofNullable(final T value) {
        // Null maps to the shared EMPTY, so a present optional never wraps null.
        if (value == null) {
            return (OptionalRef<T>) EMPTY;
        }
        return new OptionalRef<>(value);
    }

    /**
     * Tests if there is a value present.
     *
     * @return true if there is a value present, otherwise false.
     */
    public boolean isPresent() {
        return value != null;
    }

    /**
     * Get the value.
     *
     * @return      The stored value
     * @throws NoSuchElementException If not present.
     */
    public T get() {
        // Throws NoSuchElementException rather than returning null; use orElseNull to get null
        // instead.
        if (value == null) {
            throw new NoSuchElementException("Optional is empty");
        }

        return value;
    }

    /**
     * Return the value if present, or null if empty.
     *
     * @return The value, or null.
     */
    public T orElseNull() {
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

        if (other == null) {
            return false;
        }

        // An exact class check; the class is final, so no subclass can be compared.
        if (OptionalRef.class != other.getClass()) {
            return false;
        }

        final OptionalRef<?> that = (OptionalRef<?>) other;
        // Two empty optionals are equal whatever their type parameter.
        if (!this.isPresent()) {
            return !that.isPresent();
        }
        if (!that.isPresent()) {
            return false;
        }
        return this.get().equals(that.get());
    }

    @Override
    public int hashCode() {
        // Empty hashes to 0, so optionals that are equal also have equal hashes.
        if (!isPresent()) {
            return 0;
        }

        return this.get().hashCode();
    }

    @Override
    public String toString() {
        // An empty optional prints as "Optional[null]".
        return String.format("Optional[%s]", Objects.toString(value));
    }
}
