package app.functions;

import kotlin.Function;

/**
 * Shared facade for ternary functions of the form `(P1, P2, P3) -> R`.
 */
public interface TernaryFunction<P1, P2, P3, R> extends Function<R> {
}
