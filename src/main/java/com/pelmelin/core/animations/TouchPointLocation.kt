package com.pelmelin.core.animations

import androidx.annotation.Keep

/**
 * Where the touch point sits on an animatable object, as fractions of the main image's width and
 * height, measured from its centre.
 */
@Keep
interface TouchPointLocation {

    fun getOffsetXPercentage(): Float

    fun getOffsetYPercentage(): Float
}
