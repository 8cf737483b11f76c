package app.nfc.animation

import android.content.Context
import android.graphics.drawable.Drawable
import app.res.ImageResources
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.PassportUtilsKt.getPassportFrontDrawable
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerCustomPageDrawable

/**
 * Passport drawables of the carousel steps, coloured from UIResources: the closed cover, and the
 * open inner back page that carries the chip. The small variants are the same drawables; the
 * steps draw them at a smaller image width.
 */
object DocumentDrawables {

    fun passportFrontDrawable(context: Context, uiResources: UIResources): Drawable =
        getPassportFrontDrawable(context, uiResources)

    fun passportInnerBackDrawable(context: Context, uiResources: UIResources): Drawable =
        getPassportInnerCustomPageDrawable(context, uiResources, ImageResources.innerCustomPage)

    fun smallPassportDrawable(context: Context, uiResources: UIResources): Drawable =
        passportFrontDrawable(context, uiResources)

    fun smallPassportInnerBackDrawable(context: Context, uiResources: UIResources): Drawable =
        passportInnerBackDrawable(context, uiResources)
}
