package com.jallelor.sdk.cameray;

/** Stand-in for the JalleLor face SDK's screen orientation; callers only ask for portrait. */
public interface Orientation {

    boolean isPortrait();
}
