package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A factory for {@link EDLFraData}s: an EDL line (1 x 30) whose issuing country, at positions 2 to
 * 4, is FRA.
 */
@Keep
public final class EDLFraDataFactory implements MRZDataFactory<EDLFraData> {

    private static final int LINE_WIDTH = 30;
    private static final int LINE_COUNT = 1;
    private static final String ISSUING_COUNTRY = "FRA";

    @Override
    public EDLFraData create(MachineReadableZone mrz, boolean strict) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new EDLFraData(mrz, strict);
    }

    @Override
    public EDLFraData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        return mrz.getLineCount() == LINE_COUNT
                && mrz.getLineWidth() == LINE_WIDTH
                && mrz.getLines()[0].startsWith(ISSUING_COUNTRY, EDLFraData.ISSUING_COUNTRY.getOffset());
    }
}
