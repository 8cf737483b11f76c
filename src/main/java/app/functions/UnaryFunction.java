package app.functions;

import kotlin.Function;

/**
 * Shared facade for unary functions of the form `(P1) -> R`.
 */
public interface UnaryFunction<P1, R> extends Function<R> {
    /**
     * Applies the function to its single argument and returns the result.
     */
    R invoke(P1 p1);
}
