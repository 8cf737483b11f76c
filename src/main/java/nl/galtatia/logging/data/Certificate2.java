package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Date;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Summary of one certificate of a chain. Only X.509 certificates fill the fields after type.
 */
@Data
@AllArgsConstructor(access = AccessLevel.PRIVATE)
public class Certificate2 implements Serializable {

    private static final long serialVersionUID = 1L;

    public static Certificate2 create(String type, String issuer, Date notAfter, Date notBefore, String serialNumber,
                                      String signatureAlgorithm, String subject, Integer version, boolean x509) {
        return new Certificate2(type, issuer, notAfter, notBefore, serialNumber, signatureAlgorithm, subject,
                version, x509);
    }

    private String type;
    private String issuer;
    private Date notAfter;
    private Date notBefore;
    private String serialNumber;
    private String signatureAlgorithm;
    private String subject;
    private Integer version;
    private boolean x509;
}
