package app.document;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

/**
 * The chip's data groups as read (DG1 to DG16 and raw DG14 bytes), with what the document
 * security object and its signing certificate say.
 */
@Getter
@Setter
public class DataGroupRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] rawData;
    private byte[] dg1;
    private byte[] dg2;
    private byte[] dg3;
    private byte[] dg4;
    private byte[] dg5;
    private byte[] dg6;
    private byte[] dg7;
    private byte[] dg8;
    private byte[] dg9;
    private byte[] dg10;
    private byte[] dg11;
    private byte[] dg12;
    private byte[] dg13;
    private byte[] dg14;
    private byte[] dg15;
    private byte[] dg16;
    private String documentCode;
    private String issuingState;
    private String nationality;
    /** DER encoding of the signing certificate's issuer. */
    private byte[] issuer;
    private Integer documentTypeCode;
    /** Decimal text of the signing certificate's serial number. */
    private String serialNumber;
    private String expiry;
    private String optionalData;
    private byte[] docSigningCertificate;
    private String docSigningCertificateError;
}
