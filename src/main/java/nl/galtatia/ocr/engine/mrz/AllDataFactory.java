package nl.galtatia.ocr.engine.mrz;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.cnis.CNISDataFactory;
import nl.galtatia.ocr.engine.mrz.edl.AllEDLDataFactory;
import nl.galtatia.ocr.engine.mrz.icao.TD1DataFactory;
import nl.galtatia.ocr.engine.mrz.icao.TD2DataFactory;
import nl.galtatia.ocr.engine.mrz.icao.TD3DataFactory;
import nl.galtatia.ocr.engine.mrz.vehicle.AllVehicleDataFactory;

/**
 * Creates the data object of any supported MRZ layout: ICAO TD1, TD2 and TD3, EDL (French or
 * other), French CNIS and French vehicle registration.
 */
@Keep
public final class AllDataFactory implements MRZDataFactory<MRZData> {

    /**
     * Asked in this order and the first that accepts the zone creates it. CNIS comes before TD2,
     * since a CNIS zone also has the size and first letter of a TD2 zone.
     */
    private final MRZDataFactory<?>[] factories = {
            new CNISDataFactory(),
            new TD1DataFactory(),
            new TD2DataFactory(),
            new TD3DataFactory(),
            new AllEDLDataFactory(),
            new AllVehicleDataFactory(),
    };

    @Override
    public MRZData create(MachineReadableZone mrz, boolean doAssumptions) {
        for (MRZDataFactory<?> factory : factories) {
            if (factory.canCreate(mrz)) {
                return factory.create(mrz, doAssumptions);
            }
        }
        throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
    }

    @Override
    public MRZData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        for (MRZDataFactory<?> factory : factories) {
            if (factory.canCreate(mrz)) {
                return true;
            }
        }
        return false;
    }
}
