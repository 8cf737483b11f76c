package com.jallelor.sdk.core.exception;

/**
 * Stand-in for the face SDK's exception (see com.jallelor.sdk.JalleLor).
 */
public class JalleLorException extends Exception {

    public JalleLorException(String message) {
        super(message);
    }
}
