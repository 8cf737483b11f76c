/*
 * Builds and sequences the passport NFC demo. A passport anchored at the top-left and a phone
 * anchored at the bottom-right, both drawn at 0.8 scale, are registered with the parent view.
 * initAnimation then drives them with one sequential timeline: open the passport, blink both touch
 * points, flip the phone, move both touch points to the canvas centre, and end with a phone-only
 * part. The shape of that ending depends on the device NFC location.
 */
package app.nfc.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.res.BottomTipStrings
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerEmptyPageDrawable
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class PassportNfcAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : NfcAnimationView(context, attrs, defStyleAttr) {
    /**
     * Gives the passport an empty inner page on the left and the data-page image on the right,
     * with the touch point on the right page. It is registered so the parent manages it alongside
     * the phone.
     */
    private fun createPassport(uiResources: UIResources): AnimatableOpenablePassport {
        val passport = AnimatableOpenablePassport(context).apply {
            init(uiResources)
            canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
            setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(context, uiResources))
            setInitialDataPageRightImageDrawable(getPassportInnerCustomPageDrawable(context, uiResources, ImageResources.passportDataPage))
            setTouchPointOnRightPage(true)
            contentScaleFactor = 0.8f
        }
        addAnimatableObject(passport)
        return passport
    }

    /**
     * Every location other than FRONT_TOP_LEFT marks the phone flipped, which the phone applies
     * only on reset; the location then fixes the touch point offsets.
     */
    private fun createPhoneView(uiResources: UIResources, location: DeviceNFCLocation): PhoneAnimationView {
        val phoneAnimationView = PhoneAnimationView(context).apply {
            init(uiResources)
            canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_RIGHT
            contentScaleFactor = 0.8f
            if (location != DeviceNFCLocation.FRONT_TOP_LEFT) {
                markFlipped()
            }
            setNfcLocation(location)
        }
        addAnimatableObject(phoneAnimationView)
        return phoneAnimationView
    }

    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)

        val location = animationViewData.deviceNFCLocation
        val passport = createPassport(animationViewData.uiResources)
        val phone = createPhoneView(animationViewData.uiResources, location)

        // The setDuration(800) applied to this set below overrides both blink animators, so they
        // run together for exactly 800 ms.
        val activatePhoneAndPassportAnimator = AnimatorSet().apply {
            playTogether(
                    phone.blinkTouchPoint(),
                    passport.blinkTouchPoint()
            )
        }

        val moveToCenterAnimator = AnimatorSet().apply {
            playTogether(
                    phone.moveWithTouchPointToCanvasCenter(),
                    passport.moveWithTouchPointToCanvasCenter()
            )
        }
        // For FRONT_TOP_LEFT the ending is a 600 ms touch-image fade plus an 800 ms hold (1400
        // ms). Any other location adds the shade slide-in, a 200 ms hold and a 2000 ms overlay
        // show (3600 ms). ValueAnimator.ofInt(1) has no range and only fills time.
        var phoneRelatedAnimator: AnimatorSet = AnimatorSet().apply {
            if (location == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                        phone.createFadeOutAnimator().setDuration(600),
                        ValueAnimator.ofInt(1).setDuration(800)
                )
            } else {
                playSequentially(
                        phone.createFadeOutAnimator().setDuration(600),
                        phone.createSlideInAnimator().setDuration(800),
                        ValueAnimator.ofInt(1).setDuration(200),
                        phone.createShowAnimator().setDuration(2000)
                )
            }
        }

        // Total length is 0 + 400 + 800 + 800 + 1000 + ending + 1, giving 4401 ms for
        // FRONT_TOP_LEFT and 6601 ms otherwise. The zero-length open shows the passport already
        // open at the first frame.
        instruction.playSequentially(
                passport.open().setDuration(0),
                ValueAnimator.ofInt(1).setDuration(400),
                activatePhoneAndPassportAnimator.setDuration(800),
                phone.flipHorizontal(false).setDuration(800),
                moveToCenterAnimator.setDuration(1000),
                phoneRelatedAnimator,
                ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun start() {
        super.start()
        setBottomTip(BottomTipStrings.passportNfcTip)
    }
}
