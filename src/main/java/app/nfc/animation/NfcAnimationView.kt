package app.nfc.animation

import android.animation.ValueAnimator
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.viewmodels.NFCAnimationViewData

/**
 * A step of the NFC instruction carousel. The selected page plays its instruction over and over
 * until the carousel stops it.
 */
abstract class NfcAnimationView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : InstructionView<NFCAnimationViewData>(context, attrs, defStyleAttr) {

    fun playAnimation() {
        // With animators off (duration scale 0) a step ends as it starts: it is shown ended, not replayed
        setOnCompletionListener {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || ValueAnimator.areAnimatorsEnabled()) start()
        }
        start()
    }

    fun stopAnimation() {
        // Cleared first: the cancel in stop() also reports an end, which would replay the step.
        setOnCompletionListener(null)
        stop()
    }
}
