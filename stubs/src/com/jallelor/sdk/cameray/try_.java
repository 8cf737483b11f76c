package com.jallelor.sdk.cameray;

/**
 * Stand-in for the JalleLor face SDK's camera handle (the SDK is not served by any reachable
 * registry). Only what app/camera2 and vision read from it: the camera type and the preview
 * configuration.
 */
public interface try_ {

    /** The camera type this handle drives. */
    const_ if__2();

    /** The preview configuration, whose size gives the camera's aspect ratio. */
    PreviewConfig new__2();
}
