/*
 * A card view that, as soon as it is constructed, sets the driving licence front and back images
 * from DocumentImages as its initial faces.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Keep

import resources.DocumentImages

@Keep
class AnimatableDrivingLicence @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableCard(context, attrs, defStyleAttr) {
    init {
        setInitialFrontImageResource(DocumentImages.DRIVING_LICENCE_FRONT)
        setInitialBackImageResource(DocumentImages.DRIVING_LICENCE_BACK)
    }
}
