/*
 * Rotation helpers: angle normalisation, a right-angle test, conversion of a display's rotation
 * constant to degrees, and a test of whether the device rotation and the resource orientation
 * disagree.
 */
package extensions;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.View;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;

public final class DisplayUtilsKt {
    public static final int normalizeAngle(int angle) {
        // Maps angles from -360 upward into 0..359, e.g. -90 to 270 and 450 to 90; below -360 the
        // result stays negative.
        return (360 + angle) % 360;
    }

    public static final boolean isRightAngle(int angle) {
        // Expects a normalised angle: 90 and 270 give true, but -90 % 180 is -90 in Java, so -90
        // gives false.
        return angle % 180 == 90;
    }

    public static final int getDisplayRotationDegrees(Display display) {
        Integer rotation = display != null ? Integer.valueOf(display.getRotation()) : null;
        // Rotation values 0 to 3 become 0, 90, 180 and 270, while a null display or any other
        // value gives 0.
        return (rotation != null && rotation.intValue() == 0) ? 0 : rotation != null && rotation.intValue() == 1 ? 90 : rotation != null && rotation.intValue() == 2 ? 180 : (rotation != null && rotation.intValue() == 3) ? 270 : 0;
    }

    public static final boolean isOrientationSwapped(View view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Display display = view.getDisplay();
        // A view not yet attached has no display, so display 0 from the DisplayManager is used;
        // with none available the answer is false.
        if (display == null) {
            Context context = view.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "context");
            DisplayManager displayManager = ContextCompat.getSystemService(context, DisplayManager.class);
            display = displayManager != null ? displayManager.getDisplay(0) : null;
            if (display == null) {
                return false;
            }
        }
        // Returns true when exactly one of these holds: rotation is 0 or 2, or the configuration
        // orientation is 1. For example, rotation 1 with orientation 1 gives true.
        boolean deviceRoation = display.getRotation() == 0 || display.getRotation() == 2;
        Configuration configuration = view.getResources().getConfiguration();
        boolean orientation = configuration.orientation == 1;
        return deviceRoation != orientation;
    }
}
