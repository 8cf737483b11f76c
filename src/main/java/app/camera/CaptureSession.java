/*
 * Drives a RenderScript compute script by numbered slot from Java. Setters send values into script
 * globals by index and cache them in the matching exportVarN field, bind methods attach
 * allocations to pointer slots, forEach methods check element types and then launch a kernel by
 * slot, and the run and invoke methods call script functions by index. The Element objects built
 * in the constructor are what the type checks compare against. Three reusable FieldPackers are
 * shared by the unsigned setters, which is why those setters synchronize on the instance.
 */
package app.camera;

import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.Matrix3f;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Sampler;
import android.renderscript.Script;
import android.renderscript.ScriptC;
import android.renderscript.Short4;
import android.renderscript.Type;

import java.lang.reflect.Field;

public class CaptureSession extends ScriptC {
    private static final String __rs_resource_name = "viz";

    /**
     * Set once in the static initializer to whether the process uses 8-byte pointers, and left
     * false when that cannot be determined.
     */
    private static boolean is64Bit;

    static {
        // From Android M the platform answers directly. Below that the reflective path runs, and
        // any Throwable from it, such as a missing field or refused access, leaves the flag false
        // instead of failing class initialization.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            is64Bit = android.os.Process.is64Bit();
        } else {
            // Older platforms expose the runtime pointer size only through a hidden field
            try {
                Field declaredField = RenderScript.class.getDeclaredField("sPointerSize");
                declaredField.setAccessible(true);
                // A stored pointer size of 8 bytes gives true and 4 gives false; getInt(null)
                // works because the field is static.
                is64Bit = declaredField.getInt(null) == 8;
            } catch (Throwable e) {
                is64Bit = false;
            }
        }
    }

    // Constructor
    public  CaptureSession(RenderScript rs) {
        // The base constructor receives both the 32-bit and the 64-bit bitcode and uses the one
        // matching the runtime, so every slot index used below has to hold for both.
        super(rs,
              __rs_resource_name,
              VizBitCode.getBitCode32(),
              VizBitCode.getBitCode64());
        // Elements belong to this RenderScript context, so each instance creates its own; the
        // kernel launchers test allocation element types against these with isCompatible.
        __I32 = Element.I32(rs);
        __ALLOCATION = Element.ALLOCATION(rs);
        __U16 = Element.U16(rs);
        __SAMPLER = Element.SAMPLER(rs);
        __U8_4 = Element.U8_4(rs);
        __F32 = Element.F32(rs);
        __U32 = Element.U32(rs);
        __U8 = Element.U8(rs);
        __F32_2 = Element.F32_2(rs);
        __F32_4 = Element.F32_4(rs);
    }

    private Element __I32;
    private Element __ALLOCATION;
    private Element __U16;
    private Element __SAMPLER;
    private Element __U8_4;
    private Element __F32;
    private Element __U32;
    private Element __U8;
    private Element __F32_2;
    private Element __F32_4;
    /**
     * Scratch packers reused by the unsigned setters: u16Packer by setExportVar2, 3, 4 and 39,
     * u32Packer by setExportVar41 and 42, and u8Packer by setExportVar84. Each call resets and
     * refills the shared buffer, so two such calls must not interleave, which their synchronized
     * modifier prevents.
     */
    private FieldPacker u16Packer;
    private FieldPacker u32Packer;
    private FieldPacker u8Packer;
    /**
     * Each exportVarN field holds the last value its setter or bind method sent to script slot N.
     * The plain setters write the field only after setVar returns, so a call that throws leaves
     * the previous value cached.
     */
    private int exportVar0;
    private Allocation exportVar1;
    private int exportVar2;
    private int exportVar3;
    private int exportVar4;
    private Allocation exportVar5;
    private Allocation exportVar6;
    private Allocation exportVar7;
    private Allocation exportVar8;
    private Allocation exportVar9;
    private Allocation exportVar10;
    private Allocation exportVar11;
    private Allocation exportVar12;
    private Allocation exportVar13;
    private Allocation exportVar14;
    private Allocation exportVar15;
    private Sampler exportVar17;
    private Allocation exportVar18;
    private Allocation exportVar19;
    private Allocation exportVar20;
    private Allocation exportVar21;
    private Allocation exportVar22;
    private Allocation exportVar23;
    private Allocation exportVar24;
    private Allocation exportVar25;
    private Allocation exportVar26;
    private Allocation exportVar27;
    private int exportVar28;
    private int exportVar29;
    private Short4 exportVar30;
    private Allocation exportVar31;
    private int exportVar32;
    private int exportVar33;
    private int exportVar34;
    private Allocation exportVar35;
    private float exportVar36;
    private Allocation exportVar37;
    private Allocation exportVar38;
    private int exportVar39;
    private Allocation exportVar40;
    /**
     * Unsigned 32-bit slots are held in long because Java int stops at 2,147,483,647; for example
     * 4,000,000,000 fits a long and is packed as four bytes by addU32.
     */
    private long exportVar41;
    private long exportVar42;
    private Allocation exportVar43;
    private Allocation exportVar44;
    private int exportVar45;
    private int exportVar46;
    /**
     * 3x3 float matrices; their setters pack 9 floats of 4 bytes each, 36 bytes in all.
     */
    private Matrix3f exportVar47;
    private Matrix3f exportVar48;
    private int exportVar49;
    private int exportVar50;
    private Allocation exportVar51;
    private int exportVar52;
    private int exportVar53;
    private Allocation exportVar54;
    private int exportVar55;
    private int exportVar56;
    private float exportVar57;
    private Allocation exportVar58;
    private int exportVar59;
    private int exportVar60;
    private int exportVar61;
    private Matrix3f exportVar62;
    private float exportVar63;
    private int exportVar64;
    private Allocation exportVar65;
    private int exportVar66;
    private int exportVar67;
    private int exportVar68;
    private int exportVar69;
    private Allocation exportVar70;
    private int exportVar71;
    private int exportVar72;
    private int exportVar73;
    private Allocation exportVar74;
    private Allocation exportVar75;
    private Allocation exportVar76;
    private Allocation exportVar77;
    private int exportVar78;
    private int exportVar79;
    private Allocation exportVar80;
    private Allocation exportVar81;
    private Allocation exportVar82;
    private Allocation exportVar83;
    /**
     * Unsigned 8-bit slot kept as short so that values 128 to 255 stay positive, which a Java byte
     * could not hold.
     */
    private short exportVar84;
    private Allocation exportVar85;
    private Allocation exportVar86;
    private int exportVar87;
    private int exportVar88;

    /**
     * Pattern for the plain Allocation setters: send the handle to slot 12 first, then cache it,
     * so the cached field never runs ahead of a successful setVar.
     */
    public synchronized void setExportVar12(Allocation v) {
        setVar(12, v);
        exportVar12 = v;
    }

    /**
     * Binding attaches the allocation to pointer slot 9 instead of assigning a handle global, so
     * the script reaches its memory through that pointer; a null argument is forwarded to
     * bindAllocation as null. Unlike the setters this method is not synchronized, since it touches
     * no shared packer.
     */
    public void bindExportVar9(Allocation v) {
        exportVar9 = v;
        if (v == null) bindAllocation(null, 9);
        else bindAllocation(v, 9);
    }

    public synchronized void setExportVar25(Allocation v) {
        setVar(25, v);
        exportVar25 = v;
    }

    /**
     * Output-only launch: with no input, the kernel runs over the cells of aout, whose element
     * must be compatible with U8 or RSRuntimeException is thrown before anything launches. A null
     * aout fails earlier with NullPointerException from getType.
     */
    public void forEachKernel29(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(29, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    /**
     * Same form as forEachKernel29, but the output cells must be 16-bit unsigned.
     */
    public void forEachKernel24(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        forEach(24, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar23(Allocation v) {
        setVar(23, v);
        exportVar23 = v;
    }

    public synchronized void setExportVar70(Allocation v) {
        setVar(70, v);
        exportVar70 = v;
    }

    /**
     * Signed int slots go straight through setVar with no packer, so they share no buffer with
     * other setters.
     */
    public synchronized void setExportVar46(int v) {
        setVar(46, v);
        exportVar46 = v;
    }

    public synchronized void setExportVar24(Allocation v) {
        setVar(24, v);
        exportVar24 = v;
    }

    public synchronized void setExportVar56(int v) {
        setVar(56, v);
        exportVar56 = v;
    }

    public synchronized void setExportVar51(Allocation v) {
        setVar(51, v);
        exportVar51 = v;
    }

    public void bindExportVar65(Allocation v) {
        exportVar65 = v;
        if (v == null) bindAllocation(null, 65);
        else bindAllocation(v, 65);
    }

    public void forEachKernel34(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        forEach(34, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar58(Allocation v) {
        setVar(58, v);
        exportVar58 = v;
    }

    /**
     * Input-only launch: ain gives the iteration space, and with a null output any result can
     * leave the kernel only through script globals or bound allocations.
     */
    public void forEachKernel18(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        forEach(18, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar45(int v) {
        setVar(45, v);
        exportVar45 = v;
    }

    public synchronized void setExportVar43(Allocation v) {
        setVar(43, v);
        exportVar43 = v;
    }

    public synchronized void setExportVar76(Allocation v) {
        setVar(76, v);
        exportVar76 = v;
    }

    public synchronized void setExportVar55(int v) {
        setVar(55, v);
        exportVar55 = v;
    }

    public void forEachKernel35(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__F32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(35, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    /**
     * Float slots are sent directly, like the signed int ones.
     */
    public synchronized void setExportVar57(float v) {
        setVar(57, v);
        exportVar57 = v;
    }

    public synchronized void setExportVar34(int v) {
        setVar(34, v);
        exportVar34 = v;
    }

    /**
     * Slot 0 takes a plain signed int.
     */
    public synchronized void setExportVar0(int v) {
        setVar(0, v);
        exportVar0 = v;
    }

    public void forEachKernel19(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        forEach(19, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    /**
     * Packs one unsigned 32-bit value into the shared 4-byte u32Packer, which is created on first
     * use and reset on later calls, so slot 42 always receives exactly one U32.
     */
    public synchronized void setExportVar42(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(42, u32Packer);
        exportVar42 = v;
    }

    public synchronized void setExportVar75(Allocation v) {
        setVar(75, v);
        exportVar75 = v;
    }

    public void bindExportVar38(Allocation v) {
        exportVar38 = v;
        if (v == null) bindAllocation(null, 38);
        else bindAllocation(v, 38);
    }

    /**
     * Slot 3 holds an unsigned 16-bit value even though the parameter is int, so callers keep it
     * within 0 to 65535; 1000, for example, is packed as one U16 into the 2-byte u16Packer shared
     * with slots 2, 4 and 39.
     */
    public synchronized void setExportVar3(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(3, u16Packer);
        exportVar3 = v;
    }

    /**
     * Two-allocation launch: both elements must be U8, and the two Types must then agree in count,
     * X, Y, Z, faces and mipmaps. A 640x480 input with a 640x480 output passes, while 640x480
     * against 320x240 throws before launch because X differs.
     */
    public void forEachKernel33(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        if (tIn.getCount() != tOut.getCount() ||
            tIn.getX() != tOut.getX() ||
            tIn.getY() != tOut.getY() ||
            tIn.getZ() != tOut.getZ() ||
            tIn.hasFaces() != tOut.hasFaces() ||
            tIn.hasMipmaps() != tOut.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between "
                + "parameters ain and aout!");
        }
        forEach(33, ain, aout, (FieldPacker) null, sc);
    }

    /**
     * Output F32 kernel in kernel slot 3. Kernel slots and invoke slots are numbered separately,
     * so this has nothing to do with invoke(3) in invokeFlags.
     */
    public void forEachKernel3(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__F32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        forEach(3, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void forEachKernel37(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(37, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar86(Allocation v) {
        setVar(86, v);
        exportVar86 = v;
    }

    /**
     * A new 36-byte packer per call holds the nine matrix floats. The field is assigned before
     * packing, so it changes even if setVar throws.
     */
    public synchronized void setExportVar48(Matrix3f v) {
        exportVar48 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(48, fp);
    }

    /**
     * Shares u16Packer with setExportVar3, 4 and 39; the reset before addU16 keeps the buffer at
     * exactly 2 bytes each time.
     */
    public synchronized void setExportVar2(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(2, u16Packer);
        exportVar2 = v;
    }

    /**
     * Samplers go through the object form of setVar, as allocations do.
     */
    public synchronized void setExportVar17(Sampler v) {
        setVar(17, v);
        exportVar17 = v;
    }

    /**
     * Packs the four Short4 components as four unsigned bytes, each 0 to 255, and passes the U8_4
     * element with dims {1} to describe slot 30 as a single four-byte vector. The packer is new on
     * each call and not shared.
     */
    public synchronized void setExportVar30(Short4 v) {
        exportVar30 = v;
        FieldPacker fp = new FieldPacker(4);
        fp.addU8(v);
        int[] dims = {1};
        setVar(30, fp, __U8_4, dims);
    }

    public void forEachKernel5(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(5, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    /**
     * One unsigned byte in the shared 1-byte packer; the short parameter lets values such as 200
     * be passed and packed as a single byte.
     */
    public synchronized void setExportVar84(short v) {
        if (u8Packer != null) {
            u8Packer.reset();
        } else {
            u8Packer = new FieldPacker(1);
        }
        u8Packer.addU8(v);
        setVar(84, u8Packer);
        exportVar84 = v;
    }

    /**
     * Third user of u16Packer, packed the same way as slots 2 and 3.
     */
    public synchronized void setExportVar4(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(4, u16Packer);
        exportVar4 = v;
    }

    /**
     * Builds the 28-byte argument block for script function 3 in field order. Each boolean takes
     * one byte, and skip(3) pads to the next 4-byte boundary before its four-byte ROI: AF flag at
     * 0, AF_ROI at 4, AE flag at 8, AE_ROI at 12, AWB flag at 16, AWB_ROI at 20, aeMeteringMode at
     * 24, ending at 28. Reordering the calls or dropping a skip would shift every later field.
     */
    public void invokeFlags(boolean AF_DISABLE_TNR, Short4 AF_ROI, boolean AE_DISABLE_TNR, Short4 AE_ROI, boolean AWB_DISABLE_TNR, Short4 AWB_ROI, int aeMeteringMode) {
        FieldPacker flags_fp = new FieldPacker(28);
        flags_fp.addBoolean(AF_DISABLE_TNR);
        flags_fp.skip(3);
        flags_fp.addU8(AF_ROI);
        flags_fp.addBoolean(AE_DISABLE_TNR);
        flags_fp.skip(3);
        flags_fp.addU8(AE_ROI);
        flags_fp.addBoolean(AWB_DISABLE_TNR);
        flags_fp.skip(3);
        flags_fp.addU8(AWB_ROI);
        flags_fp.addI32(aeMeteringMode);
        invoke(3, flags_fp);
    }

    public synchronized void setExportVar44(Allocation v) {
        setVar(44, v);
        exportVar44 = v;
    }

    /**
     * Input-only kernel over unsigned bytes, checked the same way as forEachKernel37.
     */
    public void forEachKernel28(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(28, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar64(int v) {
        setVar(64, v);
        exportVar64 = v;
    }

    public synchronized void setExportVar36(float v) {
        setVar(36, v);
        exportVar36 = v;
    }

    public synchronized void setExportVar67(int v) {
        setVar(67, v);
        exportVar67 = v;
    }

    public void forEachKernel27(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(27, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    /**
     * Packed the same way as setExportVar42 through the shared u32Packer, so the two calls are
     * serialized by synchronized.
     */
    public synchronized void setExportVar41(long v) {
        if (u32Packer != null) {
            u32Packer.reset();
        } else {
            u32Packer = new FieldPacker(4);
        }
        u32Packer.addU32(v);
        setVar(41, u32Packer);
        exportVar41 = v;
    }

    public synchronized void setExportVar29(int v) {
        setVar(29, v);
        exportVar29 = v;
    }

    public void bindExportVar37(Allocation v) {
        exportVar37 = v;
        if (v == null) bindAllocation(null, 37);
        else bindAllocation(v, 37);
    }

    public synchronized void setExportVar33(int v) {
        setVar(33, v);
        exportVar33 = v;
    }

    /**
     * Same checks as forEachKernel33, with 16-bit unsigned elements on both sides.
     */
    public void forEachKernel23(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        if (!aout.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        if (tIn.getCount() != tOut.getCount() ||
            tIn.getX() != tOut.getX() ||
            tIn.getY() != tOut.getY() ||
            tIn.getZ() != tOut.getZ() ||
            tIn.hasFaces() != tOut.hasFaces() ||
            tIn.hasMipmaps() != tOut.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between "
                + "parameters ain and aout!");
        }
        forEach(23, ain, aout, (FieldPacker) null, sc);
    }

    public void forEachKernel26(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(26, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar22(Allocation v) {
        setVar(22, v);
        exportVar22 = v;
    }

    public void forEachKernel38(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(38, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar28(int v) {
        setVar(28, v);
        exportVar28 = v;
    }

    public synchronized void setExportVar32(int v) {
        setVar(32, v);
        exportVar32 = v;
    }

    /**
     * Packed like setExportVar47 and 48: nine floats, 36 bytes, field assigned first.
     */
    public synchronized void setExportVar62(Matrix3f v) {
        exportVar62 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(62, fp);
    }

    public synchronized void setExportVar20(Allocation v) {
        setVar(20, v);
        exportVar20 = v;
    }

    public synchronized void setExportVar31(Allocation v) {
        setVar(31, v);
        exportVar31 = v;
    }

    /**
     * Output cells must be four-byte vectors; an allocation of plain U8 fails isCompatible because
     * the vector size differs.
     */
    public void forEachKernel25(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(25, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar73(int v) {
        setVar(73, v);
        exportVar73 = v;
    }

    public synchronized void setExportVar49(int v) {
        setVar(49, v);
        exportVar49 = v;
    }

    public synchronized void setExportVar21(Allocation v) {
        setVar(21, v);
        exportVar21 = v;
    }

    public synchronized void setExportVar63(float v) {
        setVar(63, v);
        exportVar63 = v;
    }

    public synchronized void setExportVar72(int v) {
        setVar(72, v);
        exportVar72 = v;
    }

    public synchronized void setExportVar69(int v) {
        setVar(69, v);
        exportVar69 = v;
    }

    public void forEachKernel6(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(6, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar18(Allocation v) {
        setVar(18, v);
        exportVar18 = v;
    }

    public void bindExportVar13(Allocation v) {
        exportVar13 = v;
        if (v == null) bindAllocation(null, 13);
        else bindAllocation(v, 13);
    }

    public synchronized void setExportVar53(int v) {
        setVar(53, v);
        exportVar53 = v;
    }

    public synchronized void setExportVar71(int v) {
        setVar(71, v);
        exportVar71 = v;
    }

    /**
     * Mixed-type launch: F32 input and U8 output, yet the shape check still compares the two Types
     * cell for cell. A float buffer and a byte buffer with equal X and Y pass even though their
     * byte sizes differ fourfold.
     */
    public void forEachKernel4(Allocation ain, Allocation aout, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__F32)) {
            throw new RSRuntimeException("Type mismatch with F32!");
        }
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        Type tIn = ain.getType();
        Type tOut = aout.getType();
        if (tIn.getCount() != tOut.getCount() ||
            tIn.getX() != tOut.getX() ||
            tIn.getY() != tOut.getY() ||
            tIn.getZ() != tOut.getZ() ||
            tIn.hasFaces() != tOut.hasFaces() ||
            tIn.hasMipmaps() != tOut.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between "
                + "parameters ain and aout!");
        }
        forEach(4, ain, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar19(Allocation v) {
        setVar(19, v);
        exportVar19 = v;
    }

    public void forEachKernel17(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(17, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    /**
     * Output cells must be 32-bit unsigned.
     */
    public void forEachKernel40(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U32)) {
            throw new RSRuntimeException("Type mismatch with U32!");
        }
        forEach(40, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar88(int v) {
        setVar(88, v);
        exportVar88 = v;
    }

    public synchronized void setExportVar47(Matrix3f v) {
        exportVar47 = v;
        FieldPacker fp = new FieldPacker(36);
        fp.addMatrix(v);
        setVar(47, fp);
    }

    public synchronized void setExportVar52(int v) {
        setVar(52, v);
        exportVar52 = v;
    }

    public synchronized void setExportVar40(Allocation v) {
        setVar(40, v);
        exportVar40 = v;
    }

    public synchronized void setExportVar85(Allocation v) {
        setVar(85, v);
        exportVar85 = v;
    }

    public synchronized void setExportVar87(int v) {
        setVar(87, v);
        exportVar87 = v;
    }

    /**
     * Input cells must be four-byte vectors.
     */
    public void forEachKernel39(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(39, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar80(Allocation v) {
        setVar(80, v);
        exportVar80 = v;
    }

    public synchronized void setExportVar66(int v) {
        setVar(66, v);
        exportVar66 = v;
    }

    public synchronized void setExportVar50(int v) {
        setVar(50, v);
        exportVar50 = v;
    }

    public synchronized void setExportVar82(Allocation v) {
        setVar(82, v);
        exportVar82 = v;
    }

    public void bindExportVar11(Allocation v) {
        exportVar11 = v;
        if (v == null) bindAllocation(null, 11);
        else bindAllocation(v, 11);
    }

    public synchronized void setExportVar77(Allocation v) {
        setVar(77, v);
        exportVar77 = v;
    }

    public void forEachKernel22(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U16)) {
            throw new RSRuntimeException("Type mismatch with U16!");
        }
        forEach(22, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public void forEachKernel2(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(2, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar81(Allocation v) {
        setVar(81, v);
        exportVar81 = v;
    }

    public synchronized void setExportVar27(Allocation v) {
        setVar(27, v);
        exportVar27 = v;
    }

    /**
     * Fourth user of u16Packer. Because this reset clears the shared buffer, it must never
     * interleave with setExportVar2, 3 or 4 on another thread, which synchronized rules out.
     */
    public synchronized void setExportVar39(int v) {
        if (u16Packer != null) {
            u16Packer.reset();
        } else {
            u16Packer = new FieldPacker(2);
        }
        u16Packer.addU16(v);
        setVar(39, u16Packer);
        exportVar39 = v;
    }

    public synchronized void setExportVar83(Allocation v) {
        setVar(83, v);
        exportVar83 = v;
    }

    public synchronized void setExportVar68(int v) {
        setVar(68, v);
        exportVar68 = v;
    }

    public synchronized void setExportVar15(Allocation v) {
        setVar(15, v);
        exportVar15 = v;
    }

    public void bindExportVar10(Allocation v) {
        exportVar10 = v;
        if (v == null) bindAllocation(null, 10);
        else bindAllocation(v, 10);
    }

    public void forEachKernel1(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(1, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar14(Allocation v) {
        setVar(14, v);
        exportVar14 = v;
    }

    public void forEachKernel16(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8_4)) {
            throw new RSRuntimeException("Type mismatch with U8_4!");
        }
        forEach(16, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar61(int v) {
        setVar(61, v);
        exportVar61 = v;
    }

    public synchronized void setExportVar54(Allocation v) {
        setVar(54, v);
        exportVar54 = v;
    }

    public synchronized void setExportVar26(Allocation v) {
        setVar(26, v);
        exportVar26 = v;
    }

    public synchronized void setExportVar5(Allocation v) {
        setVar(5, v);
        exportVar5 = v;
    }

    public synchronized void setExportVar79(int v) {
        setVar(79, v);
        exportVar79 = v;
    }

    /**
     * Input elements must be I32; a U32 allocation is rejected even though both are 4 bytes wide,
     * because isCompatible also compares signedness.
     */
    public void forEachKernel32(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(32, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar7(Allocation v) {
        setVar(7, v);
        exportVar7 = v;
    }

    /**
     * Pointer binding for slot 8, done the same way as bindExportVar9.
     */
    public void bindExportVar8(Allocation v) {
        exportVar8 = v;
        if (v == null) bindAllocation(null, 8);
        else bindAllocation(v, 8);
    }

    public synchronized void setExportVar59(int v) {
        setVar(59, v);
        exportVar59 = v;
    }

    public synchronized void setExportVar1(Allocation v) {
        setVar(1, v);
        exportVar1 = v;
    }

    public void forEachKernel30(Allocation aout, Script.LaunchOptions sc) {
        if (!aout.getType().getElement().isCompatible(__U8)) {
            throw new RSRuntimeException("Type mismatch with U8!");
        }
        forEach(30, (Allocation) null, aout, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar6(Allocation v) {
        setVar(6, v);
        exportVar6 = v;
    }

    public synchronized void setExportVar74(Allocation v) {
        setVar(74, v);
        exportVar74 = v;
    }

    public void forEachKernel31(Allocation ain, Script.LaunchOptions sc) {
        if (!ain.getType().getElement().isCompatible(__I32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        forEach(31, ain, (Allocation) null, (FieldPacker) null, sc);
    }

    public synchronized void setExportVar35(Allocation v) {
        setVar(35, v);
        exportVar35 = v;
    }

    public synchronized void setExportVar78(int v) {
        setVar(78, v);
        exportVar78 = v;
    }

    public synchronized void setExportVar60(int v) {
        setVar(60, v);
        exportVar60 = v;
    }

    /**
     * The Default variants pass null LaunchOptions, so the kernel covers the whole allocation with
     * no range limits, after the same type check.
     */
    public void forEachKernel1Default(Allocation aout) {
        forEachKernel1(aout, null);
    }

    public void forEachKernel24Default(Allocation aout) {
        forEachKernel24(aout, null);
    }

    public void forEachKernel34Default(Allocation aout) {
        forEachKernel34(aout, null);
    }

    /**
     * Calls script function 1 with no arguments. runStop, runReset and runFunction5 call functions
     * 2, 4 and 5 in the same way, and invokeFlags uses 3.
     */
    public void runStart() {
        invoke(1);
    }

    public void forEachKernel37Default(Allocation ain) {
        forEachKernel37(ain, null);
    }

    public void forEachKernel35Default(Allocation aout) {
        forEachKernel35(aout, null);
    }

    /**
     * Keeps the dimension check of forEachKernel23, so ain and aout must still match in shape.
     */
    public void forEachKernel23Default(Allocation ain, Allocation aout) {
        forEachKernel23(ain, aout, null);
    }

    public void forEachKernel38Default(Allocation ain) {
        forEachKernel38(ain, null);
    }

    public void forEachKernel17Default(Allocation aout) {
        forEachKernel17(aout, null);
    }

    public void forEachKernel22Default(Allocation aout) {
        forEachKernel22(aout, null);
    }

    /**
     * Function slot 2, taking no arguments.
     */
    public void runStop() {
        invoke(2);
    }

    public void forEachKernel16Default(Allocation aout) {
        forEachKernel16(aout, null);
    }

    public void forEachKernel18Default(Allocation ain) {
        forEachKernel18(ain, null);
    }

    public void forEachKernel19Default(Allocation ain) {
        forEachKernel19(ain, null);
    }

    /**
     * Function slot 5, taking no arguments.
     */
    public void runFunction5() {
        invoke(5);
    }

    public void forEachKernel28Default(Allocation ain) {
        forEachKernel28(ain, null);
    }

    public void forEachKernel27Default(Allocation ain) {
        forEachKernel27(ain, null);
    }

    public void forEachKernel25Default(Allocation aout) {
        forEachKernel25(aout, null);
    }

    /**
     * Function slot 4, taking no arguments.
     */
    public void runReset() {
        invoke(4);
    }

    public void forEachKernel6Default(Allocation aout) {
        forEachKernel6(aout, null);
    }

    public void forEachKernel40Default(Allocation aout) {
        forEachKernel40(aout, null);
    }

    public void forEachKernel39Default(Allocation ain) {
        forEachKernel39(ain, null);
    }

    /**
     * Whole-allocation launch of kernel 2, which still requires U8_4 output cells.
     */
    public void forEachKernel2Default(Allocation aout) {
        forEachKernel2(aout, null);
    }
}
