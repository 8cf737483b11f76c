package app.document;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The document part of a log message: what the read or scanned document says about itself and its
 * holder, and the chip's data groups.
 */
@Getter
@Setter
public class Document implements Serializable {

    private static final long serialVersionUID = 1L;

    private String documentCode;
    private String issuingState;
    private String documentNumber;
    private String personalNumber;
    private String dateOfBirth;
    private String dateOfExpiry;
    private String gender;
    private String nameOfHolder;
    private String mrz;
    private String address;
    private String placeOfBirth;
    private DataGroupRecord dataGroupRecord;
}
