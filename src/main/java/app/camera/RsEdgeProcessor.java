/*
 * Runs an edge and voting pipeline in RenderScript over images of one fixed width and height. The
 * constructor allocates a float image, a byte mask, an 80-entry direction table and four
 * equal-length int buffers, then binds them into the shared VizScript along with the image centre
 * and radius limit. process sets the input, runs two kernels, zeroes the four buffers, runs the
 * voting kernel over the mask and copies the buffers into Java arrays. The getters return those
 * arrays, and each process call overwrites them.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class RsEdgeProcessor {

    public static final Companion Companion = new Companion(null);

    private static final int DEGREE_SLOTS = 80;
    private static final int HALF_DEGREE_SLOTS = 40;
    private static final int MAX_ANGLE = 20;
    private static final int MIN_ANGLE = -20;

    private final Allocation floatImage;
    private final Allocation maskImage;
    private final Allocation angleTable;

    private final Allocation countsAlloc;
    private final Allocation sumsAlloc;
    private final Allocation offsetsAlloc;
    private final Allocation indicesAlloc;

    private final Script.LaunchOptions fullLaunch;
    private final Script.LaunchOptions innerLaunch;

    private final int[] zeros;
    private final int[] cellCounts;
    private final int[] cellSums;
    private final int[] cellOffsets;
    private final int[] cellIndices;

    private final VizScript visualizer;

    public RsEdgeProcessor(RenderScript rs, VizScript viz, int width, int height) {
        this.visualizer = viz;
        innerLaunch = new Script.LaunchOptions();
        fullLaunch = new Script.LaunchOptions();
        // setX and setY take an exclusive end, so for width 640 fullLaunch covers x from 1 to 638,
        // skipping a one-pixel border, and innerLaunch covers 16 to 622, skipping sixteen pixels.
        fullLaunch.setX(1, width - 1);
        fullLaunch.setY(1, height - 1);
        innerLaunch.setX(16, width - 17);
        innerLaunch.setY(16, height - 17);

        floatImage = Allocation.createTyped(rs, Type.createXY(rs, Element.F32(rs), width, height));
        maskImage = Allocation.createTyped(rs, Type.createXY(rs, Element.U8(rs), width, height));

        // Build and upload the angle lookup table
        float[] angles = buildAngleTable();
        // Two floats per entry, so the 160 floats become 80 float2 values.
        angleTable = Allocation.createTyped(rs, Type.createX(rs, Element.F32_2(rs), angles.length / 2));
        angleTable.copyFrom(angles);

        // Half the image diagonal plus one, e.g. for 640x480 the square root of 320 squared plus
        // 240 squared is 400, giving 401.
        int rLimit = (int) Math.sqrt(Math.pow(width / 2.0, 2.0) + Math.pow(height / 2.0, 2.0)) + 1;

        Type.Builder typeBuilder = new Type.Builder(rs, Element.U32(rs));
        // All four buffers share this length, e.g. an rLimit of 401 gives 16040 ints each.
        int bufferSize = rLimit * HALF_DEGREE_SLOTS;
        typeBuilder = typeBuilder.setX(bufferSize);

        countsAlloc = Allocation.createTyped(rs, typeBuilder.create());
        sumsAlloc = Allocation.createTyped(rs, typeBuilder.create());
        offsetsAlloc = Allocation.createTyped(rs, typeBuilder.create());
        indicesAlloc = Allocation.createTyped(rs, typeBuilder.create());

        // Never written, so it stays all zero and is used only to clear the device buffers.
        zeros = new int[bufferSize];
        cellCounts = new int[bufferSize];
        cellSums = new int[bufferSize];
        cellOffsets = new int[bufferSize];
        cellIndices = new int[bufferSize];

        viz.setCenterX(width / 2);
        viz.setCenterY(height / 2);
        viz.setMaxRadius(rLimit);
        viz.setMaskImage(maskImage);
        viz.setFloatImage(floatImage);
        viz.setAngleTable(angleTable);
        viz.setIndicesBuffer(indicesAlloc);
        viz.setOffsetsBuffer(offsetsAlloc);
        viz.setCountsBuffer(countsAlloc);
        viz.setSumsBuffer(sumsAlloc);
    }

    /**
     * Each entry is a cosine and sine pair. The first 40 entries step in half degrees from -10 to
     * 9.5 degrees, and the next 40 repeat those angles turned by a quarter turn. For example,
     * entry 0 holds -10 degrees and entry 40 holds 80 degrees.
     */
    private float[] buildAngleTable() {
        float[] table = new float[DEGREE_SLOTS * 2];
        int idx = 0;
        for (int deg = MIN_ANGLE; deg < MAX_ANGLE; deg++) {
            double rad = (deg / 2.0f) * 0.017453292f;
            table[idx] = (float) Math.cos(rad);
            table[idx + 1] = (float) Math.sin(rad);
            idx += 2;
        }
        for (int deg = MIN_ANGLE; deg < MAX_ANGLE; deg++) {
            double rad = ((deg / 2.0f) * 0.017453292f) + (3.1415927f / 2.0f);
            table[idx] = (float) Math.cos(rad);
            table[idx + 1] = (float) Math.sin(rad);
            idx += 2;
        }
        return table;
    }

    private void runKernels() {
        // The float kernel runs over the inner region before the paired kernel, which takes both
        // floatImage and maskImage over the wider region.
        visualizer.processF32Plain(floatImage, innerLaunch);
        visualizer.processF32U8Pair(floatImage, maskImage, fullLaunch);
    }

    private void runVoting() {
        // All four buffers are zeroed before each vote, so the voting kernel starts from empty
        // buffers on every frame.
        offsetsAlloc.copyFrom(zeros);
        countsAlloc.copyFrom(zeros);
        sumsAlloc.copyFrom(zeros);
        indicesAlloc.copyFrom(zeros);

        visualizer.processU8Plain(maskImage, innerLaunch);

        // Copies into the preallocated arrays, which the getters return without copying.
        offsetsAlloc.copyTo(cellOffsets);
        countsAlloc.copyTo(cellCounts);
        sumsAlloc.copyTo(cellSums);
        indicesAlloc.copyTo(cellIndices);
    }

    public void process(Allocation input) {
        visualizer.setEdgeInput(input);
        runKernels();
        runVoting();
    }

    public void release() {
        floatImage.destroy();
        maskImage.destroy();
        angleTable.destroy();
        countsAlloc.destroy();
        sumsAlloc.destroy();
        offsetsAlloc.destroy();
        indicesAlloc.destroy();
    }

    public int[] getCellIndices() {
        return cellIndices;
    }

    public int[] getCellOffsets() {
        return cellOffsets;
    }

    public int[] getCellCounts() {
        return cellCounts;
    }

    public int[] getCellSums() {
        return cellSums;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
