/*
 * Holds range helpers: re-stepping a progression, half-open and descending ranges, min and max,
 * and clamping a value into bounds.
 */
package ranges;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.IntProgression;

class RangesKt___RangesKt extends RangesKt__RangesKt {
    public static IntProgression step(IntProgression receiver, int step) {
        Intrinsics.checkNotNullParameter(receiver, "<this>");
        checkStepIsPositive(step > 0, step);
        // The new step takes the receiver's direction, so a descending progression gets -step.
        return IntProgression.Companion.fromClosedRange(receiver.getFirst(), receiver.getLast(), receiver.getStep() > 0 ? step : -step);
    }

    public static IntRange until(final int receiver, final int to) {
        // When to is Integer.MIN_VALUE, to - 1 would overflow to MAX_VALUE, so the empty range is
        // returned instead. For example, until(0, 3) gives 0..2.
        return to <= Integer.MIN_VALUE ? IntRange.Companion.getEmpty() : new IntRange(receiver, to - 1);
    }

    public static int maxOf(int a, int b) {
        return a >= b ? a : b;
    }

    public static long maxOf(long a2, long b2) {
        return a2 >= b2 ? a2 : b2;
    }

    public static int minOf(int a, int b) {
        return a <= b ? a : b;
    }

    public static long minOf(long a2, long b2) {
        return a2 <= b2 ? a2 : b2;
    }

    public static int coerceIn(final int value, final int minimumValue, final int maximumValue) {
        if (minimumValue > maximumValue) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + maximumValue + " is less than minimum " + minimumValue + ".");
        }
        // For example, coerceIn(15, 0, 10) returns 10 and coerceIn(-3, 0, 10) returns 0.
        return (value < minimumValue) ? minimumValue : ((value > maximumValue) ? maximumValue : value);
    }

    public static IntProgression downTo(int receiver, int to) {
        // Counts down by one, so downTo(5, 1) yields 5, 4, 3, 2, 1.
        return IntProgression.Companion.fromClosedRange(receiver, to, -1);
    }
}
