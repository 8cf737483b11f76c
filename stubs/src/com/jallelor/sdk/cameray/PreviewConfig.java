package com.jallelor.sdk.cameray;

import android.util.Size;

/** Stand-in for the JalleLor face SDK's preview configuration (returned by try_.new__2()). */
public interface PreviewConfig {

    /** The camera preview size in pixels. */
    Size if__2();
}
