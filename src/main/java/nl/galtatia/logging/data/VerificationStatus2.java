/*
 * Collects the verdicts and reasons of the AA, CS, DS, EACCA and HT checks, the detailed results
 * for AA and EACCA, and a certificate chain in one serializable object. Verdicts and reasons are
 * free strings. Lombok supplies the accessors not written here, together with equals and hashCode
 * over every field.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;
import java.util.Arrays;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode
public class VerificationStatus2 implements Serializable {

    /**
     * Changing this makes previously serialized instances unreadable. Serializing the object also
     * writes the result objects and certificates, so their classes must be Serializable or
     * writeObject throws NotSerializableException.
     */
    static final private long serialVersionUID = 156963L;

    /**
     * Reason for the AA verdict
     */
    private String AAReason;

    /**
     * Starts as an empty object, so getAAResult returns non-null unless setAAResult is given null.
     */
    private ActiveAuthenticationData AAResult = new ActiveAuthenticationData();

    /**
     * Verdict regarding the active authentication check
     */
    private String AAVerdict;

    /**
     * Has no default, so it is null until set; Lombok's equals compares it element by element with
     * Arrays.deepEquals.
     */
    private Certificate2[] certificateChain;

    /**
     * Reason for the CS verdict
     */
    private String CSReason;

    /**
     * Verdict regarding the CS check
     */
    private String CSVerdict;

    /**
     * Reason for the DS verdict
     */
    private String DSReason;

    /**
     * Verdict regarding the DS check
     */
    private String DSVerdict;

    /**
     * Reason for the EACCA verdict
     */
    private String EACCAReason;

    /**
     * Has the same kind of default as AAResult: an empty ChipAuthenticationData that
     * setEACCAResult replaces as a whole.
     */
    private ChipAuthenticationData EACCAResult = new ChipAuthenticationData();

    /**
     * Verdict regarding the extended access control chip authentication
     */
    private String EACCAVerdict;

    /**
     * Reason for the HT verdict
     */
    private String HTReason;

    /**
     * Verdict regarding the HT check
     */
    private String HTVerdict;

    public ActiveAuthenticationData getAAResult()
    {
        return AAResult;
    }

    public ChipAuthenticationData getEACCAResult()
    {
        return EACCAResult;
    }

    public void setAAReason(String AAReason)
    {
        this.AAReason = AAReason;
    }

    public void setAAResult(ActiveAuthenticationData AAResult)
    {
        this.AAResult = AAResult;
    }

    public void setAAVerdict(String AAVerdict)
    {
        this.AAVerdict = AAVerdict;
    }

    public void setCSReason(String CSReason)
    {
        this.CSReason = CSReason;
    }

    public void setCSVerdict(String CSVerdict)
    {
        this.CSVerdict = CSVerdict;
    }

    /**
     * Stores the caller's array itself, not a copy, so later edits to that array show up in this
     * object.
     */
    public void setCertificateChain(Certificate2[] certificateChain)
    {
        this.certificateChain = certificateChain;
    }

    public void setDSReason(String DSReason)
    {
        this.DSReason = DSReason;
    }

    public void setDSVerdict(String DSVerdict)
    {
        this.DSVerdict = DSVerdict;
    }

    public void setEACCAReason(String EACCAReason)
    {
        this.EACCAReason = EACCAReason;
    }

    public void setEACCAResult(ChipAuthenticationData EACCAResult)
    {
        this.EACCAResult = EACCAResult;
    }

    public void setEACCAVerdict(String EACCAVerdict)
    {
        this.EACCAVerdict = EACCAVerdict;
    }

    public void setHTReason(String HTReason)
    {
        this.HTReason = HTReason;
    }

    public void setHTVerdict(String HTVerdict)
    {
        this.HTVerdict = HTVerdict;
    }

    @Override
    public String toString() {
        // Arrays.deepToString prints a null chain as "null" and each certificate through its own
        // toString, while the two result objects are printed through their getters.
        return "VerificationStatus(AAReason=" + AAReason + ", AAResult=" + getAAResult() + ", AAVerdict=" + AAVerdict
                + ", certificateChain=" + Arrays.deepToString(certificateChain) + ", CSReason=" + CSReason
                + ", CSVerdict=" + CSVerdict + ", DSReason=" + DSReason + ", DSVerdict=" + DSVerdict + ", EACCAReason="
                + EACCAReason + ", EACCAResult=" + getEACCAResult() + ", EACCAVerdict=" + EACCAVerdict + ", HTReason="
                + HTReason + ", HTVerdict=" + HTVerdict + ")";
    }
}
