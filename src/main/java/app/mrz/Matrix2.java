/*
 * Dense row-major matrix of doubles, used mostly as 3x3 homogeneous transforms for 2D points.
 * scale, translate and rotate180Around each right-multiply this by a new matrix, so the newest
 * step acts on a point first. multiply, transpose and inverse allocate fresh results. wrap and
 * getData share the backing array, so a write through either one changes the matrix.
 */
package app.mrz;

import android.graphics.PointF;
import android.renderscript.Matrix3f;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Matrix2 {
    private final int rows;
    private final int cols;
    /**
     * Flat storage where element (row, col) sits at row * cols + col; the constructor does not
     * check that the length equals rows * cols.
     */
    private final double[] data;

    public static final MatrixFactory factory = new MatrixFactory(null);
    /**
     * Negates x and y and keeps w, which turns a point 180 degrees about the origin.
     */
    private static final Matrix2 ROTATE_180 = new Matrix2(
        3,
            3,
            new double[] {
                (double)(-1), (double)0, (double)0,
                (double)0, (double)(-1), (double)0,
                (double)0, (double)0, (double)1
            }, null);

    /**
     * Works on a copy without row exchanges, so it returns null whenever the current diagonal
     * entry is exactly zero, for example at the first step for [[0, 1], [1, 0]]; it assumes a
     * square matrix.
     */
    public final Matrix2 inverse() {
        // create identity matrix of the same size as this as the right hand side of the
        // system of equation. The solution to this system of equations is inverse of this
        // using Gauss-Jordan elimination.

        // Copy the data so that we do not change this matrix instance
        double[] lhs = Arrays.copyOf(data, data.length);
        // Starts as the identity and receives the same row operations as lhs, so it holds the
        // inverse once lhs has been reduced to the identity.
        double[] rhs = new double[rows * cols];

        // Set the rhs as identity matrix
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < rows; col++) {
                rhs[index(row, col)] = row == col ? (double)1 : (double)0;
            }
        }

        // Apply Gaussian elemination to solve the system of equations
        for (int index = 0; index < rows; index++) {
            if (lhs[index(index, index)] == (double)0) {
                return null; // Zero pivot; rows are not swapped
            }

            double a = (double)1 / lhs[index(index, index)];

            for (int col = 0; col < rows; col++) {
                lhs[index(index, col)] *= a;
                rhs[index(index, col)] *= a;
            }

            // Clears the pivot column in every other row, both above and below, which leaves lhs
            // as the identity rather than upper triangular.
            for (int row = 0; row < rows; row++) {
                if (index != row) {
                    double a1 = lhs[index(row, index)];

                    for (int col = 0; col < rows; col++) {
                        lhs[index(row, col)] -= lhs[index(index, col)] * a1;
                        rhs[index(row, col)] -= rhs[index(index, col)] * a1;
                    }
                }
            }
        }
        return factory.wrap(rows, cols, rhs);
    }

    public final Matrix2 transpose() {
        // The result has the swapped shape, cols by rows.
        Matrix2 out = new MatrixFactory().create(cols, rows);

        for (int row = 0; row < rows; row++)
            for (int col = 0; col < cols; col++) out.setAt(col, row, getAt(row, col));

        return out;
    }

    /**
     * Returns this times diag(k, k, 1), which scales x and y about the origin before this
     * transform applies; scale(2) maps (3, 4) to (6, 8).
     */
    public final Matrix2 scale(double k) {
        return multiply(new Matrix2(
            3,
            3,
            new double[] {
                k, (double)0, (double)0,
                (double)0, k, (double)0,
                (double)0, (double)0, (double)1
            }, null));
    }

    /**
     * Returns this * T(p) * R * T(-p): a point is shifted so that p is the origin, turned 180
     * degrees, then shifted back; with p = (5, 5), the point (6, 5) goes to (4, 5).
     */
    public final Matrix2 rotate180Around(PointF point) {
        Intrinsics.checkNotNullParameter(point, "point");
        double negX = -point.x;
        double negY = -point.y;
        return this.translate((double)point.x, (double)point.y)
            .multiply(ROTATE_180).translate(negX, negY);
    }

    /**
     * Returns this times a translation by (dx, dy), so the shift applies to a point before this
     * transform does.
     */
    public final Matrix2 translate(double dx, double dy) {
        return multiply(new Matrix2(
                3,
                3,
                new double[] {
                        1, (double)0, dx,
                        (double)0, 1, dy,
                        (double)0, (double)0, (double)1
                }, null));
    }

    private final void setAt(int row, int col, double value) {
        checkBounds(row, col);
        data[index(row, col)] = value;
    }

    private final double getAt(int row, int col) {
        checkBounds(row, col);
        return data[index(row, col)];
    }

    /**
     * Throws IndexOutOfBoundsException when the flat index of (row, col) runs past the end of
     * data.
     */
    private final void checkBounds(int row, int col) {
        if (index(row, col) >= data.length) {
            throw new IndexOutOfBoundsException("Tried to get an out of bounds index");
        }
    }

    private final int index(int row, int col) {
        return row * cols + col;
    }

    private Matrix2(int rows, int cols, double[] data) {
        this.rows = rows;
        this.cols = cols;
        this.data = data;
    }

    /**
     * Reads by flat index with no shape check; an index outside data throws
     * ArrayIndexOutOfBoundsException.
     */
    public final double get(int row, int col) {
        return this.data[index(row, col)];
    }

    /**
     * Row-by-column product: this must be m by n and rhs n by p, and the result is a new m by p
     * matrix; for example, 3x3 times a 3x1 point column gives a 3x1 column.
     */
    public final Matrix2 multiply(Matrix2 rhs) {
        Intrinsics.checkNotNullParameter(rhs, "rhs");
        boolean sizesMatch = this.cols == rhs.rows;
        if (!sizesMatch) {
            String message = "Matrices of these sizes cannot be multiplied";
            throw new IllegalArgumentException(message.toString());
        } else {
            double[] result = new double[this.rows * rhs.cols];

            for (int currentRow = 0; currentRow < this.rows; ++currentRow) {

                for (int currentCol = 0; currentCol < rhs.cols; ++currentCol) {
                    double value = (double)0;

                    for (int spot = 0; spot < rhs.rows; ++spot) {
                        double a = this.get(currentRow, spot);
                        double b = rhs.get(spot, currentCol);

                        value += a * b;
                    }

                    // rhs.cols is the result's column count, so this is the row-major slot of
                    // (currentRow, currentCol).
                    result[rhs.cols * currentRow + currentCol] = value;
                }
            }

            return new Matrix2(this.rows, rhs.cols, result, null);
        }
    }

    /**
     * Returns the backing array itself rather than a copy.
     */
    public final double[] getData() {
        return this.data;
    }

    /**
     * Copies value into the given row; value must hold exactly cols elements.
     */
    public final void setRow(int row, double[] value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.checkBounds(row, 0);
        boolean lengthMatches = value.length == this.cols;
        if (!lengthMatches) {
            String message = "Incorrect number of elements for row";
            throw new IllegalArgumentException(message.toString());
        } else {
            System.arraycopy(value, 0, this.data, row * this.cols, value.length);
        }
    }

    /**
     * Element (r, c) of this is passed as set(c, r, ...), so the values go in transposed relative
     * to the argument order; the matrix needs at least 3 rows and 3 columns.
     */
    public final Matrix3f toMatrix3f() {
        Matrix3f matrix = new Matrix3f();
        matrix.set(0, 0, (float)this.get(0, 0));
        matrix.set(0, 1, (float)this.get(1, 0));
        matrix.set(0, 2, (float)this.get(2, 0));
        matrix.set(1, 0, (float)this.get(0, 1));
        matrix.set(1, 1, (float)this.get(1, 1));
        matrix.set(1, 2, (float)this.get(2, 1));
        matrix.set(2, 0, (float)this.get(0, 2));
        matrix.set(2, 1, (float)this.get(1, 2));
        matrix.set(2, 2, (float)this.get(2, 2));
        return matrix;
    }

    public Matrix2(int rows, int cols, double[] data, DefaultConstructorMarker marker) {
        this(rows, cols, data);
    }

    /**
     * Builds Matrix2 instances; the shared instance is Matrix2.factory.
     */
    public static final class MatrixFactory {
        public final Matrix2 create(int rows, int cols) {
            return new Matrix2(rows, cols, new double[rows * cols], null);
        }

        /**
         * Wraps data without copying, so later writes to the array show up in the matrix; the
         * length is not checked against rows * cols.
         */
        public final Matrix2 wrap(int rows, int cols, double[] data) {
            Intrinsics.checkNotNullParameter(data, "data");
            return new Matrix2(rows, cols, data, null);
        }

        /**
         * Reads each inner array as a column: values[j][i] becomes element (i, j), so values[0] =
         * {1, 2, 3} fills the first column with 1, 2, 3.
         */
        public final Matrix2 fromArray2D(double[][] values) {
            Intrinsics.checkNotNullParameter(values, "values");
            boolean isThreeByThree = values.length == 3 && values[0].length == 3 && values[1].length == 3 && values[2].length == 3;
            if (!isThreeByThree) {
                String message = "values should be 3x3 long";
                throw new IllegalArgumentException(message.toString());
            } else {
                double[] data = new double[9];
                data[0] = values[0][0];
                data[1] = values[1][0];
                data[2] = values[2][0];
                data[3] = values[0][1];
                data[4] = values[1][1];
                data[5] = values[2][1];
                data[6] = values[0][2];
                data[7] = values[1][2];
                data[8] = values[2][2];
                return new Matrix2(3, 3, data, null);
            }
        }

        /**
         * Copies the three values into a new 1x3 row matrix.
         */
        public final Matrix2 fromRow(double[] values) {
            Intrinsics.checkNotNullParameter(values, "values");
            boolean lengthMatches = values.length == 3;
            if (!lengthMatches) {
                String message = "values should be 3 long";
                throw new IllegalArgumentException(message.toString());
            } else {
                double[] data = Arrays.copyOf(values, 3);
                Intrinsics.checkNotNullExpressionValue(data, "copyOf(this, newSize)");
                return new Matrix2(1, 3, data, null);
            }
        }

        /**
         * Copies the three values into a new 3x1 column matrix.
         */
        public final Matrix2 fromColumn(double[] values) {
            Intrinsics.checkNotNullParameter(values, "values");
            boolean lengthMatches = values.length == 3;
            if (!lengthMatches) {
                String message = "values should be 3 long";
                throw new IllegalArgumentException(message.toString());
            } else {
                double[] data = Arrays.copyOf(values, 3);
                Intrinsics.checkNotNullExpressionValue(data, "copyOf(this, newSize)");
                return new Matrix2(3, 1, data, null);
            }
        }

        private MatrixFactory() {
        }

        public MatrixFactory(DefaultConstructorMarker marker) {
            this();
        }
    }
}
