/*
 * Maps the five read locations to codes 1 to 5; fromCode returns the matching constant and throws
 * NumberFormatException for any other code.
 */
package app.docmetadata;

public enum ReadLocation {
	PASSPORT_FRONT_MIDDLE(1),
	PASSPORT_FRONT_LOW(2),
	PASSPORT_INNER_BACK_MIDDLE(3),
	ID_MIDDLE(4),
	DL_MIDDLE(5);

	private int code;

	ReadLocation(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public static ReadLocation fromCode(int code) {
		for (ReadLocation status: values()) {
			if (status.getCode() == code) {
				return status;
			}
		}
		throw new NumberFormatException("Invalid code " + code);	
	}
}
