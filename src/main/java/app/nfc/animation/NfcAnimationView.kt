package app.nfc.animation

import android.content.Context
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
        setOnCompletionListener { start() }
        start()
    }

    fun stopAnimation() {
        // Cleared first: the cancel in stop() also reports an end, which would replay the step.
        setOnCompletionListener(null)
        stop()
    }
}
