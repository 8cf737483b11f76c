/*
 * Shows an opened passport at top left and a phone at bottom right, then blinks both touch points.
 * It then unflips the phone and moves both objects so that their touch points meet at the canvas
 * centre. Last comes a phone sequence chosen by whether the NFC location is FRONT_TOP_LEFT.
 * initAnimation builds all the objects and animator sets, then queues them on the inherited
 * instruction sequence. start shows the matching tip.
 */
package app.nfc.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.res.BottomTipStrings
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class DeviceNfcPassportAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NfcAnimationView(context, attrs, defStyleAttr) {
    
    private fun addPassport(resources: UIResources): AnimatableOpenablePassport {
        return AnimatableOpenablePassport(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
            contentScaleFactor = 0.8f
            addAnimatableObject(this)
        }
    }

    /**
     * The phone is marked flipped for every location except FRONT_TOP_LEFT. The
     * flipHorizontal(false) step in initAnimation then animates it unflipped.
     */
    private fun addNfcDevice(resources: UIResources, location: DeviceNFCLocation): PhoneAnimationView {
        return PhoneAnimationView(context).apply {
            init(resources)
            this.canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_RIGHT
            this.contentScaleFactor = 0.8f
            if (location != DeviceNFCLocation.FRONT_TOP_LEFT) {
                this.markFlipped()
            }
            this.setNfcLocation(location)
            addAnimatableObject(this)
        }
    }

    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)
        val deviceNfcLocation = animationViewData.deviceNFCLocation

        val passport = addPassport(animationViewData.uiResources)
        val phone = addNfcDevice(animationViewData.uiResources, deviceNfcLocation)

        // The 800 ms set later on this AnimatorSet applies to both blinks.
        val blinkTouchPointAnimationSet = AnimatorSet().apply {
            playTogether(phone.blinkTouchPoint(), passport.blinkTouchPoint())
        }

        val moveToCenterAnimationSet = AnimatorSet().apply {
            playTogether(phone.moveWithTouchPointToCanvasCenter(), passport.moveWithTouchPointToCanvasCenter())
        }

        // No duration is set on this set, so each child keeps its own. FRONT_TOP_LEFT: 600 ms fade
        // out and an 800 ms pause, 1400 ms. Other locations: 600 ms fade, 800 ms slide in, 200 ms
        // pause and 2000 ms show, 3600 ms.
        val phoneAnimationSet = AnimatorSet().apply {
            if (deviceNfcLocation == DeviceNFCLocation.FRONT_TOP_LEFT) {
                playSequentially(
                    phone.createFadeOutAnimator().setDuration(600),
                    ValueAnimator.ofInt(1).setDuration(800)
                )
            } else {
                playSequentially(
                    phone.createFadeOutAnimator().setDuration(600),
                    phone.createSlideInAnimator().setDuration(800),
                    ValueAnimator.ofInt(1).setDuration(200),
                    phone.createShowAnimator().setDuration(2000),
                )
            }
        }

        // Duration 0 makes the passport appear already open. The total is 400+800+800+1000+3600+1
        // = 6601 ms for a back location, or 4401 ms for FRONT_TOP_LEFT.
        instruction.playSequentially(
            passport.open().setDuration(0),
            ValueAnimator.ofInt(1).setDuration(400),
            blinkTouchPointAnimationSet.setDuration(800),
            phone.flipHorizontal(false).setDuration(800),
            moveToCenterAnimationSet.setDuration(1000),
            phoneAnimationSet,
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun start() {
        super.start()
        setBottomTip(BottomTipStrings.deviceNfcPassportTip)
    }
}
