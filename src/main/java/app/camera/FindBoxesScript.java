/*
 * Drives two VizScript box kernels over a 16-bit image through two 8000-entry tables shared with
 * the script: one with four unsigned ints per entry and one with two. Each process call first
 * reinitialises both tables, then runs one of the two kernels and waits with finish. readCoords
 * and readBounds copy into arrays owned by this object and return those same arrays, so a later
 * read overwrites what an earlier caller holds.
 */
package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.Type;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public final class FindBoxesScript {

    public static final Companion Companion = new Companion(null);

    private static final int TABLE_SIZE = 8000;
    private static final int ENTRY_SIZE = 4;

    private final RenderScript renderScript;
    private final VizScript visualizer;

    private final Allocation coordsBuffer;
    /**
     * Flat mirrors of the device table: entry i occupies indices 4i to 4i+3.
     */
    private final int[] coordArray = new int[ENTRY_SIZE * TABLE_SIZE];
    private final int[] coordStaging = new int[ENTRY_SIZE * TABLE_SIZE];

    private final Allocation boundsBuffer;
    private final int[] boundsArray = new int[2 * TABLE_SIZE];
    private final int[] boundsStaging = new int[2 * TABLE_SIZE];

    public FindBoxesScript(RenderScript rs, VizScript viz) {
        this.renderScript = rs;
        this.visualizer = viz;
        coordsBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.U32_4(rs), TABLE_SIZE));
        boundsBuffer = Allocation.createTyped(rs, Type.createX(rs, Element.U32_2(rs), TABLE_SIZE));
        visualizer.setBufferX(coordsBuffer);
        visualizer.setBufferY(boundsBuffer);
    }

    private void fillCoords(int width, int height) {
        // Seeds every entry with the same four values, e.g. a 640x480 input gives 639, 0, 479, 0
        // for each entry.
        for (int idx : RangesKt.step(RangesKt.until(0, ENTRY_SIZE * TABLE_SIZE), ENTRY_SIZE)) {
            coordStaging[idx] = width - 1;
            coordStaging[idx + 1] = 0;
            coordStaging[idx + 2] = height - 1;
            coordStaging[idx + 3] = 0;
        }
        coordsBuffer.copyFrom(coordStaging);
        // boundsStaging is never written, so this uploads 8000 zero pairs on each call.
        boundsBuffer.copyFrom(boundsStaging);
    }

    public void release() {
        coordsBuffer.destroy();
        boundsBuffer.destroy();
    }

    public void process(Allocation inputEA, boolean useFourth) {
        fillCoords(inputEA.getType().getX(), inputEA.getType().getY());
        if (useFourth) {
            visualizer.processU16Fourth(inputEA);
        } else {
            visualizer.processU16Fifth(inputEA);
        }
        // Blocks until the queued kernel work is finished before process returns.
        renderScript.finish();
    }

    public int[] readBounds() {
        boundsBuffer.copyTo(boundsArray);
        return boundsArray;
    }

    public int[] readCoords() {
        coordsBuffer.copyTo(coordArray);
        return coordArray;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
