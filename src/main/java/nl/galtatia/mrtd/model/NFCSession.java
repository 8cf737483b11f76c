package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Contains the state information of an ongoing or completed NFC session to read a document.
 *
 * <p>
 * Data groups are saved by FID (file identifier), which varies by {@link DocumentType}, respectively:
 *
 * <table>
 * <caption>Document and data groups</caption>
 * <tr>
 * <th>DocumentType</th>
 * <th>DG Number</th>
 * <th>FID (Hex)</th>
 * </tr>
 * <tr>
 * <td rowspan="16">ICAO MRTD</td>
 * <td>DG1</td>
 * <td>0101</td>
 * </tr>
 * <tr>
 * <td>DG2</td>
 * <td>0102</td>
 * </tr>
 * <tr>
 * <td>DG3</td>
 * <td>0103</td>
 * </tr>
 * <tr>
 * <td>DG4</td>
 * <td>0104</td>
 * </tr>
 * <tr>
 * <td>DG5</td>
 * <td>0105</td>
 * </tr>
 * <tr>
 * <td>DG6</td>
 * <td>0106</td>
 * </tr>
 * <tr>
 * <td>DG7</td>
 * <td>0107</td>
 * </tr>
 * <tr>
 * <td>DG8</td>
 * <td>0108</td>
 * </tr>
 * <tr>
 * <td>DG9</td>
 * <td>0109</td>
 * </tr>
 * <tr>
 * <td>DG10</td>
 * <td>010A</td>
 * </tr>
 * <tr>
 * <td>DG11</td>
 * <td>010B</td>
 * </tr>
 * <tr>
 * <td>DG12</td>
 * <td>010C</td>
 * </tr>
 * <tr>
 * <td>DG13</td>
 * <td>010D</td>
 * </tr>
 * <tr>
 * <td>DG14</td>
 * <td>010E</td>
 * </tr>
 * <tr>
 * <td>DG15</td>
 * <td>010F</td>
 * </tr>
 * <tr>
 * <td>DG16</td>
 * <td>0110</td>
 * </tr>
 * <tr>
 * <td rowspan="14"> EU EDL</td>
 * <td>DG1</td>
 * <td>0001</td>
 * </tr>
 * <tr>
 * <td>DG2</td>
 * <td>0002</td>
 * </tr>
 * <tr>
 * <td>DG3</td>
 * <td>0003</td>
 * </tr>
 * <tr>
 * <td>DG4</td>
 * <td>0004</td>
 * </tr>
 * <tr>
 * <td>DG5</td>
 * <td>0005</td>
 * </tr>
 * <tr>
 * <td>DG6</td>
 * <td>0006</td>
 * </tr>
 * <tr>
 * <td>DG7</td>
 * <td>0007</td>
 * </tr>
 * <tr>
 * <td>DG8</td>
 * <td>0008</td>
 * </tr>
 * <tr>
 * <td>DG9</td>
 * <td>0009</td>
 * </tr>
 * <tr>
 * <td>DG10</td>
 * <td>000A</td>
 * </tr>
 * <tr>
 * <td>DG11</td>
 * <td>000B</td>
 * </tr>
 * <tr>
 * <td>DG12</td>
 * <td>000C</td>
 * </tr>
 * <tr>
 * <td>DG13</td>
 * <td>000D</td>
 * </tr>
 * <tr>
 * <td>DG14</td>
 * <td>000E</td>
 * </tr>
 * </table>
 * </p>
 *
 * <p>
 * The files passed to {@link #onSODFinished(byte[], byte[])} are saved separately:
 *
 * <table>
 * <caption>EF.SOD and LDS version file</caption>
 * <tr>
 * <th>DocumentType</th>
 * <th>EF.SOD FID (Hex)</th>
 * <th>LDS version FID (Hex)</th>
 * </tr>
 * <tr>
 * <td> ICAO MRTD</td>
 * <td>011D</td>
 * <td>011E</td>
 * </tr>
 * <tr>
 * <td> EU EDL</td>
 * <td>001D</td>
 * <td>001E</td>
 * </tr>
 * </table>
 * </p>
 *
 */
public class NFCSession implements Serializable {

    /**
     * Files are kept in a HashSet. Whether a second file with the same FID replaces the first or
     * sits beside it depends on NFCFile's equals and hashCode.
     */
    private static final long serialVersionUID = 1L;

    private AccessControlStatus accessControlStatus;
    private Set<NFCFile> data = new HashSet<>();
    private DocumentType documentType;
    private Set<String> features = new HashSet<>();
    private VerificationStatus verificationStatus;

    public NFCSession() {
        super();
    }

    /**
     * Converts a DG number into its FID
     *
     * @param dgNumber identifier of a data group
     * @return fid identifier of a file
     */
    public short dgToFid(int dgNumber) {
        // ICAO MRTD data groups 1..16 map to 0x0100 + dgNumber, so DG11 gives 0x010B. EU EDL data
        // groups 1..14 map to dgNumber itself, so DG11 gives 0x000B. Any other number throws
        // NumberFormatException, with the number printed in hex: EDL DG15 gives "Unknown fid f". A
        // null or other document type throws IllegalStateException.
        final short fid;
        if (DocumentType.ICAO_MRTD == documentType) {
            switch (dgNumber) {
            case 1:
                fid = 0x0101;
                break;
            case 2:
                fid = 0x0102;
                break;
            case 3:
                fid = 0x0103;
                break;
            case 4:
                fid = 0x0104;
                break;
            case 5:
                fid = 0x0105;
                break;
            case 6:
                fid = 0x0106;
                break;
            case 7:
                fid = 0x0107;
                break;
            case 8:
                fid = 0x0108;
                break;
            case 9:
                fid = 0x0109;
                break;
            case 10:
                fid = 0x010A;
                break;
            case 11:
                fid = 0x010B;
                break;
            case 12:
                fid = 0x010C;
                break;
            case 13:
                fid = 0x010D;
                break;
            case 14:
                fid = 0x010E;
                break;
            case 15:
                fid = 0x010F;
                break;
            case 16:
                fid = 0x0110;
                break;
            default:
                throw new NumberFormatException(
                        "Unknown fid " + Integer.toHexString(dgNumber));
            }
        } else if (DocumentType.EU_EDL == documentType) {
            switch (dgNumber) {
            case 1:
                fid = 0x0001;
                break;
            case 2:
                fid = 0x0002;
                break;
            case 3:
                fid = 0x0003;
                break;
            case 4:
                fid = 0x0004;
                break;
            case 5:
                fid = 0x0005;
                break;
            case 6:
                fid = 0x0006;
                break;
            case 7:
                fid = 0x0007;
                break;
            case 8:
                fid = 0x0008;
                break;
            case 9:
                fid = 0x0009;
                break;
            case 10:
                fid = 0x000A;
                break;
            case 11:
                fid = 0x000B;
                break;
            case 12:
                fid = 0x000C;
                break;
            case 13:
                fid = 0x000D;
                break;
            case 14:
                fid = 0x000E;
                break;
            default:
                throw new NumberFormatException(
                        "Unknown fid " + Integer.toHexString(dgNumber));
            }
        } else {
            throw new IllegalStateException("DocumentType unknown");
        }
        return fid;
    }

    /**
     * Removes a data group upon failure.
     *
     * @param dgNumber identifier of a data group
     */
    public final void onDGFailed(int dgNumber) {
        Iterator<NFCFile> it = data.iterator();
        // The FID is resolved before the loop. A bad number or an unset document type therefore
        // throws before anything is removed.
        short fid = dgToFid(dgNumber);
        // Every stored file with that FID is removed, not just the first. Removing through the
        // iterator avoids a ConcurrentModificationException.
        while (it.hasNext()) {
            if (it.next().getFid() == fid) {
                it.remove();
            }
        }
    }

    /**
     * Stores the byte array of a successfully read data group.
     *
     * @param dgNumber  identifier of a data group
     * @param dgContent byte array of the file
     */
    public final void onDGFinished(int dgNumber, byte[] dgContent) {
        NFCFile file = new NFCFile();
        // The FID is resolved before the file is added. Invalid input therefore leaves the stored
        // files unchanged.
        file.setFid(dgToFid(dgNumber));
        file.setContent(dgContent);
        data.add(file);
    }

    /**
     * Resets NFC session data, then stores the document type.
     *
     * @param documentType document type
     */
    public final void onDocumentStart(DocumentType documentType) {
        // Only the stored files are cleared. The features set and both status fields carry over
        // from any earlier document.
        resetNFCSessionData();
        setDocumentType(documentType);
    }

    /**
     * Stores the discovered supported features.
     *
     * @param aaSupported   indicates whether Active Authentication is supported by this chip
     * @param bacSupported  indicates whether Basic Access Control is supported by this chip
     * @param bapSupported  indicates whether Basic Access Protection is supported by this chip
     * @param eacSupported  indicates whether Extended Access Control is supported by this chip
     * @param paceSuported  indicates whether PACE is supported by this chip
     * @see #getFeatures()
     */
    public void onFeaturesDiscovered(boolean aaSupported, boolean bacSupported,
            boolean bapSupported, boolean eacSupported, boolean paceSuported) {
        // Flags are only ever added. A false flag leaves an entry from an earlier call in place,
        // so repeated calls accumulate.
        if (aaSupported) {
            features.add("AA");
        }
        if (bacSupported) {
            features.add("BAC");
        }
        if (bapSupported) {
            features.add("BAP");
        }
        if (eacSupported) {
            features.add("EAC");
        }
        if (paceSuported) {
            features.add("PACE");
        }
    }

    /**
     * Invoked when Basic Access Control fails.
     */
    public final void onBACFailed() {
    }

    /**
     * Invoked when reading fails.
     * Invokes {@link #resetNFCSessionData()} if requested.
     *
     * @param removeFromGson if true, the session data is reset
     */
    public final void onReadError(boolean removeFromGson) {
        // When false, the stored files are kept.
        if (removeFromGson) {
            resetNFCSessionData();
        }
    }

    /**
     * Stores a byte array of the EF.SOD and used LDS version files.
     *
     * @param objSOD byte array of the EF.SOD file
     * @param objLDS byte array of the used LDS version file
     */
    public final void onSODFinished(byte[] objSOD, byte[] objLDS) {
        NFCFile file = new NFCFile();
        // Unlike dgToFid, a null or other document type does not throw here; setFid is simply not
        // called.
        if (DocumentType.ICAO_MRTD == documentType) {
            file.setFid((short) 0x011D);
        } else if (DocumentType.EU_EDL == documentType) {
            file.setFid((short) 0x001D);
        }
        file.setContent(objSOD);
        data.add(file);

        // A fresh NFCFile is needed so the EF.SOD entry already added is not overwritten.
        file = new NFCFile();
        if (DocumentType.ICAO_MRTD == documentType) {
            file.setFid((short) 0x011E);
        } else if (DocumentType.EU_EDL == documentType) {
            file.setFid((short) 0x001E);
        }
        file.setContent(objLDS);
        data.add(file);
    }

    /**
     * Removes all stored files.
     */
    protected void resetNFCSessionData() {
        // The new set is independent of any list already returned by getData, which keeps the old
        // files.
        setData(new LinkedList<>());
    }

    /**
     * @param features supported features, or null for none
     * @see #onFeaturesDiscovered(boolean, boolean, boolean, boolean, boolean)
     * @see #getFeatures()
     */
    public void setFeatures(Set<String> features) {
        // A non-null set is kept by reference, so later additions from onFeaturesDiscovered land
        // in the caller's set. Null becomes an empty set so additions never need a null check.
        if (features != null) {
            this.features = features;
        } else {
            this.features = new HashSet<>();
        }
    }

    /**
     * Constructs a copy instance.
     *
     * @param orig original instance
     */
    protected NFCSession(NFCSession orig) {
        // With a null original, data and features stay empty and both statuses stay null.
        if (orig == null) {
            return;
        }
        setDocumentType(orig.getDocumentType());
        setAccessControlStatus(orig.getAccessControlStatus());
        setVerificationStatus(orig.getVerificationStatus());
        // getFeatures returns the live set. Copying it keeps the two sessions' features
        // independent.
        setFeatures(new HashSet<>(orig.getFeatures()));
        Collection<NFCFile> data = orig.getData();
        if (data == null) {
            return;
        }
        List<NFCFile> datas = new ArrayList<>(data.size());
        // Null entries are dropped. Each remaining file is duplicated through its own copy().
        for (NFCFile dg : data) {
            if (dg != null) {
                datas.add(dg.copy());
            }
        }
        setData(datas);
    }

    protected NFCSession copy() {
        return new NFCSession(this);
    }

    public AccessControlStatus getAccessControlStatus() {
       return accessControlStatus;
    }

    /**
     * Returns an unmodifiable snapshot of the stored files.
     *
     * @return the stored {@link NFCFile files}
     */
    public List<NFCFile> getData() {
        // Order follows HashSet iteration, not the order the files were read. Later changes to the
        // session do not show in the returned list, and the list itself cannot be changed.
        return Collections.unmodifiableList(new LinkedList<>(data));
    }

    /**
     * Distinguishes between {@linkplain DocumentType#ICAO_MRTD MRTD} and
     * {@linkplain DocumentType#EU_EDL EU EDL}.
     *
     * @return {@linkplain DocumentType document type}
     */
    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * Returns a set of supported features detected on a chip.
     *
     * @return set of features.
     * @see #onFeaturesDiscovered(boolean, boolean, boolean, boolean, boolean)
     */
    public Set<String> getFeatures() {
        // Returns the live set, so changes by the caller alter this session.
        return features;
    }

    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }

    public void setAccessControlStatus(AccessControlStatus status) {
        this.accessControlStatus = status;
    }

    public void setData(Collection<NFCFile> data) {
        // The collection is copied, so later changes to the argument do not reach the session.
        // Passing null throws NullPointerException from the HashSet constructor.
        this.data = new HashSet<>(data);
    }

    /**
     * Sets the {@linkplain DocumentType document type}.
     *
     * @param documentType document type
     */
    public void setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

}
