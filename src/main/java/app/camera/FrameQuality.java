/*
 * Holds one frame's sharpness, glare, finger and score readings and ranks two frames by them.
 */
package app.camera;

import kotlin.jvm.internal.Intrinsics;

public final class FrameQuality {
    /**
     * Nullable: null means finger presence is unknown, and isBetterThan treats it like no finger.
     */
    private final Boolean finger;
    private final boolean glare;
    private final float score;
    private final boolean sharp;

    public FrameQuality(boolean sharp, boolean glare, Boolean finger, float score) {
        this.sharp = sharp;
        this.glare = glare;
        this.finger = finger;
        this.score = score;
    }

    public final boolean isSharp() {
        return this.sharp;
    }

    public final boolean isGlare() {
        return this.glare;
    }

    public final Boolean getFinger() {
        return this.finger;
    }

    /**
     * With identical flags, the higher score wins. With different flags, this frame wins only if
     * it is sharp, glare-free and its finger value is not TRUE, whatever the other frame's flags
     * are. A null other always loses.
     */
    public final boolean isBetterThan(FrameQuality other) {
        if (other == null) {
            return true;
        }
        if (this.sharp == other.sharp && this.glare == other.glare && Intrinsics.areEqual(this.finger, other.finger)) {
            return this.score > other.score;
        }
        if (this.sharp && !this.glare) {
            return !Intrinsics.areEqual(this.finger, Boolean.TRUE);
        }
        return false;
    }
}
