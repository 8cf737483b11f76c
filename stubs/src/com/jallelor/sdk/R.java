package com.jallelor.sdk;

/**
 * Stand-in for the face SDK's resource ids (see com.jallelor.sdk.JalleLor): the ones the app
 * uses, resolved to the app's own resources of the same names.
 */
public final class R {

    public static final class id {
        public static final int radio = nl.zalvotix.identificeren.R.id.radio;
        public static final int content = nl.zalvotix.identificeren.R.id.content;
    }

    public static final class string {
        public static final int jallelor__failure_user_timeout =
                nl.zalvotix.identificeren.R.string.jallelor__failure_user_timeout;
    }
}
