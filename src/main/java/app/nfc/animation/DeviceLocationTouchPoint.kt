/*
 * Turns a phone NFC location into fixed X and Y touch-point offsets, given as fractions.
 * DocumentAnimationView uses it to place the phone's touch point.
 */
package app.nfc.animation

import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.results.DeviceNFCLocation

/**
 * Both getters use a when over the location. Example: BACK_TOP_LEFT gives (0.325, 0.25), and a
 * location missing from both lists gives (0.0, -0.075).
 */
class DeviceLocationTouchPoint(private val location: DeviceNFCLocation) : TouchPointLocation {
    override fun getOffsetXPercentage(): Float =
        when (location) {
            // FRONT_TOP_LEFT and BACK_TOP_RIGHT share both offsets, (0.425, -0.3).
            DeviceNFCLocation.FRONT_TOP_LEFT,
            DeviceNFCLocation.BACK_TOP_RIGHT -> 0.425f
            DeviceNFCLocation.BACK_TOP_MIDDLE -> 0.375f
            DeviceNFCLocation.BACK_TOP_LEFT -> 0.325f
            DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> 0.3f
            DeviceNFCLocation.BACK_ABOVE_MIDDLE -> 0.25f
            DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT -> 0.2f
            DeviceNFCLocation.BACK_MIDDLE_LEFT -> -0.05f
            DeviceNFCLocation.BACK_MIDDLE_RIGHT -> 0.05f
            DeviceNFCLocation.BACK_BOTTOM_RIGHT,
            DeviceNFCLocation.BACK_BOTTOM_MIDDLE,
            DeviceNFCLocation.BACK_BOTTOM_LEFT -> -0.2f
            else -> 0.0f
        }

    override fun getOffsetYPercentage(): Float =
        when (location) {
            DeviceNFCLocation.BACK_TOP_LEFT,
            DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
            DeviceNFCLocation.BACK_MIDDLE_LEFT,
            DeviceNFCLocation.BACK_BOTTOM_LEFT -> 0.25f
            DeviceNFCLocation.BACK_TOP_RIGHT,
            DeviceNFCLocation.FRONT_TOP_LEFT,
            DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT,
            DeviceNFCLocation.BACK_MIDDLE_RIGHT,
            DeviceNFCLocation.BACK_BOTTOM_RIGHT -> -0.3f
            else -> -0.075f
        }
}
