/*
 * Extends the animatable phone with two thin loading-colour shade bars, a touch image and an
 * overlay image stacked in its content view, and exposes animators that a caller chains into a
 * timeline. reset returns every overlay to a hidden start pose and mirrors the content if the
 * phone was marked flipped, so markFlipped must come before reset. onMeasure sizes the shades from
 * the measured main image, and the slide-in reads that width when it starts. setNfcLocation turns
 * an NFC location into fractional touch point offsets.
 */
package app.nfc.animation

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DeviceNFCLocation.*

class PhoneAnimationView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AnimatablePhone(context, attrs, defStyleAttr) {

    private val touchImage = createImageViewWithSharedLayoutParams().apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(ImageResources.touchImage)
    }
    private val overlayImage = createImageViewWithSharedLayoutParams().apply {
        scaleType = ImageView.ScaleType.FIT_CENTER
        setImageResource(ImageResources.overlayImage)
    }

    // Both shades fill the parent until onMeasure shrinks them, and init(uiResources) fills them
    // with the loading colour.
    private val topShade = View(context).apply {
        layoutParams = createCenteredLayoutParams()
    }
    private val bottomShade = View(context).apply {
        layoutParams = createCenteredLayoutParams()
        alpha = 0.6f
    }

    private var flipped = false

    private fun createCenteredLayoutParams() = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
    ).apply {
        addRule(RelativeLayout.CENTER_IN_PARENT)
    }

    // The property initializers above run before this block, so all four overlays exist here.
    // Adding them in this order sets their default stacking before reset assigns elevations.
    init {
        setInitialFrontImageResource(ImageResources.phoneFront)
        setInitialBackImageResource(ImageResources.phoneBack)

        contentView.addView(topShade)
        contentView.addView(bottomShade)
        contentView.addView(touchImage)
        contentView.addView(overlayImage)
    }

    // ofInt(0) only marks time. The overlay becomes visible on the first update while running and
    // stays visible until reset hides it again.
    fun createShowAnimator() = AnimatorSet().apply {
        play(ValueAnimator.ofInt(0).also {
            it.addUpdateListener { animator ->
                if (animator.isRunning) {
                    overlayImage.visibility = View.VISIBLE
                }
            }
        })
    }

    // Grows the top shade from its left edge: scaleX goes from 0 to 1 around the centre while
    // translationX goes from minus half the width to 0. For a 300 px shade at 40% progress, scale
    // 0.4 and translation -90 keep the left edge at centre - 150. The start value is set in
    // onAnimationStart because the width is known only after onMeasure. The set's
    // LinearInterpolator applies to both children, which keeps them in step.
    fun createSlideInAnimator(): Animator {
        val translateAnimator = ObjectAnimator.ofFloat(topShade, View.TRANSLATION_X, 0f).apply {
            startDelay = 1L
        }

        return AnimatorSet().apply {
            interpolator = LinearInterpolator()
            playTogether(
                    ObjectAnimator.ofFloat(topShade, View.SCALE_X, 0f, 1f),
                    translateAnimator
            )
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    translateAnimator.setFloatValues(topShade.layoutParams.width * -0.5f, 0f)
                    setShadesVisibility(View.VISIBLE)
                }

                override fun onAnimationCancel(animation: Animator) {
                    // The shades are hidden whether the slide ends or is cancelled, so they show
                    // only while it runs.
                    setShadesVisibility(View.INVISIBLE)
                }

                override fun onAnimationEnd(animation: Animator) {
                    setShadesVisibility(View.INVISIBLE)
                }

                private fun setShadesVisibility(visibility: Int) {
                    topShade.visibility = visibility
                    bottomShade.visibility = visibility
                }

            })
        }
    }

    // The single-value animator only carries the duration the caller sets. The touch image is
    // visible for that span and hidden on end or cancel.
    fun createFadeOutAnimator() = AnimatorSet().apply {
        play(ValueAnimator.ofInt(1))
        addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                touchImage.visibility = View.INVISIBLE
            }

            override fun onAnimationEnd(animation: Animator) {
                touchImage.visibility = View.INVISIBLE
            }

            override fun onAnimationStart(animation: Animator) {
                touchImage.visibility = View.VISIBLE
            }
        })
    }

    override fun init(uiResources: UIResources) {
        super.init(uiResources)
        val loadingColor = uiResources.get(context, UIResources.ReadIDColor.LOADING_COLOR)
        topShade.setBackgroundColor(loadingColor)
        bottomShade.setBackgroundColor(loadingColor)
    }

    // Runs after the parent's measure so the main image size is current. For example, a 400 x 800
    // image gives 300 x 16 px shades, which reset's scaleY of 2 draws 32 px tall.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = (mainImageWidth * 0.75f).toInt()
        val height = (mainImageHeight * 0.02f).toInt()
        topShade.layoutParams.width = width
        topShade.layoutParams.height = height
        bottomShade.layoutParams.width = width
        bottomShade.layoutParams.height = height
    }

    // Sets the start pose. The top shade is collapsed to zero width, with a higher elevation than
    // the bottom shade. The touch image is at half size, shifted one main-image width right, at
    // the touch point's height. The overlay is at 0.35 scale.
    override fun reset() {
        super.reset()
        topShade.apply {
            translationX = 0f
            scaleX = 0f
            scaleY = 2f
            visibility = View.INVISIBLE
            elevation = 2f
        }
        bottomShade.apply {
            visibility = View.INVISIBLE
            scaleY = 2f
            elevation = 1f
        }
        touchImage.apply {
            visibility = View.INVISIBLE
            scaleX = 0.5f
            scaleY = 0.5f
            translationX = mainImageWidth
            translationY = touchPoint.translationY
        }
        overlayImage.apply {
            elevation = 2f
            visibility = View.INVISIBLE
            scaleX = 0.35f
            scaleY = 0.35f
        }
        // Mirrors the content around the Y axis; the elevation changes make the touch point draw
        // above the front image.
        if (flipped) {
            contentView.rotationY = 180f
            frontImage.elevation = -1f
            touchPoint.elevation = 1f
        }
    }

    // Only sets the flag, which takes effect on the next reset.
    fun markFlipped() {
        flipped = true
    }

    fun setNfcLocation(deviceNfcLocation: DeviceNFCLocation) {
        touchPointLocation = NfcTouchPointLocation(deviceNfcLocation)
    }

    // Maps each location to fixed fractional offsets. BACK_TOP_LEFT gives (0.2, -0.43),
    // BACK_BOTTOM_RIGHT gives (-0.2, 0.3) and FRONT_TOP_LEFT gives (-0.2, -0.43). A location not
    // listed for an axis gets 0 on it, so the BACK_MIDDLE_* locations have a Y offset of 0.
    private class NfcTouchPointLocation(private val location: DeviceNFCLocation) : TouchPointLocation {
        override fun getOffsetYPercentage(): Float {
            return when (location) {
                BACK_TOP_LEFT, BACK_TOP_RIGHT, FRONT_TOP_LEFT, BACK_TOP_MIDDLE -> -0.43f
                BACK_ABOVE_MIDDLE_LEFT, BACK_ABOVE_MIDDLE_RIGHT, BACK_ABOVE_MIDDLE -> -0.325f
                BACK_BOTTOM_LEFT, BACK_BOTTOM_RIGHT, BACK_BOTTOM_MIDDLE -> 0.3f
                else -> 0.0f
            }
        }

        override fun getOffsetXPercentage(): Float {
            return when (location) {
                BACK_TOP_LEFT, BACK_ABOVE_MIDDLE_LEFT, BACK_MIDDLE_LEFT, BACK_BOTTOM_LEFT -> 0.2f
                BACK_TOP_RIGHT, BACK_ABOVE_MIDDLE_RIGHT, BACK_MIDDLE_RIGHT, BACK_BOTTOM_RIGHT, FRONT_TOP_LEFT -> -0.2f
                else -> 0.0f
            }
        }
    }
}
