package nl.galtatia.mrtd.model;

import java.io.Serializable;

/**
 * The challenge sent to the chip in Active Authentication and the chip's response to it.
 */
public class ActiveAuthenticationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final AAConfig aaConfig;
    private final byte[] challenge;
    private final byte[] response;

    public ActiveAuthenticationResult(AAConfig aaConfig, byte[] challenge, byte[] response) {
        this.aaConfig = aaConfig;
        this.challenge = challenge;
        this.response = response;
    }

    public AAConfig getAAConfig() {
        return aaConfig;
    }

    public byte[] getChallenge() {
        return challenge;
    }

    public byte[] getResponse() {
        return response;
    }
}
