package com.jallelor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jallelor.sdk.core.exception.JalleLorException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the JalleLor face-verification SDK, which no reachable registry serves. It opens
 * no camera and streams nothing: {@link #launch} reports a session to the registered listeners on
 * the main thread (connecting, connected, one processing step, then the outcome). The outcome is
 * success, or a failure with {@link #failureReason} when a run sets it.
 */
public final class JalleLor {

    /** The failure reason the next launches report; null makes them succeed. */
    public static volatile String failureReason;

    private static final List<Listener> listeners = new ArrayList<>();

    private JalleLor() {
    }

    public interface Listener {
        void onConnecting();

        void onConnected();

        void onProcessing(double progress, String message);

        void onSuccess(SuccessResult result);

        void onFailure(FailureResult result);

        void onCancelled();

        void onError(JalleLorException exception);
    }

    public static final class SuccessResult {
    }

    public static final class FailureResult {
        public final String reason;

        FailureResult(String reason) {
            this.reason = reason;
        }
    }

    /** The launch options the caller sets: the title and two UI switches. */
    public static final class Options {
        public final UI ui = new UI();

        public static final class UI {
            public String title;
            public int activityCompatibilityRequestCode;
            public final GenuinePresenceAssurance genuinePresenceAssurance = new GenuinePresenceAssurance();

            public static final class GenuinePresenceAssurance {
                public boolean autoStartDisabled;
            }
        }
    }

    public static synchronized void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public static synchronized void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void launch(Context context, String streamingUrl, String token, Options options)
            throws JalleLorException {
        if (token == null || token.isEmpty()) {
            throw new JalleLorException("No verify token");
        }
        final String reason = failureReason;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (Listener listener : snapshot()) {
                listener.onConnecting();
                listener.onConnected();
                listener.onProcessing(0.5, "");
                if (reason == null) {
                    listener.onSuccess(new SuccessResult());
                } else {
                    listener.onFailure(new FailureResult(reason));
                }
            }
        });
    }

    private static synchronized List<Listener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
