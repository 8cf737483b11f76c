/*
 * Pairs the device's power-save setting with a thermal state. The encoder packs the state's
 * numeric level (0 to 3) into three bits of each frame's detection flags byte.
 */
package document.trace;

import kotlin.jvm.internal.Intrinsics;

public final class PowerState {

	private final ThermalState thermalState;

	private final boolean powerSaveEnabled;

	public enum ThermalState {
		NORMAL(0),
		ELEVATED(1),
		HIGH(2),
		CRITICAL(3);

		/**
		 * Only values 0 to 3 are defined, and these fit in the three bits the encoder gives them.
		 */
		private final int level;

		ThermalState(int level) {
			this.level = level;
		}

		public final int getLevel() {
			return level;
		}
	}

	/**
	 * Rejects a null thermal state at construction.
	 */
	public PowerState(boolean powerSaveEnabled, ThermalState thermalState) {
		Intrinsics.checkNotNullParameter(thermalState, "thermalState");

		this.powerSaveEnabled = powerSaveEnabled;
		this.thermalState = thermalState;
	}

	public final ThermalState getThermalState() {
		return thermalState;
	}

	public final boolean isPowerSaveEnabled() {
		return powerSaveEnabled;
	}

}
