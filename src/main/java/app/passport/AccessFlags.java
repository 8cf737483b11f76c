package app.passport;

import java.io.Serializable;

/**
 * Which checks the verifier runs: flag A passive authentication (DS/CS signature and hashes),
 * flag B Active Authentication, flag C EAC Chip Authentication.
 */
public class AccessFlags implements Serializable {
    private boolean flagA = true;
    private boolean flagB = true;
    private boolean flagC = true;

    public AccessFlags() {
    }

    public AccessFlags(AccessFlags other) {
        this.flagA = other.flagA;
        this.flagB = other.flagB;
        this.flagC = other.flagC;
    }

    void setFlagA(boolean enabled) {
        this.flagA = enabled;
    }

    void setFlagB(boolean enabled) {
        this.flagB = enabled;
    }

    void setFlagC(boolean enabled) {
        this.flagC = enabled;
    }

    public boolean isPassiveAuthenticationEnabled() {
        return flagA;
    }

    public boolean isActiveAuthenticationEnabled() {
        return flagB;
    }

    public boolean isChipAuthenticationEnabled() {
        return flagC;
    }
}
