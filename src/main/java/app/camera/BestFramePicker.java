/*
 * Picks the best face-quality frame from a stream of camera frames and decides when to stop
 * waiting for a better one. offer keeps a frame only if its face result beats the current best's.
 * The first kept frame starts a 4000 ms window, and each replacement shortens it by 1000 ms, to no
 * less than 1000 ms. isReady returns true only on its second or later call made while a frame is
 * held, and only once the given timestamp is past the window. reset restores the starting state.
 */
package app.camera;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class BestFramePicker {

    private CaptureFrame bestFrame;
    /**
     * Decremented only by isReady calls made while a frame is held, and not restored when offer
     * replaces the frame.
     */
    private int framesLeft = 2;
    private long firstFrameTime;
    private long waitMillis;

    public boolean isReady(long timestamp) {
        if (bestFrame == null) {
            return false;
        }
        framesLeft--;
        return framesLeft <= 0 && timestamp > firstFrameTime + waitMillis;
    }

    public boolean offer(CaptureFrame frame) {
        Intrinsics.checkNotNullParameter(frame, "frame");
        FrameQuality frameQuality = frame.getPreviewResult().getFaceResult();
        if (frameQuality != null) {
            if (frameQuality.isBetterThan(bestFrame == null ? null : bestFrame.getPreviewResult().getFaceResult())) {
                if (bestFrame == null) {
                    waitMillis = 4000;
                    firstFrameTime = frame.getTimestamp();
                    Log.d("BestFramePicker", "First good frame found: starting timer");
                } else {
                    // Example: successive replacements take the wait from 4000 to 3000, then 2000,
                    // then it stays at 1000.
                    waitMillis = Math.max(1000L, waitMillis - 1000);
                    Log.d("BestFramePicker", Intrinsics.stringPlus("Replacing frame with better one, reduce wait time to: ", Long.valueOf(waitMillis)));
                }
                bestFrame = frame;
                return true;
            }
        }
        Log.d("BestFramePicker", "Skipping not-so-good frame");
        return false;
    }

    public void reset() {
        bestFrame = null;
        firstFrameTime = 0;
        waitMillis = 0;
        framesLeft = 2;
    }

    public CaptureFrame getBestFrame() {
        CaptureFrame captureFrame = bestFrame;
        if (captureFrame == null) {
            throw new IllegalStateException("Best frame is null".toString());
        }
        return captureFrame;
    }
}
