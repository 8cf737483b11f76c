/*
 * Sets the plain passport's elevation to 0 each time its animator starts, undoing
 * PassportOpenListener's 1.
 */
package app.nfc.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import com.pelmelin.core.animations.AnimatablePassport

class PassportStartListener(private val passport: AnimatablePassport) : AnimatorListenerAdapter() {
    override fun onAnimationStart(animation: Animator) {
        passport.setElevation(0.0f)
    }
}
