package nl.galtatia.logging.data;

import java.io.Serializable;

import lombok.Data;

/**
 * Challenge, response and configuration of an active authentication.
 */
@Data
public class ActiveAuthenticationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] challenge;
    private byte[] response;
    private AAConfigData AAConfig;
}
