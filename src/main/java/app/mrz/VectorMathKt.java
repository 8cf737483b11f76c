/*
 * Static helpers on double arrays used as 3D homogeneous vectors: cross and dot products, plus
 * in-place scaling and subtraction. The in-place versions overwrite their first argument.
 */
package app.mrz;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;

public final class VectorMathKt {
    public static final void scaleInPlace(double[] vector, double scalar) {
        Intrinsics.checkNotNullParameter(vector, "vector");
        int i = 0;

        for(int length = vector.length; i < length; ++i) {
            vector[i] *= scalar;
        }

    }

    /**
     * Returns the 3D cross product in a new array; only indexes 0 to 2 of each input are read, so
     * both need at least three entries.
     */
    public static final double[] cross(double[] v1, double[] v2) {
        Intrinsics.checkNotNullParameter(v1, "v1");
        Intrinsics.checkNotNullParameter(v2, "v2");
        double[] result = new double[3];
        result[0] = v1[1] * v2[2] - v2[1] * v1[2];
        result[1] = v1[2] * v2[0] - v2[2] * v1[0];
        result[2] = v1[0] * v2[1] - v2[0] * v1[1];
        return result;
    }

    /**
     * Sums over the length of v1, so v2 must be at least as long.
     */
    public static final double dot(double[] v1, double[] v2) {
        Intrinsics.checkNotNullParameter(v1, "v1");
        Intrinsics.checkNotNullParameter(v2, "v2");
        double result = 0.0D;
        Collection<Object> mapped = new ArrayList<>(v1.length);
        int index = 0;

        for (double ignored : v1) {
            result += v1[index] * v2[index];
            mapped.add(kotlin.Unit.INSTANCE);
            index++;
        }

        return result;
    }

    /**
     * Subtracts b from a element by element over a's length, changing a; b must be at least as
     * long.
     */
    public static final void subtractInPlace(double[] a, double[] b) {
        Intrinsics.checkNotNullParameter(a, "a");
        Intrinsics.checkNotNullParameter(b, "b");
        int index = 0;

        for (double ignored : a) {
            a[index] -= b[index];
            index++;
        }

    }
}
