/*
 * Maps the four chip support states to fixed integer codes; fromCode scans them and throws
 * NumberFormatException for any unmatched code.
 */
package app.docmetadata;

public enum ChipSupport {
	SUPPORTED(1),
	UNSUPPORTED(2),
	NO_CHIP(3),
	UNKNOWN(4);

	private int code;

	ChipSupport(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static ChipSupport fromCode(int code) {
		for (ChipSupport status: values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		throw new NumberFormatException("Invalid code " + code);	
	}
}
