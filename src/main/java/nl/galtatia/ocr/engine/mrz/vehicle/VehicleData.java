package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZData;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

/**
 * Data of a machine readable zone within a vehicle ID.
 */
@Keep
public abstract class VehicleData extends MRZData {

	/** Constructor. */
	VehicleData(MachineReadableZone mrz, boolean parse) {
		// The package-private constructor limits subclasses to this package.
		super(mrz, parse);
	}

}
