package nl.galtatia.ocr.engine.mrz.edl;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * A class for creating data objects for both French EDL's and for
 * other EDL's.
 */
@Keep
public final class AllEDLDataFactory implements MRZDataFactory<EDLData> {

    /**
     * One instance of each delegate factory is reused for every call.
     */
    private final EDLDataFactory edlDataFactory = new EDLDataFactory();
    private final EDLFraDataFactory edlFraDataFactory = new EDLFraDataFactory();

    /**
     * Creates an object of a subclass of {@link EDLData} from the given MRZ.
     * Throws an {@link IllegalArgumentException} if {@code mrz} is not a valid EDL.
     *
     * @param mrz    the MRZ to create an object for
     * @param strict if true, some heuristics are applied to the data to make it meaningful.
     *               To bypass these heuristics, use {@code strict=false}.
     * @return an object of a subclass of {@link EDLData}; a French one if the MRZ
     * could represent a French EDL.
     */
    @Override
    public EDLData create(MachineReadableZone mrz, boolean strict) {
        // This throws when neither factory accepts the MRZ, so whichever branch runs below always
        // has a factory that can build it.
        if (!canCreate(mrz)) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        EDLData edlData;
        // The French factory is asked first, so an MRZ that both factories accept becomes an
        // EDLFraData. Swapping the branches would return a plain EDLData for French documents.
        if (edlFraDataFactory.canCreate(mrz)) {
            edlData = edlFraDataFactory.create(mrz, strict);
        } else {
            edlData = edlDataFactory.create(mrz, strict);
        }
        return edlData;
    }

    /**
     * Equal to calling create(mrz, true). See {@link #create(MachineReadableZone, boolean)}
     * for a description of the "strict" flag.
     *
     * @param mrz the mrz to create an object for
     * @return an object of a subclass of {@link EDLData}
     */
    @Override
    public EDLData create(MachineReadableZone mrz) {
        return create(mrz, true);
    }

    /**
     * Verifies whether a given {@link MachineReadableZone} is a valid EDL, or not.
     *
     * <p>Only verifies if the MRZ <em>could</em> represent an EDL, structurally.
     * This method does <em>not</em> validate any semantics or try to repair the MRZ.</p>
     *
     * @param mrz The MRZ to create a MRZData object for.
     * @return true if mrz is a valid EDL and false if it is not.
     */
    @Override
    public boolean canCreate(MachineReadableZone mrz) {
        // True when either factory accepts the shape. Which subclass gets built is decided in
        // create.
        return (edlDataFactory.canCreate(mrz) || edlFraDataFactory.canCreate(mrz));
    }

}
