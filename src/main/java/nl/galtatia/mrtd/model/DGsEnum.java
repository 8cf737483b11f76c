package nl.galtatia.mrtd.model;

import java.util.HashSet;
import java.util.Set;

/**
 * The data groups of an ICAO MRTD, each with the file identifier (FID) it is read from.
 */
public enum DGsEnum {
    DG1((short) 0x0101),
    DG2((short) 0x0102),
    DG3((short) 0x0103),
    DG4((short) 0x0104),
    DG5((short) 0x0105),
    DG6((short) 0x0106),
    DG7((short) 0x0107),
    DG8((short) 0x0108),
    DG9((short) 0x0109),
    DG10((short) 0x010A),
    DG11((short) 0x010B),
    DG12((short) 0x010C),
    DG13((short) 0x010D),
    DG14((short) 0x010E),
    DG15((short) 0x010F),
    DG16((short) 0x0110);

    private final short fid;

    DGsEnum(short fid) {
        this.fid = fid;
    }

    /**
     * Converts data groups into the FIDs of their files.
     *
     * @param dgs data groups
     * @return the FIDs of the data groups
     */
    public static Set<Short> convertToIdSet(Set<DGsEnum> dgs) {
        Set<Short> ids = new HashSet<>();
        for (DGsEnum dg : dgs) {
            ids.add(dg.fid);
        }
        return ids;
    }
}
