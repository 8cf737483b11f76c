/*
 * A document view showing the passport covers. After the inherited setup, init sets the front and
 * back drawables that PassportUtilsKt builds from the given UI resources.
 */
package com.pelmelin.core.animations

import android.content.Context
import android.util.AttributeSet

import androidx.annotation.Keep

import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.PassportUtilsKt.getPassportBackDrawable
import com.pelmelin.core.utils.PassportUtilsKt.getPassportFrontDrawable

@Keep
open class AnimatablePassport @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatableDocument(context, attrs, defStyleAttr) {

    init {
        // Sets the inherited initial width fraction to 0.4 for every passport view, including the
        // openable subclass.
        initialImageWidthPercentage = 0.4f
    }

    override fun init(uiResources: UIResources) {
        super.init(uiResources)
        setInitialFrontImageDrawable(getPassportFrontDrawable(context, uiResources))
        // The back cover is set with the extra true argument, as the TD1 identity card back is.
        setInitialBackImageDrawable(getPassportBackDrawable(context, uiResources), true)
    }
}
