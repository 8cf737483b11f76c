/*
 * Runs a block-grid kernel over an image within a document quadrilateral and reads back a pair of
 * counts. The constructor allocates a float grid with one cell per 16x16 pixel block, a two-int
 * result buffer and a four-entry float2 buffer, and binds them into the shared VizScript with the
 * image size. process uploads the quadrilateral, runs the kernel into the grid and then the reset
 * kernel. readStats copies out the two ints. release destroys the three allocations, after which
 * the instance can no longer be used.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import kotlin.jvm.internal.DefaultConstructorMarker;

import app.mrz.Quadrilateral;

public final class BlockStatsProcessor {

    public static final Companion Companion = new Companion(null);

    private static final int BLOCK_SIZE = 16;

    private final Allocation blockGrid;
    private final Allocation resultBuffer;
    private final Allocation statsBuffer;
    private final VizScript visualizer;

    public static final class BlockStats {
        private final boolean flagged;
        private final float ratio;

        /**
         * ratio is strong divided by total as floats; flagged is taken as given from the caller.
         */
        public BlockStats(int strong, int total, boolean flagged) {
            this.flagged = flagged;
            this.ratio = ((float) strong) / ((float) total);
        }

        public float getRatio() {
            return ratio;
        }

        public boolean isFlagged() {
            return flagged;
        }
    }

    public BlockStatsProcessor(RenderScript rs, VizScript viz, int width, int height) {
        this.visualizer = viz;
        // Integer division drops partial blocks at the right and bottom edges, e.g. a width of
        // 1000 gives 62 columns.
        int gridWidth = width / BLOCK_SIZE;
        int gridHeight = height / BLOCK_SIZE;
        blockGrid = Allocation.createTyped(rs, Type.createXY(rs, Element.F32(rs), gridWidth, gridHeight));
        resultBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.I32(rs), 2));
        // Four float2 entries that receive the quadrilateral at the start of each process call.
        statsBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.F32_2(rs), 4));
        visualizer.setCornerBuffer(statsBuffer);
        visualizer.setBlockSize(BLOCK_SIZE);
        visualizer.setBlockGrid(blockGrid);
        visualizer.setBlockCounts(resultBuffer);
        visualizer.setImageWidth(width);
        visualizer.setImageHeight(height);
    }

    public void release() {
        blockGrid.destroy();
        resultBuffer.destroy();
        statsBuffer.destroy();
    }

    public void process(Allocation input, Quadrilateral documentInside) {
        documentInside.copyToAllocation(statsBuffer);
        visualizer.setBlockInput(input);
        visualizer.processF32Default(blockGrid);
        visualizer.runReset();
    }

    public BlockStats readStats() {
        int[] stats = new int[2];
        resultBuffer.copyTo(stats);
        // The first count decides the flag, e.g. counts (20, 80) give flagged true with ratio
        // 0.25, while (19, 80) give false.
        return new BlockStats(stats[0], stats[1], stats[0] >= 20);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
