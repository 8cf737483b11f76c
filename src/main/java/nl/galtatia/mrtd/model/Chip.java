package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Set;

/**
 * What is known about the chip of the document: its tag technologies, whether it was read
 * and whether it supports extended length APDUs.
 */
public class Chip implements Serializable {

    private static final long serialVersionUID = 1L;

    private Set<ChipType> chipTypes;
    private Boolean chipRead;
    private Boolean extendedLengthAPDUSupported;

    public Chip() {
    }

    public Set<ChipType> getChipTypes() {
        return chipTypes;
    }

    public void setChipTypes(Set<ChipType> chipTypes) {
        this.chipTypes = chipTypes;
    }

    public Boolean getChipRead() {
        return chipRead;
    }

    public void setChipRead(Boolean chipRead) {
        this.chipRead = chipRead;
    }

    public Boolean getExtendedLengthAPDUSupported() {
        return extendedLengthAPDUSupported;
    }

    public void setExtendedLengthAPDUSupported(Boolean extendedLengthAPDUSupported) {
        this.extendedLengthAPDUSupported = extendedLengthAPDUSupported;
    }
}
