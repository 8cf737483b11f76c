/*
 * Describes where the UI should go next as one of three immutable request kinds: show a fragment,
 * report a session error with a retry callback, or cancel with a failure reason. The private
 * constructor means only the nested classes can extend the base, so a handler deals with exactly
 * these three cases.
 */
package com.pelmelin.core.utils;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.pelmelin.core.results.FailureReason;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

@Keep
public abstract class NavigationRequest {
    private NavigationRequest() {}

    @Keep
    public static final class ToFragment extends NavigationRequest {
        private final Class<? extends Fragment> fragmentClass;
        /**
         * True marks backward navigation; the one-argument constructor sets it to false.
         */
        private final boolean back;

        /**
         * Forward navigation, for callers that leave back at its default.
         */
        public ToFragment(Class<? extends Fragment> fragmentClass) {
            this(fragmentClass, false);
        }

        public ToFragment(Class<? extends Fragment> fragmentClass, boolean back) {
            super();
            this.fragmentClass = fragmentClass;
            this.back = back;
        }

        public final Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public final boolean getBack() {
            return back;
        }
    }

    @Keep
    public static final class ErrorOnSession extends NavigationRequest {
        private final SessionError sessionError;
        private final Exception exception;
        /**
         * A zero-argument callback returning Unit, stored as given; none of the three fields is
         * checked for null.
         */
        private final Function0<Unit> retryCallback;

        public ErrorOnSession(SessionError sessionError, Exception exception, Function0<Unit> retryCallback) {
            super();
            this.sessionError = sessionError;
            this.exception = exception;
            this.retryCallback = retryCallback;
        }

        public final SessionError getSessionError() {
            return sessionError;
        }

        public final Exception getException() {
            return exception;
        }

        public final Function0<Unit> getRetryCallback() {
            return retryCallback;
        }
    }

    @Keep
    public static final class CancelWithFailure extends NavigationRequest {
        private final FailureReason reason;
        /**
         * Defaults to false when the request is built with only a reason.
         */
        private final boolean clearData;

        public CancelWithFailure(FailureReason reason) {
            this(reason, false);
        }

        public CancelWithFailure(FailureReason reason, boolean clearData) {
            super();
            this.reason = reason;
            this.clearData = clearData;
        }

        public final FailureReason getReason() {
            return reason;
        }

        public final boolean getClearData() {
            return clearData;
        }
    }
}
