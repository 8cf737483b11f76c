package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A factory for {@link VehicleFraData}s: two lines of 44 with issuing country FRA at positions 2
 * to 4 of line 1. Document codes starting with P (passport) or V (visa) are the ICAO layouts of the
 * same size and are refused.
 */
@Keep
public final class VehicleFraDataFactory implements MRZDataFactory<VehicleFraData> {

    private static final int LINE_COUNT = 2;
    private static final int LINE_WIDTH = 44;
    private static final String ISSUING_COUNTRY = "FRA";

    @Override
    public VehicleFraData create(MachineReadableZone mrz, boolean parse) {
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        return new VehicleFraData(mrz, parse);
    }

    @Override
    public VehicleFraData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        if (mrz.getLineCount() != LINE_COUNT || mrz.getLineWidth() != LINE_WIDTH) {
            return false;
        }
        String firstLine = mrz.getLines()[0];
        return firstLine.charAt(0) != 'P' && firstLine.charAt(0) != 'V'
                && firstLine.startsWith(ISSUING_COUNTRY, VehicleFraData.ISSUING_COUNTRY.getOffset());
    }
}
