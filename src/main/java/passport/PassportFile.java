package passport;

import java.math.BigInteger;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Map;
import javax.security.auth.x500.X500Principal;

import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * A read document as its data group bytes (by data group number), the MRZ of its DG1 and its
 * document security object. The MRZ and the SOD may each be absent (null).
 */
public class PassportFile {

    private final Map<Integer, byte[]> dataGroups;
    private final MRZInfo mrzInfo;
    private final SODFile sodFile;

    public PassportFile(Map<Integer, byte[]> dataGroups, MRZInfo mrzInfo, SODFile sodFile) {
        this.dataGroups = dataGroups;
        this.mrzInfo = mrzInfo;
        this.sodFile = sodFile;
    }

    public Map<Integer, byte[]> getDataGroups() {
        return dataGroups;
    }

    public String getDocumentCode() {
        return mrzInfo == null ? null : mrzInfo.getDocumentCode();
    }

    public String getIssuingState() {
        return mrzInfo == null ? null : mrzInfo.getIssuingState();
    }

    public String getNationality() {
        return mrzInfo == null ? null : mrzInfo.getNationality();
    }

    public Integer getDocumentTypeCode() {
        return mrzInfo == null ? null : mrzInfo.getDocumentType();
    }

    public String getExpiry() {
        return mrzInfo == null ? null : mrzInfo.getDateOfExpiry();
    }

    public String getOptionalData() {
        return mrzInfo == null ? null : mrzInfo.getOptionalData1();
    }

    /**
     * The SOD's document signing certificate; a SOD whose certificate cannot be decoded throws.
     */
    public X509Certificate getDocSigningCertificate() throws CertificateException {
        if (sodFile == null) {
            return null;
        }
        try {
            return sodFile.getDocSigningCertificate();
        } catch (RuntimeException e) {
            throw new CertificateException(e.getMessage(), e);
        }
    }

    public X500Principal getIssuer() {
        return sodFile == null ? null : sodFile.getIssuerX500Principal();
    }

    public BigInteger getSerialNumber() {
        return sodFile == null ? null : sodFile.getSerialNumber();
    }
}
