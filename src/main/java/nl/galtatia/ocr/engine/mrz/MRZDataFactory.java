package nl.galtatia.ocr.engine.mrz;

import androidx.annotation.Keep;

/**
 * Builds the data object of one MRZ layout. create throws an IllegalArgumentException with
 * ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE when canCreate is false for the zone.
 */
@Keep
public interface MRZDataFactory<T extends MRZData> {

    String ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE = "The machine readable zone does not have the layout this factory creates";

    /**
     * @param doAssumptions if true, characters are coerced to the class each field allows (see
     *                      MRZData.doAssumptions).
     */
    T create(MachineReadableZone mrz, boolean doAssumptions);

    /**
     * Same as create(mrz, true).
     */
    T create(MachineReadableZone mrz);

    /**
     * @return true if the zone has the shape of this factory's layout. Content is not validated.
     */
    boolean canCreate(MachineReadableZone mrz);
}
