/*
 * A passport view that animates opening to its inner data page and closing again. It adds four
 * page views to the inherited front, back and touch point views. init supplies drawables to their
 * configs, reset puts every view back in the closed pose with stacked elevations, and open builds
 * a two-step rotation that turns pages over about their left edge. Both reset and open read the
 * values from setPageToOpen and setTouchPointOnRightPage, so set them before reset so the starting
 * layout matches the animation built afterwards.
 */
package com.pelmelin.core.animations

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.animation.Interpolator

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatImageView

import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerDataPageDrawable
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerEmptyPageDrawable

@Keep
class AnimatableOpenablePassport @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AnimatablePassport(context, attrs, defStyleAttr) {
    /**
     * Chooses whether open stops after turning to the data page front or adds a second step for
     * its back.
     */
    @Keep
    enum class Page {
        DATA_PAGE_FRONT, DATA_PAGE_BACK
    }

    private val dataPageLeftImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
    private val dataPageRightImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
    private val dataPageBackLeftImage: AppCompatImageView = createImageViewWithSharedLayoutParams()
    private val dataPageBackRightImage: AppCompatImageView = createImageViewWithSharedLayoutParams()

    /**
     * Each config keeps a drawable or resource chosen ahead of layout; the setters below only fill
     * the config, and the view gets it through applyTo in reset.
     */
    private val dataPageLeftImageConfig = ImageSource()
    private val dataPageRightImageConfig = ImageSource()
    private val dataPageBackLeftImageConfig = ImageSource()
    private val dataPageBackRightImageConfig = ImageSource()

    /**
     * Default page for open; reset also reads it to set the touch point elevation to 2 for the
     * front and 0 for the back.
     */
    private var pageToOpen = Page.DATA_PAGE_FRONT
    /**
     * When false, reset puts the touch point on the left, turned to 180, and step 1 turns it to 0.
     * When true, it sits on the right at 0 and is turned only in step 2, and only for the back
     * page.
     */
    private var touchPointOnRightPage = false
    /**
     * Read only in reset, where it moves contentView by the negative of the touch point
     * translation.
     */
    private var translateContentViewToTouchPoint = false

    init {
        contentView.addView(dataPageLeftImage)
        contentView.addView(dataPageRightImage)
        contentView.addView(dataPageBackLeftImage)
        contentView.addView(dataPageBackRightImage)
    }

    /**
     * Builds the front-page opening and plays it in reverse: the interpolator maps input t to 1 −
     * t, so each animator runs from its end value to its start value. For example, at t = 0.25 the
     * front image is at 0.75 × −180 = −135 degrees. Step 2 is empty for the front page, and the
     * end listener still resets the touch point pivot.
     */
    fun close(): AnimatorSet {
        return open(Page.DATA_PAGE_FRONT).apply {
            interpolator = Interpolator { input -> 1f - input }
        }
    }

    /**
     * The empty inner page drawable fills the back-left, back-right and right pages, and only the
     * left page gets the data page drawable. These reach the views only at the next reset.
     */
    override fun init(uiResources: UIResources) {
        super.init(uiResources)

        val passportDrawableEmptyInnerPage = getPassportInnerEmptyPageDrawable(context, uiResources)
        setInitialDataPageBackLeftImageDrawable(passportDrawableEmptyInnerPage)
        setInitialDataPageBackRightImageDrawable(passportDrawableEmptyInnerPage)
        setInitialDataPageLeftImageDrawable(getPassportInnerDataPageDrawable(context, uiResources))
        setInitialDataPageRightImageDrawable(passportDrawableEmptyInnerPage)
    }

