/*
 * Stacks a front image, a back image and a touch-point image inside an inner content view and
 * builds AnimatorSets that move, rotate, flip, zoom and swap them across an instruction canvas.
 * setInstructionCanvasSize derives the touch-point width and main image width from percentages of
 * the canvas width, and onMeasure derives the main image height from the front image's measured
 * aspect ratio. Both then call reset, which reapplies the stored image configs and returns the
 * content view to its aligned start pose. Each animation method leaves its end values to a
 * listener that fills them in onAnimationStart, so targets follow the view's state when the set
 * starts, which lets sets be chained one after another.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView

import resources.Drawables

import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.PassportUtilsKt.getTintedDrawable

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Subclasses may override reset and init; every pose value below is in pixels of the instruction
 * canvas once its size is set.
 */
@Keep
abstract class AnimatableObject @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * At start, negates both elevations so the stacking order swaps as the card turns: front 2
     * becomes -2 and touch point 4 becomes -4, leaving the back image at 0 on top, and contentView
     * turns 180 degrees about Y from its current angle.
     */
    private class FlipListener(private val frontImageAnimator: ObjectAnimator, private val owner: AnimatableObject,
                               private val touchPointAnimator: ObjectAnimator,  private val rotationAnimator: ObjectAnimator,
                               private val forward: Boolean) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            frontImageAnimator.setFloatValues(owner.frontImage.elevation, -owner.frontImage.elevation)
            touchPointAnimator.setFloatValues(owner.touchPoint.elevation, -owner.touchPoint.elevation)
            rotationAnimator.setFloatValues(owner.contentView.rotationY, owner.contentView.rotationY + if(forward) 180f else -180f)
        }
    }

    /**
     * Moves relative to the current position by a fraction of the canvas width, e.g. 0.25 on an
     * 800 px canvas adds 200 px to translationX.
     */
    private class MoveHorizontalListener(private val animator: ObjectAnimator, private val owner: AnimatableObject,
                                         private val fraction: Float) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            this.animator.setFloatValues(owner.contentView.translationX, owner.contentView.translationX + fraction * owner.instructionCanvasWidth)
        }
    }

    /**
     * Same as the horizontal case but scaled by the canvas height, e.g. -0.5 on a 600 px canvas
     * subtracts 300 px from translationY.
     */
    private class MoveVerticalListener(private val animator: ObjectAnimator, private val owner: AnimatableObject,
                                       private val fraction: Float) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            this.animator.setFloatValues(owner.contentView.translationY, owner.contentView.translationY + fraction * owner.instructionCanvasHeight)
        }
    }

    /**
     * The image swaps when the set starts, not when it ends; a null view makes the listener do
     * nothing.
     */
    private class ReplaceImageListener(private val imageView: ImageView?, private val resourceId: Int) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            imageView?.setImageResource(resourceId)
        }
    }

    /**
     * Rotation is relative: from 30 degrees, degrees = 45 animates to 75.
     */
    private class RotateListener(private val animator: ObjectAnimator, private val owner: AnimatableObject,
                                 private val degrees: Float) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            this.animator.setFloatValues(owner.contentView.rotation, owner.contentView.rotation + degrees)
        }
    }

    /**
     * Scale is absolute, not relative: from a current 1.2, scale = 1.5 animates both axes to 1.5.
     */
    private class ZoomListener(private val animator: ObjectAnimator, private val owner: AnimatableObject,
                               private val scale: Float, private val animator1: ObjectAnimator) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            this.animator.setFloatValues(owner.contentView.scaleX, scale)
            this.animator1.setFloatValues(owner.contentView.scaleY, scale)
        }
    }

    @Keep
    companion object {

        /**
         * Given to each image view's cameraDistance, which sets the perspective used for 3D
         * rotations such as the rotationY flip.
         */
        @JvmField protected val CAMERA_DISTANCE = 10000F
    }

    private var backImageConfig: ImageSource

    var canvasAlignment: CanvasAlignment

    /**
     * Multiplies both the touch-point and main image widths; a change only takes effect the next
     * time setInstructionCanvasSize sees a new size.
     */
    var contentScaleFactor: Float

    val backImage: AppCompatImageView

    val contentView: RelativeLayout

    private val frontImageConfig: ImageSource

    val frontImage: AppCompatImageView

    /**
     * Fraction of the canvas width used as the main image width; at the default 0 the images get
     * zero width.
     */
    var initialImageWidthPercentage: Float = 0F

    var initialRotation: Float = 0F

    /**
     * Fraction of the canvas width for the touch point, e.g. 0.175 on a 1000 px canvas with both
     * scale factors at 1 gives 175 px.
     */
    var initialTouchPointWidthPercentage = 0.175F

    /**
     * Added to the alignment offset in reset as a fraction of the canvas width; the Y value works
     * the same with the canvas height.
     */
    var initialTranslationXPercentage: Float = 0F

    var initialTranslationYPercentage: Float = 0F

    protected var instructionCanvasHeight: Float = 0F

    protected var instructionCanvasWidth: Float = 0F

    /**
     * Set only in onMeasure from mainImageWidth and the front image's aspect ratio.
     */
    protected var mainImageHeight: Float = 0F

    protected var mainImageWidth: Float = 0F

    private var mirrorBackImage = false

    private var mirrorFrontImage = false

    /**
     * One object is shared by the front and back images, so setting frontImage's width in
     * setInstructionCanvasSize resizes the back image too.
     */
    private val sharedImageViewLayoutParams: RelativeLayout.LayoutParams

    private var touchPointImageConfig: ImageSource

    /**
     * When null, the touch point sits at the centre of the main image.
     */
    var touchPointLocation: TouchPointLocation? = null

    val touchPoint: AppCompatImageView

    protected var touchPointWidth: Float = 0F

    var touchPointScaleFactor: Float

    init {

        // Centred in this layout and WRAP_CONTENT until setInstructionCanvasSize gives it the
        // canvas size.
        contentView = RelativeLayout(context)
        contentView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {

            addRule(CENTER_IN_PARENT)
        }

        // Width 0 keeps the images invisible until setInstructionCanvasSize sets the real width.
        sharedImageViewLayoutParams = RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {

            addRule(CENTER_IN_PARENT)
        }

        frontImage = createImageViewWithSharedLayoutParams()
        backImage = createImageViewWithSharedLayoutParams()

        // The touch point has its own layout params, so it is sized apart from the two
        // shared-params images.
        touchPoint = AppCompatImageView(context).apply {

            adjustViewBounds = true
            scaleType = ImageView.ScaleType.FIT_XY

            layoutParams = RelativeLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply {

                addRule(CENTER_IN_PARENT)
            }

            cameraDistance = CAMERA_DISTANCE
        }

        frontImageConfig = ImageSource()
        backImageConfig = ImageSource()
        touchPointImageConfig = ImageSource()

        contentScaleFactor = 1F
        touchPointScaleFactor = 1F

        canvasAlignment = CanvasAlignment.CENTER

        // Insertion order is front, back, touch point; reset then sets elevations 2, 0 and 4,
        // which decide drawing order above insertion order.
        contentView.addView(frontImage)
        contentView.addView(backImage)
        contentView.addView(touchPoint)

        addView(contentView)
    }

    /**
     * Tints the touch-point vector with the colour configured in UIResources.
     */
    private fun getTouchPointDrawable(context: Context, resources: UIResources): Drawable {

        val touchPointColor: Int = resources.get(context, UIResources.ReadIDColor.NFC_TOUCH_POINT_COLOR)

        return getTintedDrawable(context.getResources(), Drawables.vd_instruction_touch_point, touchPointColor)
    }

    /**
     * Each axis runs 1 to 0 to 1 and then once more in reverse, so the dot collapses and regrows
     * twice; values are fixed, not taken from the current scale.
     */
    fun blinkTouchPoint(): AnimatorSet {

        val animatorSet = AnimatorSet()

        val touchPointScaleXAnimator = ObjectAnimator.ofFloat(touchPoint, View.SCALE_X, 1f, 0f, 1f).apply {

            repeatCount = 1
            repeatMode = ValueAnimator.REVERSE
        }

        val touchPointScaleYAnimator = ObjectAnimator.ofFloat(touchPoint, View.SCALE_Y, 1f, 0f, 1f).apply {

            repeatCount = 1
            repeatMode = ValueAnimator.REVERSE
        }

        animatorSet.playTogether(touchPointScaleXAnimator, touchPointScaleYAnimator)

        return animatorSet
    }

    /**
     * Every view made here shares sharedImageViewLayoutParams, so all of them share one width.
     */
    protected fun createImageViewWithSharedLayoutParams() = AppCompatImageView(context).apply {

        adjustViewBounds = true
        scaleType = ImageView.ScaleType.FIT_XY

        layoutParams = sharedImageViewLayoutParams

        cameraDistance = CAMERA_DISTANCE
    }

    /**
     * The values passed here are placeholders; FlipListener replaces them at start. forward adds
     * 180 degrees to rotationY, otherwise it subtracts 180.
     */
    fun flipHorizontal(forward: Boolean): AnimatorSet {

        val animatorSet = AnimatorSet()

        val frontImageAnimator = ObjectAnimator.ofFloat(frontImage, "elevation", frontImage.elevation)
        val touchPointAnimator = ObjectAnimator.ofFloat(touchPoint, "elevation", touchPoint.elevation)
        val rotationAnimator = ObjectAnimator.ofFloat(contentView, ROTATION_Y, contentView.rotationY)

        animatorSet.playTogether(frontImageAnimator, touchPointAnimator, rotationAnimator)

        animatorSet.addListener(FlipListener(frontImageAnimator, this, touchPointAnimator, rotationAnimator, forward))

        return animatorSet
    }

    /**
     * When rotationY mod 360 lies strictly between 90 and 270 the content is seen from behind, so
     * the touch point's x is mirrored across contentView's width. Example: width 400, touchPoint.x
     * 100, touch point 50 wide gives 125 upright and 400 - 100 - 25 = 275 flipped, before adding
     * the view offsets.
     */
    protected fun getTouchCenterX() = if(abs(contentView.rotationY) % 360 > 90 && abs(contentView.rotationY) % 360 < 270)
        x + contentView.x + (contentView.measuredWidth - touchPoint.x) - touchPoint.measuredWidth / 2F
    else x + contentView.x + touchPoint.x + touchPoint.measuredWidth / 2F

    /**
     * Checks rotationX without taking it mod 360, so only magnitudes strictly between 90 and 270
     * count as flipped.
     */
    protected fun getTouchCenterY() = if(abs(contentView.rotationX) > 90 && abs(contentView.rotationX) < 270)
        y + contentView.y + (contentView.measuredHeight - touchPoint.y) - touchPoint.measuredHeight / 2F
    else y + contentView.y + touchPoint.y + touchPoint.measuredHeight / 2F

    /**
     * Horizontal counterpart of moveVertical; the offset is fraction times canvas width, added to
     * the translation at start.
     */
    fun moveHorizontal(fraction: Float): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.translationX)

        animatorSet.play(animator)

        animatorSet.addListener(MoveHorizontalListener(animator, this, fraction))

        return animatorSet
    }

    fun moveVertical(fraction: Float): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animator = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.translationY)

        animatorSet.play(animator)

        animatorSet.addListener(MoveVerticalListener(animator, this, fraction))

        return animatorSet
    }

    /**
     * Only this object moves; the other object's touch centre is read when the set starts. The
     * difference is half the gap between centres, e.g. centres 100 and 300 give 100. toMidpoint
     * moves by it to 200, otherwise it moves by twice that, onto 300.
     */
    @JvmOverloads
    fun moveWithTouchPointTo(other: AnimatableObject, toMidpoint: Boolean = false): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animatorX = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.translationX)
        val animatorY = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.translationY)

        animatorSet.playTogether(animatorX, animatorY)

        animatorSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {

                val horizontalDiff = (getTouchCenterX() + other.getTouchCenterX()) / 2 - getTouchCenterX()
                val verticalDiff = (getTouchCenterY() + other.getTouchCenterY()) / 2 - getTouchCenterY()

                contentView.run {

                    val tX = translationX + horizontalDiff * if(toMidpoint) 1 else 2
                    val tY = translationY + verticalDiff * if(toMidpoint) 1 else 2

                    animatorX.setFloatValues(translationX, tX)
                    animatorY.setFloatValues(translationY, tY)
                }
            }
        })

        return animatorSet
    }

    /**
     * Sets contentView's translation to cancel the touch point's own offset, so the touch point
     * lands where contentView's centre would sit untranslated. The target replaces the current
     * translation rather than adding to it, e.g. touchPoint.translationX 60 gives a target of -60.
     */
    fun moveWithTouchPointToCanvasCenter(): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animatorX = ObjectAnimator.ofFloat(contentView, TRANSLATION_X, contentView.translationX)
        val animatorY = ObjectAnimator.ofFloat(contentView, TRANSLATION_Y, contentView.translationY)

        animatorSet.playTogether(animatorX, animatorY)

        animatorSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationStart(animation: Animator) {

                val toX = touchPoint.translationX
                val toY = touchPoint.translationY

                contentView.run {

                    val tX = translationX

                    // When viewed from behind about Y the touch point's offset appears mirrored,
                    // so the sign of the target flips.
                    animatorX.setFloatValues(tX, if(abs(contentView.rotationY) % 360 > 90 && abs(contentView.rotationY) % 360 < 270) toX else -toX)

                    val tY = translationY

                    animatorY.setFloatValues(tY, if(abs(contentView.rotationX) > 90 && abs(contentView.rotationX) < 270) toY else -toY)
                }
            }
        })

        return animatorSet
    }

    /**
     * Example: mainImageWidth 300 and a front image measured 600 by 400 give a height of 200.
     * reset runs only when this height changes, because it overwrites translation, rotation and
     * scale and would snap back any animated pose on every measure pass.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val mainImageHeight = this.mainImageWidth * frontImage.measuredHeight / frontImage.measuredWidth

        if(mainImageHeight != this.mainImageHeight) {

            this.mainImageHeight = mainImageHeight

            reset()
        }
    }

    /**
     * The single-value ValueAnimator gives the set something to play, so its listener fires at the
     * set's place in a sequence.
     */
    protected fun replaceImageResource(view: ImageView?, resourceId: Int): AnimatorSet {

        val animatorSet = AnimatorSet()

        animatorSet.play(ValueAnimator.ofInt(1))

        animatorSet.addListener(ReplaceImageListener(view, resourceId))

        return animatorSet
    }

    /**
     * Puts every view back to its start pose from the stored configs and current canvas sizes; it
     * must follow any change to the configs, alignment or touch-point location for them to show.
     */
    open fun reset() {

        touchPointImageConfig.applyTo(touchPoint)

        touchPoint.elevation = 4F

        // Offsets are fractions of the main image, e.g. 0.25 with a 300 px image moves the touch
        // point 75 px right of centre.
        touchPoint.translationX = mainImageWidth * getTouchPointOffsetXPercentage()
        touchPoint.translationY = mainImageHeight * getTouchPointOffsetYPercentage()
        touchPoint.scaleX = 1F
        touchPoint.scaleY = 1F
        touchPoint.alpha = 1F

        frontImageConfig.applyTo(frontImage)

        frontImage.elevation = 2F

        if(mirrorFrontImage) frontImage.scaleX = -1F

        backImageConfig.applyTo(backImage)

        backImage.elevation = 0F

        // The back image is mirrored unless mirrorBackImage is set; it is shown after contentView
        // turns 180 degrees about Y, which mirrors it again.
        if(!mirrorBackImage) backImage.scaleX = -1F

        // Offsets are from the centred position. TOP_LEFT example: canvas 1000 by 800 and image
        // 300 by 200 give tX = -350 + 100 = -250 and tY = -300 + 80 = -220, placing the image's
        // left edge at the 100 px margin.
        val tX: Float
        val tY: Float

        when(canvasAlignment) {

            CanvasAlignment.TOP_LEFT -> {

                tX = -(instructionCanvasWidth - mainImageWidth) / 2 + requiredMarginLeft
                tY = -(instructionCanvasHeight - mainImageHeight) / 2 + requiredMarginTop
            }

            CanvasAlignment.TOP_CENTER -> {

                tX = 0F
                tY = -(instructionCanvasHeight - mainImageHeight) / 2 + requiredMarginTop
            }

            CanvasAlignment.BOTTOM_CENTER -> {

                tX = 0F
                tY = (instructionCanvasHeight - mainImageHeight) / 2 - requiredMarginBottom
            }

            CanvasAlignment.BOTTOM_RIGHT -> {

                tX = (instructionCanvasWidth - mainImageWidth) / 2 - requiredMarginRight
                tY = (instructionCanvasHeight - mainImageHeight) / 2 - requiredMarginBottom
            }

            CanvasAlignment.CENTER -> {

                tX = 0F
                tY = 0F
            }
        }

        contentView.run {

            translationX = tX + initialTranslationXPercentage * instructionCanvasWidth
            translationY = tY + initialTranslationYPercentage * instructionCanvasHeight
            rotation = initialRotation
            rotationY = 0F
            scaleX = 1F
            scaleY = 1F
        }

        visibility = View.VISIBLE
    }

    fun rotate(degrees: Float): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animator = ObjectAnimator.ofFloat(contentView, ROTATION, contentView.rotation)

        animatorSet.play(animator)

        animatorSet.addListener(RotateListener(animator, this, degrees))

        return animatorSet
    }

    @JvmOverloads
    fun setInitialBackImageDrawable(drawable: Drawable, mirrorBackImage: Boolean = false) {

        backImageConfig.setDrawable(drawable)

        this.mirrorBackImage = mirrorBackImage
    }

    @JvmOverloads
    fun setInitialBackImageResource(resourceId: Int, mirrorBackImage: Boolean = false) {

        backImageConfig.setResourceId(resourceId)

        this.mirrorBackImage = mirrorBackImage
    }

    @JvmOverloads
    fun setInitialFrontImageDrawable(drawable: Drawable, mirrorFrontImage: Boolean = false) {

        frontImageConfig.setDrawable(drawable)

        this.mirrorFrontImage = mirrorFrontImage
    }

    @JvmOverloads
    fun setInitialFrontImageResource(resourceId: Int, mirrorFrontImage: Boolean = false) {

        frontImageConfig.setResourceId(resourceId)

        this.mirrorFrontImage = mirrorFrontImage
    }

    /**
     * Runs only when the size changes, so equal calls are ignored. This view must already have
     * layout params. Example: width 1000 with image percentage 0.3 and factor 1 gives a main width
     * of 300 px.
     */
    fun setInstructionCanvasSize(width: Int, height: Int) {

        if(width.toFloat() != instructionCanvasWidth || height.toFloat() != instructionCanvasHeight) {

            instructionCanvasWidth = width.toFloat()
            instructionCanvasHeight = height.toFloat()

            layoutParams.width = width
            layoutParams.height = height

            contentView.layoutParams.width = width
            contentView.layoutParams.height = height

            touchPointWidth = initialTouchPointWidthPercentage * contentScaleFactor * touchPointScaleFactor * instructionCanvasWidth
            touchPoint.layoutParams?.width = touchPointWidth.roundToInt()

            mainImageWidth = initialImageWidthPercentage * contentScaleFactor * instructionCanvasWidth
            frontImage.layoutParams?.width = mainImageWidth.roundToInt()

            reset()
        }
    }

    /**
     * Horizontal and vertical scale run together to the same target, set by ZoomListener at start.
     */
    fun zoom(scale: Float): AnimatorSet {

        val animatorSet = AnimatorSet()

        val animator0 = ObjectAnimator.ofFloat(contentView, SCALE_X, contentView.scaleX)
        val animator1 = ObjectAnimator.ofFloat(contentView, SCALE_Y, contentView.scaleY)

        animatorSet.playTogether(animator0, animator1)

        animatorSet.addListener(ZoomListener(animator0, this, scale, animator1))

        return animatorSet
    }

    /**
     * Takes effect on the next reset.
     */
    fun setTouchPointLocation(offsetXPercentage: Float, offsetYPercentage: Float) {

        touchPointLocation = TouchPointLocationImpl(offsetXPercentage, offsetYPercentage)
    }

    /**
     * Margins are 10 percent of the canvas height above and below and 10 percent of its width left
     * and right, e.g. 80 px on an 800 px tall canvas.
     */
    private val requiredMarginBottom
        get() = requiredMarginTop

    private val requiredMarginLeft
        get() = instructionCanvasWidth * 0.1F

    private val requiredMarginRight
        get() = requiredMarginLeft

    private val requiredMarginTop
        get() = instructionCanvasHeight * 0.1F

    /**
     * A null location gives offset 0, which keeps the touch point centred.
     */
    private fun getTouchPointOffsetXPercentage() = if(touchPointLocation == null) 0F else touchPointLocation!!.getOffsetXPercentage()

    private fun getTouchPointOffsetYPercentage() = if(touchPointLocation == null) 0F else touchPointLocation!!.getOffsetYPercentage()

    fun setInitialTouchPointImageDrawable(drawable: Drawable) {

        touchPointImageConfig.setDrawable(drawable)
    }

    fun setInitialTouchPointImageResource(resourceId: Int) {

        touchPointImageConfig.setResourceId(resourceId)
    }

    /**
     * The tinted drawable goes into the touch-point config and shows on the next reset.
     */
    open fun init(uiResources: UIResources) = setInitialTouchPointImageDrawable(
            getTouchPointDrawable(context, uiResources))

    fun replaceBackImageResource(resourceId: Int) = replaceImageResource(backImage, resourceId)

    fun replaceFrontImageResource(resourceId: Int) = replaceImageResource(frontImage, resourceId)

    /**
     * CENTER is the default set during construction and gives no offset.
     */
    @Keep
    enum class CanvasAlignment {

        CENTER,
        TOP_LEFT,
        TOP_CENTER,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }
}
