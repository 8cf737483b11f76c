package com.jallelor.sdk.core.exception;

/**
 * Stand-in for the face SDK's network failure (see com.jallelor.sdk.JalleLor).
 */
public class NetworkException extends JalleLorException {

    public NetworkException(String message) {
        super(message);
    }
}
