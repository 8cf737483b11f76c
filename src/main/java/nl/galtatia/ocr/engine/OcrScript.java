/*
 * Wraps a compiled RenderScript module named "ocr", loaded from 32- and 64-bit bitcode, so Java
 * code can drive its kernels. Each setter writes a value into a script global by numeric slot with
 * setVar or bindAllocation, then keeps the same value in a Java field. The forEach methods check
 * the allocation's element type against an Element built in the constructor, then launch a kernel
 * by its index. The remaining no-argument methods call script functions by invoke index, which is
 * a numbering separate from both the global slots and the kernel indices.
 */
package nl.galtatia.ocr.engine;

import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptC;

public class OcrScript extends ScriptC {
	private Allocation inputBuffer;
	private Allocation maskBuffer;
	private Allocation lookupTable;
	private Allocation outputBuffer;
	private Allocation histogram;
	private Allocation edgeMap;
	private Allocation weights;
	private Allocation scratch;
	private Allocation thresholdMap;
	private int rowStride;
	private Allocation counts;
	private Allocation gradients;
	private Allocation labels;
	private Allocation tiles;
	private int tileSize;
	private Allocation colors;
	private Allocation masks;
	private int width;
	private int height;
	private int depth;
	private int pass;
	private int radius;
	private int offsetX;
	private int offsetY;
	private int sigma;
	private int kernelSize;
	private int padding;
	private int blockSize;
	private int shift;
	private int gain;
	private int bias;
	private int levels;
	private int minValue;
	private int maxValue;
	private Allocation sourceLeft;
	private Allocation sourceRight;
	private Allocation sourceMid;
	/**
	 * Compared against input allocations in forEachI32 and forEachI32Copy, so a mismatched buffer
	 * fails in Java before any launch.
	 */
	private Element intElement;
	private long counterA;
	private Element uintElement;
	private long counterB;
	private int mode;
	private Element allocationElement;
	private long counterC;
	private float scale;
	private Element floatElement;
	private int index;
	private Element byteElement;
	private Element byte4Element;

	/**
	 * Both bitcode arrays are passed and the RenderScript runtime picks the one that matches the
	 * process's pointer width. The Elements are created once here so each forEach check reuses
	 * them instead of building new ones per launch.
	 */
	public OcrScript(RenderScript rs) {
		super(rs, "ocr", OcrBitcode.getBitCode32(), OcrBitcode.getBitCode64());
		this.intElement = Element.I32(rs);
		this.counterA = 0L;
		this.uintElement = Element.U32(rs);
		this.counterB = 0L;
		this.mode = 0;
		this.allocationElement = Element.ALLOCATION(rs);
		this.counterC = 0L;
		this.scale = 0.0f;
		this.floatElement = Element.F32(rs);
		this.index = 0;
		this.byteElement = Element.U8(rs);
		this.byte4Element = Element.U8_4(rs);
	}

	/**
	 * The script global in slot 11 is written before the field, so if setVar throws, the Java copy
	 * keeps its previous value. The other synchronized setters follow the same order with their
	 * own slots.
	 */
	public synchronized void setGain(int gain) {
		setVar(11, gain);
		this.gain = gain;
	}

	public synchronized void setInputBuffer(Allocation inputBuffer) {
		setVar(24, inputBuffer);
		this.inputBuffer = inputBuffer;
	}

	/**
	 * An element mismatch throws RSRuntimeException before launching. Kernel 2 takes this
	 * allocation as input only, with no output or user data, and a null subregion covers the whole
	 * allocation.
	 */
	public void forEachI32(Allocation inputBuffer, LaunchOptions subregion) {
		if (!inputBuffer.getType().getElement().isCompatible(this.intElement)) {
			throw new RSRuntimeException("Type mismatch with I32!");
		}
		forEach(2, inputBuffer, null, null, subregion);
	}

	public synchronized void setLevels(int levels) {
		setVar(13, levels);
		this.levels = levels;
	}

	public synchronized void setSourceMid(Allocation sourceMid) {
		setVar(23, sourceMid);
		this.sourceMid = sourceMid;
	}

	/**
	 * Kernel 5 runs with no input and writes its results into the given U32 allocation.
	 */
	public void forEachU32(Allocation outputBuffer, LaunchOptions subregion) {
		if (!outputBuffer.getType().getElement().isCompatible(this.uintElement)) {
			throw new RSRuntimeException("Type mismatch with U32!");
		}
		forEach(5, (Allocation) null, outputBuffer, null, subregion);
	}

