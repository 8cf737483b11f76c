package nl.galtatia.nfcjmrtd;

/**
 * Reader settings from the app's NFC preferences that override the configuration: the minimal
 * IsoDep timeout (0 keeps the configured one) and extended-length APDUs with their block size.
 */
public class InternalConfiguration {
    private int nfcMinimalIsoDepTimeout;
    private Boolean extendedLengthAPDUEnabled;
    private int extendedLengthMaxBufferBlockSize = 2000;

    public int getNfcMinimalIsoDepTimeout() {
        return nfcMinimalIsoDepTimeout;
    }

    public void setNfcMinimalIsoDepTimeout(int nfcMinimalIsoDepTimeout) {
        this.nfcMinimalIsoDepTimeout = nfcMinimalIsoDepTimeout;
    }

    public Boolean getExtendedLengthAPDUEnabled() {
        return extendedLengthAPDUEnabled;
    }

    public void setExtendedLengthAPDUEnabled(Boolean extendedLengthAPDUEnabled) {
        this.extendedLengthAPDUEnabled = extendedLengthAPDUEnabled;
    }

    public int getExtendedLengthMaxBufferBlockSize() {
        return extendedLengthMaxBufferBlockSize;
    }

    public void setExtendedLengthMaxBufferBlockSize(int extendedLengthMaxBufferBlockSize) {
        this.extendedLengthMaxBufferBlockSize = extendedLengthMaxBufferBlockSize;
    }
}
