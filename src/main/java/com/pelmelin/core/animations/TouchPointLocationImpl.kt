package com.pelmelin.core.animations

/**
 * A fixed touch point location, as set by AnimatableObject.setTouchPointLocation(x, y).
 */
class TouchPointLocationImpl(private val offsetX: Float, private val offsetY: Float) : TouchPointLocation {

    override fun getOffsetXPercentage() = offsetX

    override fun getOffsetYPercentage() = offsetY
}