	public synchronized void setKernelSize(int kernelSize) {
		setVar(7, kernelSize);
		this.kernelSize = kernelSize;
	}

	public synchronized void setOutputBuffer(Allocation outputBuffer) {
		setVar(27, outputBuffer);
		this.outputBuffer = outputBuffer;
	}

	public synchronized void setBlockSize(int blockSize) {
		setVar(9, blockSize);
		this.blockSize = blockSize;
	}

	public synchronized void setColors(Allocation colors) {
		setVar(47, colors);
		this.colors = colors;
	}

	public synchronized void setHeight(int height) {
		setVar(54, height);
		this.height = height;
	}

	public synchronized void setHistogram(Allocation histogram) {
		setVar(28, histogram);
		this.histogram = histogram;
	}

	public synchronized void setShift(int shift) {
		setVar(10, shift);
		this.shift = shift;
	}

	public synchronized void setMasks(Allocation masks) {
		setVar(48, masks);
		this.masks = masks;
	}

	public synchronized void setBias(int bias) {
		setVar(12, bias);
		this.bias = bias;
	}

	public synchronized void setCounts(Allocation counts) {
		setVar(42, counts);
		this.counts = counts;
	}

	public synchronized void setSigma(int sigma) {
		setVar(6, sigma);
		this.sigma = sigma;
	}

	public synchronized void setEdgeMap(Allocation edgeMap) {
		setVar(29, edgeMap);
		this.edgeMap = edgeMap;
	}

	public synchronized void setPadding(int padding) {
		setVar(8, padding);
		this.padding = padding;
	}

	public synchronized void setSourceLeft(Allocation sourceLeft) {
		setVar(21, sourceLeft);
		this.sourceLeft = sourceLeft;
	}

	/**
	 * Width, height and depth occupy slots 53, 54 and 55, apart from the other int globals in
	 * slots 0 to 17.
	 */
	public synchronized void setWidth(int width) {
		setVar(53, width);
		this.width = width;
	}

	public synchronized void setGradients(Allocation gradients) {
		setVar(43, gradients);
		this.gradients = gradients;
	}

	public synchronized void setTileSize(int tileSize) {
		setVar(46, tileSize);
		this.tileSize = tileSize;
	}

	public synchronized void setMinValue(int minValue) {
		setVar(16, minValue);
		this.minValue = minValue;
	}

	public synchronized void setThresholdMap(Allocation thresholdMap) {
		setVar(32, thresholdMap);
		this.thresholdMap = thresholdMap;
	}

	/**
	 * The four coordinates are packed as consecutive 32-bit ints, x0, y0, x1, y1, which fills the
	 * 16-byte FieldPacker exactly. They are passed as the arguments of script function 15 rather
	 * than stored as a global, so no Java field records them.
	 */
	public void setRegion(int x0, int y0, int x1, int y1) {
		FieldPacker region = new FieldPacker(16);
		region.addI32(x0);
		region.addI32(y0);
		region.addI32(x1);
		region.addI32(y1);
		invoke(15, region);
	}

	public synchronized void setRowStride(int rowStride) {
		setVar(41, rowStride);
		this.rowStride = rowStride;
	}

	/**
	 * Unlike the other setters, this one binds the allocation to slot 26 with bindAllocation and
	 * is not synchronized. Passing null unbinds the slot.
	 */
	public void setLookupTable(Allocation lookupTable) {
		this.lookupTable = lookupTable;
		if (lookupTable == null) {
			bindAllocation(null, 26);
		} else {
			bindAllocation(lookupTable, 26);
		}
	}

	public synchronized void setWeights(Allocation weights) {
		setVar(30, weights);
		this.weights = weights;
	}

	/**
	 * Kernel 1 reads the U8 allocation as input; a subregion limits the launch to part of it.
	 */
	public void forEachU8(Allocation maskBuffer, LaunchOptions subregion) {
		if (!maskBuffer.getType().getElement().isCompatible(this.byteElement)) {
			throw new RSRuntimeException("Type mismatch with U8!");
		}
		forEach(1, maskBuffer, null, null, subregion);
	}

	public synchronized void setPass(int pass) {
		setVar(0, pass);
		this.pass = pass;
	}

	public synchronized void setScratch(Allocation scratch) {
		setVar(31, scratch);
		this.scratch = scratch;
	}

	public synchronized void setMaxValue(int maxValue) {
		setVar(17, maxValue);
		this.maxValue = maxValue;
	}

	public synchronized void setLabels(Allocation labels) {
		setVar(44, labels);
		this.labels = labels;
	}

