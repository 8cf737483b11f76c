package app.camera;

import android.renderscript.Allocation;
import android.renderscript.Matrix3f;
import android.renderscript.RenderScript;
import android.renderscript.Sampler;
import android.renderscript.Script;
import android.renderscript.Short4;

import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the compiled RenderScript "viz" script (the ScriptC binding that CaptureSession is
 * under numbered slots). RenderScript is a renderer on the device's GPU/CPU driver, and the
 * script's bitcode is not part of this source tree, so this class is not a rebuild of it: each
 * setter keeps the value it is given under its name, and each kernel or invokable only counts
 * the launch and leaves its output allocation as it was. The capture pipeline's Java code runs
 * through it; no pixel is computed.
 */
public class VizScript {
    private final Map<String, Object> globals = new HashMap<>();
    private int launches;

    public VizScript(RenderScript rs) {
    }

    public void destroy() {
        globals.clear();
    }

    public void invokeFlags(boolean a, Short4 b, boolean c, Short4 d, boolean e, Short4 f, int g) { launches++; }
    public void processF32Default(Allocation a) { launches++; }
    public void processF32Plain(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processF32U8Pair(Allocation a, Allocation b, Script.LaunchOptions c) { launches++; }
    public void processI32(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processI32Alt(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processU16Default(Allocation a) { launches++; }
    public void processU16Fifth(Allocation a) { launches++; }
    public void processU16Fourth(Allocation a) { launches++; }
    public void processU16PairDefault(Allocation a, Allocation b) { launches++; }
    public void processU16Second(Allocation a) { launches++; }
    public void processU16Sixth(Allocation a) { launches++; }
    public void processU16Third(Allocation a) { launches++; }
    public void processU8(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processU8Default(Allocation a) { launches++; }
    public void processU8Eleventh(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processU8Fifth(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processU8Pair(Allocation a, Allocation b, Script.LaunchOptions c) { launches++; }
    public void processU8Plain(Allocation a, Script.LaunchOptions b) { launches++; }
    public void processU8Thirteenth(Allocation a) { launches++; }
    public void processU8Twelfth(Allocation a) { launches++; }
    public void processU8Vec4Fifth(Allocation a) { launches++; }
    public void processU8Vec4Fourth(Allocation a) { launches++; }
    public void processU8Vec4Seventh(Allocation a) { launches++; }
    public void processU8Vec4Sixth(Allocation a) { launches++; }
    public void resetGlare() { launches++; }
    public void runInit() { launches++; }
    public void runReset() { launches++; }
    public void runStart() { launches++; }
    public void setAngleTable(Allocation a) { globals.put("AngleTable", a); }
    public void setBlockCounts(Allocation a) { globals.put("BlockCounts", a); }
    public void setBlockGrid(Allocation a) { globals.put("BlockGrid", a); }
    public void setBlockInput(Allocation a) { globals.put("BlockInput", a); }
    public void setBlockSize(int a) { globals.put("BlockSize", a); }
    public void setBufferA2(Allocation a) { globals.put("BufferA2", a); }
    public void setBufferB(Allocation a) { globals.put("BufferB", a); }
    public void setBufferC(Allocation a) { globals.put("BufferC", a); }
    public void setBufferD0(Allocation a) { globals.put("BufferD0", a); }
    public void setBufferE0Alt(Allocation a) { globals.put("BufferE0Alt", a); }
    public void setBufferE2(Allocation a) { globals.put("BufferE2", a); }
    public void setBufferF(Allocation a) { globals.put("BufferF", a); }
    public void setBufferG(Allocation a) { globals.put("BufferG", a); }
    public void setBufferH(Allocation a) { globals.put("BufferH", a); }
    public void setBufferI(Allocation a) { globals.put("BufferI", a); }
    public void setBufferJ(Allocation a) { globals.put("BufferJ", a); }
    public void setBufferK(Allocation a) { globals.put("BufferK", a); }
    public void setBufferL(Allocation a) { globals.put("BufferL", a); }
    public void setBufferL0Alt(Allocation a) { globals.put("BufferL0Alt", a); }
    public void setBufferM(Allocation a) { globals.put("BufferM", a); }
    public void setBufferN(Allocation a) { globals.put("BufferN", a); }
    public void setBufferO0(Allocation a) { globals.put("BufferO0", a); }
    public void setBufferO2(Allocation a) { globals.put("BufferO2", a); }
    public void setBufferP0(Allocation a) { globals.put("BufferP0", a); }
    public void setBufferQ0(Allocation a) { globals.put("BufferQ0", a); }
    public void setBufferR(Allocation a) { globals.put("BufferR", a); }
    public void setBufferR0(Allocation a) { globals.put("BufferR0", a); }
    public void setBufferS0(Allocation a) { globals.put("BufferS0", a); }
    public void setBufferT0(Allocation a) { globals.put("BufferT0", a); }
    public void setBufferU0(Allocation a) { globals.put("BufferU0", a); }
    public void setBufferX(Allocation a) { globals.put("BufferX", a); }
    public void setBufferY(Allocation a) { globals.put("BufferY", a); }
    public void setBufferZ(Allocation a) { globals.put("BufferZ", a); }
    public void setBufferZ0(Allocation a) { globals.put("BufferZ0", a); }
    public void setCenterX(int a) { globals.put("CenterX", a); }
    public void setCenterY(int a) { globals.put("CenterY", a); }
    public void setCornerBuffer(Allocation a) { globals.put("CornerBuffer", a); }
    public void setCountsBuffer(Allocation a) { globals.put("CountsBuffer", a); }
    public void setEdgeInput(Allocation a) { globals.put("EdgeInput", a); }
    public void setFlippedOutput(Allocation a) { globals.put("FlippedOutput", a); }
    public void setFloatImage(Allocation a) { globals.put("FloatImage", a); }
    public void setGlareMode(Allocation a) { globals.put("GlareMode", a); }
    public void setGlareRadius(Allocation a) { globals.put("GlareRadius", a); }
    public void setGlareScale(float a) { globals.put("GlareScale", a); }
    public void setImageHeight(int a) { globals.put("ImageHeight", a); }
    public void setImageWidth(int a) { globals.put("ImageWidth", a); }
    public void setIndicesBuffer(Allocation a) { globals.put("IndicesBuffer", a); }
    public void setInputAllocation(Allocation a) { globals.put("InputAllocation", a); }
    public void setMaskImage(Allocation a) { globals.put("MaskImage", a); }
    public void setMatrixH0(Matrix3f a) { globals.put("MatrixH0", a); }
    public void setMatrixI0(Matrix3f a) { globals.put("MatrixI0", a); }
    public void setMatrixW0(Matrix3f a) { globals.put("MatrixW0", a); }
    public void setMaxRadius(int a) { globals.put("MaxRadius", a); }
    public void setNormalOutput(Allocation a) { globals.put("NormalOutput", a); }
    public void setOffsetsBuffer(Allocation a) { globals.put("OffsetsBuffer", a); }
    public void setOutput(Allocation a) { globals.put("Output", a); }
    public void setOverlayColor(Short4 a) { globals.put("OverlayColor", a); }
    public void setSampler(Sampler a) { globals.put("Sampler", a); }
    public void setSumsBuffer(Allocation a) { globals.put("SumsBuffer", a); }
    public void setThreshold(short a) { globals.put("Threshold", a); }
    public void setValueA0(int a) { globals.put("ValueA0", a); }
    public void setValueA0Alloc(Allocation a) { globals.put("ValueA0Alloc", a); }
    public void setValueB0(int a) { globals.put("ValueB0", a); }
    public void setValueC0(int a) { globals.put("ValueC0", a); }
    public void setValueD0Int(int a) { globals.put("ValueD0Int", a); }
    public void setValueF0Int(int a) { globals.put("ValueF0Int", a); }
    public void setValueG0(int a) { globals.put("ValueG0", a); }
    public void setValueJ0(int a) { globals.put("ValueJ0", a); }
    public void setValueK0(int a) { globals.put("ValueK0", a); }
    public void setValueM0(int a) { globals.put("ValueM0", a); }
    public void setValueM0Alt(int a) { globals.put("ValueM0Alt", a); }
    public void setValueN(int a) { globals.put("ValueN", a); }
    public void setValueN0Alt(int a) { globals.put("ValueN0Alt", a); }
    public void setValueN2(int a) { globals.put("ValueN2", a); }
    public void setValueO(int a) { globals.put("ValueO", a); }
    public void setValueP0(int a) { globals.put("ValueP0", a); }
    public void setValueQ0(int a) { globals.put("ValueQ0", a); }
    public void setValueR0(float a) { globals.put("ValueR0", a); }
    public void setValueS(int a) { globals.put("ValueS", a); }
    public void setValueS2(int a) { globals.put("ValueS2", a); }
    public void setValueT(int a) { globals.put("ValueT", a); }
    public void setValueT2(int a) { globals.put("ValueT2", a); }
    public void setValueU(int a) { globals.put("ValueU", a); }
    public void setValueU0(int a) { globals.put("ValueU0", a); }
    public void setValueV0(int a) { globals.put("ValueV0", a); }
    public void setValueV2(int a) { globals.put("ValueV2", a); }
    public void setValueW0(int a) { globals.put("ValueW0", a); }
    public void setValueX0(float a) { globals.put("ValueX0", a); }
    public void setValueY0(int a) { globals.put("ValueY0", a); }
    public void setValueZ(int a) { globals.put("ValueZ", a); }
}
