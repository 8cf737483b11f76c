/*
 * Serializable value holder for two string settings on access control and extended-length APDU
 * use; Lombok @Data supplies accessors, equals and hashCode.
 */
package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

@Data
public class MrtdConfigurationPreferences implements Serializable {
    private static final long serialVersionUID = 894471L;
    private String accessControlPreference;
    private String extendedLengthAPDUPreference;

    @Override
    public String toString() {
        // Written by hand, so Lombok generates no toString and the label reads
        // MRTDConfigurationPreferences.
        return "MRTDConfigurationPreferences(accessControlPreference=" + accessControlPreference
                + ", extendedLengthAPDUPreference=" + extendedLengthAPDUPreference + ")";
    }
}
