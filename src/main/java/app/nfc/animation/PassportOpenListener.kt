/*
 * Used by ClosingPassportAnimationView. When the opening ends, it starts its own swap of the right
 * data page image, outside the instruction sequence, and sets the plain passport's elevation to 1.
 */
package app.nfc.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport

class PassportOpenListener(
    private val animatableOpenablePassportToOpen: AnimatableOpenablePassport,
    private val passport: AnimatablePassport,
) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        animatableOpenablePassportToOpen.replaceDataPageRightImageResource(ImageResources.passportDataPage).start()
        passport.setElevation(1.0f)
    }
}
