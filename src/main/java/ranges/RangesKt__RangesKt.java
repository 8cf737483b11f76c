package ranges;

/** Base part of the RangesKt facade: the step check that step() uses. */
class RangesKt__RangesKt {

    public static void checkStepIsPositive(boolean isPositive, Number step) {
        if (!isPositive) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
    }
}
