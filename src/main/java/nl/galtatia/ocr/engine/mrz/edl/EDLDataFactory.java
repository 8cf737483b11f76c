package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A factory for {@link EDLData}s.
 */
@Keep
public final class EDLDataFactory implements MRZDataFactory<EDLData> {

    private static final int LINE_WIDTH = 30;
    private static final int LINE_COUNT = 1;

    /**
     * Creates a {@link EDLData} from the given MRZ.
     * If the MRZ does not represent an EDL there will be an
     * {@link IllegalArgumentException} thrown.
     * You can use this method if you are sure that the given
     * {@code mrz} represents an EDL.
     *
     * @param mrz the MRZ to create an object for
     * @param strict if true, some heuristics are applied to the data to make it meaningful.
     * To bypass these heuristics, use {@code strict=false}.
     * @return an object of {@link EDLData}
     */
    @Override
    public EDLData create(MachineReadableZone mrz, boolean strict) {
        // This is the same shape check as canCreate, so callers get an IllegalArgumentException
        // rather than an EDLData over a line of another shape.
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        // strict is passed on as doAssumptions.
        return new EDLData(mrz, strict);
    }

    /**
     * The same as calling {@link #create(MachineReadableZone, boolean)}
     * with strict=true.
     * See {@link #create(MachineReadableZone, boolean)} for the meaning of strict.
     *
     * @param mrz the MRZ to create an object for
     * @return an object of {@link EDLData}
     */
    @Override
    public EDLData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    /**
     * Check whether the given parameter is a valid EDL,
     * i.e. that {@code mrz} is a MRZ with 1 line with a width of 30.
     * @param mrz The MRZ to check.
     * @return true iff the given parameter is a valid EDL.
     */
    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // Only the shape is checked: exactly one line of exactly 30 characters. Content is not
        // inspected, so any 30-character single line passes, and a null mrz throws a
        // NullPointerException.
        return (mrz.getLineCount() == LINE_COUNT
            && mrz.getLineWidth() == LINE_WIDTH);
    }

}
