package app.functions;

import kotlin.Function;

/**
 * Shared facade for binary functions of the form `(P1, P2) -> R`.
 */
public interface BinaryFunction<P1, P2, R> extends Function<R> {
    /**
     * Applies the function to its two arguments and returns the result.
     */
    R invoke(P1 p1, P2 p2);
}
