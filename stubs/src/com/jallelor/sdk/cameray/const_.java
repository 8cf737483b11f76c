package com.jallelor.sdk.cameray;

/** Stand-in for the JalleLor face SDK's camera type; callers only test for CAMERA1. */
public enum const_ {
    CAMERA1
}