	/**
	 * Binds to slot 25 in the same way as setLookupTable, with null unbinding it.
	 */
	public void setMaskBuffer(Allocation maskBuffer) {
		this.maskBuffer = maskBuffer;
		if (maskBuffer == null) {
			bindAllocation(null, 25);
		} else {
			bindAllocation(maskBuffer, 25);
		}
	}

	public synchronized void setTiles(Allocation tiles) {
		setVar(45, tiles);
		this.tiles = tiles;
	}

	/**
	 * Requires four unsigned bytes per element, so a plain U8 or U32 buffer throws here. Kernel 8
	 * writes into the allocation, with no input.
	 */
	public void forEachRgba8(Allocation colors, LaunchOptions subregion) {
		if (!colors.getType().getElement().isCompatible(this.byte4Element)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		}
		forEach(8, (Allocation) null, colors, null, subregion);
	}

	public synchronized void setDepth(int depth) {
		setVar(55, depth);
		this.depth = depth;
	}

	/**
	 * Runs the same check as forEachRgba8 but launches kernel 9.
	 */
	public void forEachRgba9(Allocation colors, LaunchOptions subregion) {
		if (!colors.getType().getElement().isCompatible(this.byte4Element)) {
			throw new RSRuntimeException("Type mismatch with U8_4!");
		}
		forEach(9, (Allocation) null, colors, null, subregion);
	}

	public synchronized void setRadius(int radius) {
		setVar(2, radius);
		this.radius = radius;
	}

	/**
	 * Shares the U32 check with forEachU32 but passes the buffer as input to kernel 7 rather than
	 * as output.
	 */
	public void forEachU32In(Allocation inputBuffer, LaunchOptions subregion) {
		if (!inputBuffer.getType().getElement().isCompatible(this.uintElement)) {
			throw new RSRuntimeException("Type mismatch with U32!");
		}
		forEach(7, inputBuffer, null, null, subregion);
	}

	public synchronized void setOffsetY(int offsetY) {
		setVar(5, offsetY);
		this.offsetY = offsetY;
	}

	/**
	 * Kernel 4 is output-only, like kernel 5 in forEachU32, and fills the given allocation.
	 */
	public void forEachU32Out(Allocation outputBuffer, LaunchOptions subregion) {
		if (!outputBuffer.getType().getElement().isCompatible(this.uintElement)) {
			throw new RSRuntimeException("Type mismatch with U32!");
		}
		forEach(4, (Allocation) null, outputBuffer, null, subregion);
	}

	public synchronized void setOffsetX(int offsetX) {
		setVar(4, offsetX);
		this.offsetX = offsetX;
	}

	public synchronized void setSourceRight(Allocation sourceRight) {
		setVar(22, sourceRight);
		this.sourceRight = sourceRight;
	}

	/**
	 * Uses the same I32 check as forEachI32 but launches kernel 3 instead of kernel 2.
	 */
	public void forEachI32Copy(Allocation inputBuffer, LaunchOptions subregion) {
		if (!inputBuffer.getType().getElement().isCompatible(this.intElement)) {
			throw new RSRuntimeException("Type mismatch with I32!");
		}
		forEach(3, inputBuffer, null, null, subregion);
	}

	/**
	 * Invoke index 4 names a script function, not kernel 4, because invoke and forEach use
	 * separate numbering.
	 */
	public void normalize() {
		invoke(4);
	}

	public void binarize() {
		invoke(6);
	}

	public void blur() {
		invoke(3);
	}

	/**
	 * Calls script function 0 with no arguments, so any values it reads must already be set
	 * through the setters.
	 */
	public void init() {
		invoke(0);
	}

	public void detectEdges() {
		invoke(9);
	}

	public void smooth() {
		invoke(2);
	}

	public void compress() {
		invoke(10);
	}

	/**
	 * A null LaunchOptions runs kernel 8 over the full allocation, after the U8_4 check in
	 * forEachRgba8.
	 */
	public void runRgba8(Allocation colors) {
		forEachRgba8(colors, null);
	}

	public void finish() {
		invoke(12);
	}

	/**
	 * Runs kernel 7 over the whole input allocation, after the U32 check.
	 */
	public void runU32In(Allocation inputBuffer) {
		forEachU32In(inputBuffer, null);
	}

	public void render() {
		invoke(16);
	}

	/**
	 * Runs kernel 4 over the whole output allocation, after the U32 check.
	 */
	public void runU32Out(Allocation outputBuffer) {
		forEachU32Out(outputBuffer, null);
	}

	public void dilate() {
		invoke(13);
	}

	public void erode() {
		invoke(1);
	}
}
