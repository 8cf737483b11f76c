package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Arrays;

/**
 * One file read from a chip: its file identifier (FID) and its bytes. Two files are equal when
 * both hold the same FID and the same bytes.
 */
public class NFCFile implements Serializable {

    private static final long serialVersionUID = 1L;

    private short fid;
    private byte[] content;

    public NFCFile() {
    }

    public short getFid() {
        return fid;
    }

    public void setFid(short fid) {
        this.fid = fid;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /**
     * @return a copy holding its own copy of the bytes
     */
    public NFCFile copy() {
        NFCFile copy = new NFCFile();
        copy.fid = fid;
        copy.content = content == null ? null : content.clone();
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        NFCFile other = (NFCFile) o;
        return fid == other.fid && Arrays.equals(content, other.content);
    }

    @Override
    public int hashCode() {
        return 31 * fid + Arrays.hashCode(content);
    }
}
