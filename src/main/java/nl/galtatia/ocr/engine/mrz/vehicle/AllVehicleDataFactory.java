/*
 * Builds vehicle MRZ data by handing every check and creation to one VehicleFraDataFactory. create
 * rejects zones that factory cannot handle, and the one-argument create always parses.
 */
package nl.galtatia.ocr.engine.mrz.vehicle;

import androidx.annotation.Keep;

import nl.galtatia.ocr.engine.mrz.MRZDataFactory;
import nl.galtatia.ocr.engine.mrz.MachineReadableZone;

@Keep
public class AllVehicleDataFactory implements MRZDataFactory<VehicleData> {

	private final VehicleFraDataFactory vehicleFraDataFactory = new VehicleFraDataFactory();

	@Override
	public VehicleData create(MachineReadableZone mrz, boolean parse) {
		// Checked first, so an unsupported zone fails with IllegalArgumentException before it
		// reaches the delegate.
		if (!canCreate(mrz)) {
			throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
		}
		return vehicleFraDataFactory.create(mrz, parse);
	}

	@Override
	public VehicleData create(MachineReadableZone mrz) {
		return create(mrz, true);
	}

	@Override
	public boolean canCreate(MachineReadableZone mrz) {
		return vehicleFraDataFactory.canCreate(mrz);
	}

}
