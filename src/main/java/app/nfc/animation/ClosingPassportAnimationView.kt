/*
 * Builds an animation with two passports, both centred on the canvas: a plain one and one that can
 * open. The openable passport opens, then closes while the two slide apart horizontally in
 * opposite directions. initAnimation creates both objects and attaches listeners that set the
 * plain passport's elevation, to 0 when the sequence starts and to 1 when the opening ends. It
 * then queues every step on the inherited instruction sequence, and start shows the
 * closing-passport tip.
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
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.PassportUtilsKt.getPassportFrontDrawable
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class ClosingPassportAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NfcAnimationView(context, attrs, defStyleAttr) {

    /**
     * Inside apply, this is the new passport: the cover image is used for the front and back, and
     * the right data page gets the drawable from getPassportFrontDrawable. The negative initial X
     * translation places it off centre. The touch point scale is set to zero.
     */
    private fun addOpenablePassport(resources: UIResources): AnimatableOpenablePassport {
        return AnimatableOpenablePassport(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.CENTER
            setInitialFrontImageResource(ImageResources.passportCover)
            setInitialDataPageLeftImageResource(ImageResources.passportDataPage)
            this.setInitialDataPageRightImageDrawable(getPassportFrontDrawable(context, resources))
            setInitialBackImageResource(ImageResources.passportCover, true)
            initialTranslationXPercentage = -0.32f
            contentScaleFactor = 0.8f
            touchPointScaleFactor = 0.0f
            // Passes the passport itself, not the view, to the view's addAnimatableObject.
            addAnimatableObject(this)
        }
    }

    private fun addPassport(resources: UIResources): AnimatablePassport {
        return AnimatablePassport(context).apply {
            init(resources)
            canvasAlignment = AnimatableObject.CanvasAlignment.CENTER
            contentScaleFactor = 0.8f
            touchPointScaleFactor = 0.0f
            addAnimatableObject(this)
        }
    }

    /**
     * The plain passport is registered before the openable one, and both must exist before their
     * animators are built below.
     */
    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)
        val passport = addPassport(animationViewData.uiResources)
        val openablePassport = addOpenablePassport(animationViewData.uiResources)
        
        val passportOpenAnimation = openablePassport.open()
        // When the opening ends, the listener swaps the right data page image and sets the plain
        // passport's elevation to 1.
        passportOpenAnimation.addListener(PassportOpenListener(animatableOpenablePassportToOpen = openablePassport, passport = passport))
        
        // The two moves use opposite signs, -0.2 for the openable passport and 0.2 for the plain
        // one, so they separate while the closing runs. The 1500 ms set below applies to all three
        // children.
        val passportCloseAnimation = AnimatorSet().apply {
            playTogether(
                openablePassport.close(),
                openablePassport.moveHorizontal(-0.2f),
                passport.moveHorizontal(0.2f)
            )
        }
        
        // Fires each time instruction starts and sets the plain passport's elevation back to 0.
        instruction.addListener(PassportStartListener(passport = passport))

        // ValueAnimator.ofInt(1) only serves as a pause. Timeline: 500 ms pause, 1500 ms open,
        // 1500 ms close and slide, 500 ms pause, 4000 ms in all.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(500),
            passportOpenAnimation.setDuration(1500),
            passportCloseAnimation.setDuration(1500),
            ValueAnimator.ofInt(1).setDuration(500),
        )
    }

    override fun start() {
        super.start()
        setBottomTip(BottomTipStrings.closingPassportTip)
    }
}
