package nl.galtatia.ocr.engine.mrz.cnis;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A factory for {@link CNISData}s: two lines of 36 whose first line starts with "IDFRA". A TD2
 * zone has the same size, so AllDataFactory asks this factory first.
 */
@Keep
public final class CNISDataFactory implements MRZDataFactory<CNISData> {

    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 36;
    private static final String PREFIX = "IDFRA";

    @Override
    public CNISData create(MachineReadableZone mrz, boolean doAssumptions) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new CNISData(mrz, doAssumptions);
    }

    @Override
    public CNISData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        return mrz.getLineCount() == LINE_COUNT
                && mrz.getLineWidth() == LINE_WIDTH
                && mrz.getLines()[0].startsWith(PREFIX);
    }
}
