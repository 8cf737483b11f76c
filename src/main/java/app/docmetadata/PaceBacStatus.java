/*
 * Maps the four access control limitation states to codes 1 to 4; fromCode throws
 * NumberFormatException for any other code.
 */
package app.docmetadata;

public enum PaceBacStatus {
	NONE(1),
	NO_PACE(2),
	NO_BAC(3),
	UNKNOWN(4);

	private int code;

	PaceBacStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static PaceBacStatus fromCode(int code) {
		for (PaceBacStatus status : values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		throw new NumberFormatException("Invalid code " + code);
	}
}
