/*
 * Immutable record of a failed step: the reason, the screen it happened on, whether the user
 * skipped, time spent on that screen, and how many NFC attempts were made.
 */
package com.pelmelin.core.results;

import androidx.annotation.Keep;

@Keep
public class Failure {


    private final boolean didUserSkip;
    private final FailureReason failureReason;
    private final int nfcAttempts;
    private final long timeOnScreen;
    private final Screen screen;

    /**
     * Argument order differs from field order, so callers must pass the skip flag before time on
     * screen and NFC attempts last.
     */
    public Failure(FailureReason failureReason, Screen screen, boolean didUserSkip, long timeOnScreen, int nfcAttempts) {
        this.failureReason = failureReason;
        this.screen = screen;
        this.didUserSkip = didUserSkip;
        this.timeOnScreen = timeOnScreen;
        this.nfcAttempts = nfcAttempts;
    }

    public boolean didUserSkip() {
        return didUserSkip;
    }

    public FailureReason getFailureReason() {
        return failureReason;
    }

    public int getNFCAttempts() {
        return nfcAttempts;
    }

    public Screen getScreen() {
        return screen;
    }

    public long getTimeOnScreen() {
        return timeOnScreen;
    }
}