    /**
     * Returns the animation unstarted; the caller starts it. Pages rotate about the pivots set in
     * reset, so reset must run first.
     */
    fun open(page: Page = this.pageToOpen): AnimatorSet {
        // The repeated playTogether calls on one set all start together, so the front, back-left,
        // back-right and left pages all turn from 0 to −180 at once. Elevations change as they
        // turn: front 6→0, back-left 5→1, back-right 4→2, left 3→4, so the left page, holding the
        // data page drawable, ends on top of the turned stack.
        val step1 = AnimatorSet().apply {
//           frontImage
            playTogether(
                    ObjectAnimator.ofFloat(frontImage, ROTATION_Y, 0f, -180f),
                    ObjectAnimator.ofFloat(frontImage, "elevation", 6f, 0f)
            )
//           dataPageImageBackLeft
            playTogether(
                    ObjectAnimator.ofFloat(dataPageBackLeftImage, ROTATION_Y, 0f, -180f),
                    ObjectAnimator.ofFloat(dataPageBackLeftImage, "elevation", 5f, 1f)
            )
//            dataPageImageBackRight
            playTogether(
                    ObjectAnimator.ofFloat(dataPageBackRightImage, ROTATION_Y, 0f, -180f),
                    ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 4f, 2f)
            )

//            dataPageImageLeft
            playTogether(
                    ObjectAnimator.ofFloat(dataPageLeftImage, ROTATION_Y, 0f, -180f),
                    ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 3f, 4f)
            )

//            touchPoint
            if (!touchPointOnRightPage) {
                // The touch point ends at elevation 5 for the front page, above the left page's 4.
                // For the back page it goes from 0 to 2, staying below it.
                if (page == Page.DATA_PAGE_FRONT) {
                    playTogether(
                            ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, 180f, 0f),
                            ObjectAnimator.ofFloat(touchPoint, "elevation", 2f, 5f)
                    )
                } else {
                    playTogether(
                            ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, 180f, 0f),
                            ObjectAnimator.ofFloat(touchPoint, "elevation", 0f, 2f)
                    )
                }
            }
        }

        // Step 2 gets animators only for DATA_PAGE_BACK. The back-right and left pages rotate from
        // −180 back to 0 while their elevations trade places (2→4 and 4→2).
        val step2 = AnimatorSet().apply {
            if (page == Page.DATA_PAGE_BACK) {
//                dataPageImageBackRight
                playTogether(
                        ObjectAnimator.ofFloat(dataPageBackRightImage, ROTATION_Y, -180f, 0f),
                        ObjectAnimator.ofFloat(dataPageBackRightImage, "elevation", 2f, 4f)
                )

//                dataPageImageLeft
                playTogether(
                        ObjectAnimator.ofFloat(dataPageLeftImage, ROTATION_Y, -180f, 0f),
                        ObjectAnimator.ofFloat(dataPageLeftImage, "elevation", 4f, 2f)
                )

//                touchPoint
                if (touchPointOnRightPage) {
                    // A touch point on the right page was skipped in step 1 and turns here, rising
                    // from elevation 1 to 5 so it ends above the back-right page at 4.
                    playTogether(
                            ObjectAnimator.ofFloat(touchPoint, ROTATION_Y, -180f, 0f),
                            ObjectAnimator.ofFloat(touchPoint, "elevation", 1f, 5f)
                    )
                }
            }
        }

        // Step 2 starts only after step 1 ends. At the end, the touch point pivot moves from
        // reset's offset value to its own centre. With touchPointWidth 40, pivotX goes from 220
        // (left case, mainImageWidth 400) to 20.
        return AnimatorSet().apply {
            playSequentially(step1, step2)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    touchPoint.pivotX = touchPointWidth / 2f
                    touchPoint.pivotY = touchPointWidth / 2f
                }
            })
        }
    }

    /**
     * Puts every view back in the closed pose. Each page pivots at its left-bottom corner and is
     * shifted right by mainImageWidth, so a −180 Y rotation lays it over the left half. Elevations
     * stack front 6, back-left 5, back-right 4, left 3, touch point 2 or 0, right 1 and back 0,
     * which match the start values in open.
     */
    override fun reset() {
        super.reset()

//      Front Image
        frontImage.elevation = 6f
        frontImage.pivotX = 0f
        frontImage.pivotY = mainImageHeight
        frontImage.rotationY = 0f
        frontImage.translationX = mainImageWidth
        frontImage.translationY = 0f

//      Data Page Image Front Left
        dataPageLeftImageConfig.applyTo(dataPageLeftImage)
        dataPageLeftImage.pivotX = 0f
        dataPageLeftImage.pivotY = mainImageHeight
        dataPageLeftImage.rotationY = 0f
        dataPageLeftImage.translationX = mainImageWidth
        dataPageLeftImage.translationY = 0f

//      Data Page Image Front Right
        dataPageRightImageConfig.applyTo(dataPageRightImage)
        dataPageRightImage.pivotX = 0f
        dataPageRightImage.pivotY = mainImageHeight
        dataPageRightImage.rotationY = 0f
        dataPageRightImage.translationX = mainImageWidth
        dataPageRightImage.translationY = 0f

//      Data Page Image Back Left
        dataPageBackLeftImageConfig.applyTo(dataPageBackLeftImage)
        dataPageBackLeftImage.elevation = 5f
        dataPageBackLeftImage.pivotX = 0f
        dataPageBackLeftImage.pivotY = mainImageHeight
        dataPageBackLeftImage.rotationY = 0f
        dataPageBackLeftImage.translationX = mainImageWidth
        dataPageBackLeftImage.translationY = 0f

//      Data Page Image Back Right
        dataPageBackRightImageConfig.applyTo(dataPageBackRightImage)
        dataPageBackRightImage.elevation = 4f
        dataPageBackRightImage.pivotX = 0f
        dataPageBackRightImage.pivotY = mainImageHeight
        dataPageBackRightImage.rotationY = 0f
        dataPageBackRightImage.translationX = mainImageWidth
        dataPageBackRightImage.translationY = 0f

//      Data Page Image Front Left
        dataPageLeftImage.elevation = 3f
        dataPageLeftImage.pivotX = 0f
        dataPageLeftImage.pivotY = mainImageHeight
        dataPageLeftImage.rotationY = 0f
        dataPageLeftImage.translationX = mainImageWidth
        dataPageLeftImage.translationY = 0f

//      Touch Point
        if (pageToOpen == Page.DATA_PAGE_FRONT) {
            touchPoint.elevation = 2f
        } else {
            touchPoint.elevation = 0f
        }

        // pivotX is offset by half the page width plus half the touch point width, with the sign
        // depending on the side. With mainImageWidth 400 and touchPointWidth 40, the right case
        // gives −200 + 20 = −180 and the left case 200 + 20 = 220.
        if (touchPointOnRightPage) {
            touchPoint.translationX = mainImageWidth
            touchPoint.pivotX = -mainImageWidth / 2f + touchPointWidth / 2f
            touchPoint.rotationY = 0f
        } else {
            touchPoint.translationX = 0f
            touchPoint.pivotX = mainImageWidth / 2f + touchPointWidth / 2f
            touchPoint.rotationY = 180f
        }
        // For example, with mainImageHeight 600 and touchPointWidth 40, pivotY is 300 + 20 = 320.
        touchPoint.pivotY = mainImageHeight / 2f + touchPointWidth / 2f

//      Data Page Image Front Right
        dataPageRightImage.elevation = 1f
        dataPageRightImage.pivotX = 0f
        dataPageRightImage.pivotY = mainImageHeight
        dataPageRightImage.rotationY = 0f
        dataPageRightImage.translationX = mainImageWidth
        dataPageRightImage.translationY = 0f

//      Back Image
        backImage.elevation = 0f
        backImage.pivotX = 0f
        backImage.pivotY = mainImageHeight
        backImage.rotationY = 0f
        backImage.translationX = mainImageWidth
        backImage.translationY = 0f


        // contentView's pivot is its centre moved by the touch point translation. The optional
        // shift is subtracted from contentView's current translation, not set outright, so each
        // reset with the flag on applies it again.
        contentView.apply {
            pivotX = measuredWidth / 2f + touchPoint.translationX
            pivotY = measuredHeight / 2f + touchPoint.translationY
            if (translateContentViewToTouchPoint) {
                translationX = translationX - touchPoint.translationX
                translationY = translationY - touchPoint.translationY
            }
        }
    }

    /**
     * Only stores both flags; reset and open read them the next time they run.
     */
    @JvmOverloads
    fun setTouchPointOnRightPage(touchPointOnRightPage: Boolean, translateContentViewToTouchPoint: Boolean = false) {
        this.touchPointOnRightPage = touchPointOnRightPage
        this.translateContentViewToTouchPoint = translateContentViewToTouchPoint
    }

    private fun setInitialDataPageBackLeftImageDrawable(drawable: Drawable?) {
        dataPageBackLeftImageConfig.setDrawable(drawable)
    }

    private fun setInitialDataPageBackRightImageDrawable(drawable: Drawable?) {
        dataPageBackRightImageConfig.setDrawable(drawable)
    }

    /**
     * Unlike the setInitial methods, this passes the right page view itself to
     * replaceImageResource instead of updating its config, and returns that method's AnimatorSet.
     */
    fun replaceDataPageRightImageResource(@DrawableRes resourceId: Int): AnimatorSet = replaceImageResource(dataPageRightImage, resourceId)

    fun setInitialDataPageLeftImageDrawable(drawable: Drawable?) {
        dataPageLeftImageConfig.setDrawable(drawable)
    }

    fun setInitialDataPageLeftImageResource(@DrawableRes resourceId: Int) {
        dataPageLeftImageConfig.setResourceId(resourceId)
    }

    fun setInitialDataPageRightImageDrawable(drawable: Drawable?) {
        dataPageRightImageConfig.setDrawable(drawable)
    }

    /**
     * Sets open's default page and the touch point elevation chosen in reset; call it before reset
     * so both agree.
     */
    fun setPageToOpen(pageToOpen: Page) {
        this.pageToOpen = pageToOpen
    }
}
