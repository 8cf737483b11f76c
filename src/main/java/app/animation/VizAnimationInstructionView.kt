/*
 * Plays an instruction animation for capturing a document page: a document and a phone are placed
 * on a canvas and animated in a fixed order chosen by the page type. initAnimation reads the page
 * type and UI resources, sets the top tip, creates and registers the document and the phone, and
 * has buildPageAnimations fill empty flip and move sets. It then queues pause, flip or open, move,
 * pause, phone image, phone move, document zoom and zoomed phone image. The helpers switch on the
 * page type with the same groups: identity cards, driving licences, and passports as the fallback.
 */
package app.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet

import androidx.annotation.StringRes

import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.configuration.PageType.*
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.viewmodels.VIZAnimationViewData

import resources.ImageResIds
import resources.Strings

class VizAnimationInstructionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : InstructionView<VIZAnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Every helper below is called with the same pageType, so the tip, document object, animations
     * and phone images all come from one page type.
     */
    override fun initAnimation(animationViewData: VIZAnimationViewData) {
        super.initAnimation(animationViewData)
        val pageType = animationViewData.pageType
        val uiResources = animationViewData.uiResources

        setTopTip(getTopTipResource(pageType))

        val document = createDocument(pageType, uiResources)
        val phone = createPhone(uiResources)

        // Animations
        val moveDocumentAnimatorSet = AnimatorSet()
        // Both sets start empty and buildPageAnimations fills them. A set left empty means that
        // step animates nothing; for example, the flip set stays empty for every front card or
        // licence page.
        val flipDocumentAnimatorSet = AnimatorSet()

        buildPageAnimations(pageType, document, moveDocumentAnimatorSet, flipDocumentAnimatorSet)

        // The zoom is built here but runs only after the phone has reached the centre, seven steps
        // into the sequence.
        val scaleDocumentAnimatorSet = document.zoom(0.65f);

        // Images Animations
        val frontImageResource: Int
        val backImageResource: Int
        // first is the phone image shown as the phone arrives; second replaces it after the
        // document has been scaled.
        val imageResIdsPair = getPageImageIds(pageType)
        frontImageResource = imageResIdsPair.first
        backImageResource = imageResIdsPair.second


        // The arguments are played in the order given. Each ValueAnimator.ofInt(1) is bound to no
        // property and works as a pause: 400 ms at the start, 200 ms before the phone changes
        // image, 1 ms at the end. setDuration on an AnimatorSet applies to all of its children, so
        // 1200 ms replaces whatever durations flipHorizontal or open returned.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(400L),
            flipDocumentAnimatorSet.setDuration(1200L),
            moveDocumentAnimatorSet.setDuration(800L),
            ValueAnimator.ofInt(1).setDuration(200L),
            phone.replaceFrontImageResource(frontImageResource).setDuration(200L),
            phone.moveWithTouchPointToCanvasCenter().setDuration(800L),
            scaleDocumentAnimatorSet.setDuration(800L),
            phone.replaceFrontImageResource(backImageResource).setDuration(2000L),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    /**
     * Trace: CNIS_FRONT gives an identity card, DRIVING_LICENCE_BACK gives a driving licence, and
     * PASSPORT_DATA_PAGE_BACK or any unlisted type gives an openable passport. The document is
     * registered here, before createPhone registers the phone.
     */
    private fun createDocument(pageType: PageType, uiResources: UIResources): AnimatableDocument {
        return when (pageType) {
            CNIS_FRONT, CNIS_BACK, IDENTITY_CARD_TD2_FRONT, IDENTITY_CARD_TD2_BACK, IDENTITY_CARD_TD1_FRONT, IDENTITY_CARD_TD1_BACK -> {
                createIdentityCard(
                    uiResources,
                    pageType
                )
            }
            EU_DRIVING_LICENCE_FRONT, DRIVING_LICENCE_FRONT, DRIVING_LICENCE_BACK -> {
                createDrivingLicence(uiResources)
            }
            else -> {
                createPassport(uiResources, pageType)
            }
        }.also(::addAnimatableObject)
    }

    private fun createIdentityCard(
        uiResources: UIResources,
        pageType: PageType
    ): AnimatableIdentityCard {
        // Only the identity card receives a document type derived from the page, so TD1, TD2 and
        // CNIS pages can be set up differently. Licences and passports are set up from the UI
        // resources alone.
        return AnimatableIdentityCard(context).also {
            it.init(uiResources, InternalDocumentType.fromPageType(pageType))

            setDebugTouchPoint(it)

            it.canvasAlignment = AnimatableObject.CanvasAlignment.TOP_CENTER
        }
    }

    /**
     * The phone starts at the bottom centre, rotated -90 degrees, offset by 0.1 and showing
     * phoneInitial. Unlike the document creators, it registers itself.
     */
    private fun createPhone(uiResources: UIResources): AnimatablePhone {
        return AnimatablePhone(context).also {
            it.init(uiResources)

            setDebugTouchPoint(it)

            it.setInitialFrontImageResource(ImageResIds.phoneInitial)
            it.initialRotation = -90f
            it.initialTranslationYPercentage = 0.1f
            it.canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_CENTER

            addAnimatableObject(it)
        }
    }

    /**
     * Trace: CNIS_FRONT shares the TD2 front pair, while any page type that is not listed falls
     * back to the passport data page front pair.
     */
    private fun getPageImageIds(pageType: PageType): Pair<Int, Int> {
        return when (pageType) {
            IDENTITY_CARD_TD1_BACK -> {
                ImageResIds.phoneIdCardTd1Back to
                    ImageResIds.phoneIdCardTd1BackZoomed
            }
            IDENTITY_CARD_TD2_FRONT, CNIS_FRONT -> {
                ImageResIds.phoneIdCardTd2Front to
                    ImageResIds.phoneIdCardTd2FrontZoomed
            }
            IDENTITY_CARD_TD1_FRONT, IDENTITY_CARD_TD2_BACK, CNIS_BACK -> {
                ImageResIds.phoneIdCardTd1Front to
                    ImageResIds.phoneIdCardTd1FrontZoomed
            }
            EU_DRIVING_LICENCE_FRONT, DRIVING_LICENCE_FRONT -> {
                ImageResIds.phoneDrivingLicenceFront to
                    ImageResIds.phoneDrivingLicenceFrontZoomed
            }
            DRIVING_LICENCE_BACK -> {
                ImageResIds.phoneDrivingLicenceBack to
                    ImageResIds.phoneDrivingLicenceBackZoomed
            }
            PASSPORT_DATA_PAGE_FRONT -> {
                ImageResIds.phonePassportDataPageFront to
                    ImageResIds.phonePassportDataPageFrontZoomed
            }
            PASSPORT_DATA_PAGE_BACK -> {
                ImageResIds.phonePassportDataPageBack to
                    ImageResIds.phonePassportDataPageBackZoomed
            }
            else -> {
                ImageResIds.phonePassportDataPageFront to
                    ImageResIds.phonePassportDataPageFrontZoomed
            }
        }
    }

    /**
     * Front cards and licences only move. Back cards and licences flip and then move. Passport
     * types open, and only PASSPORT_DATA_PAGE_BACK then moves.
     */
    private fun buildPageAnimations(
        pageType: PageType,
        document: AnimatableDocument,
        moveDocumentAnimatorSet: AnimatorSet,
        flipDocumentAnimatorSet: AnimatorSet
    ) {
        when (pageType) {
            IDENTITY_CARD_TD2_FRONT, CNIS_FRONT, IDENTITY_CARD_TD1_FRONT, EU_DRIVING_LICENCE_FRONT, DRIVING_LICENCE_FRONT -> {
                moveDocumentAnimatorSet.play(document.moveWithTouchPointToCanvasCenter())
            }
            IDENTITY_CARD_TD1_BACK, IDENTITY_CARD_TD2_BACK, CNIS_BACK, DRIVING_LICENCE_BACK -> {
                flipDocumentAnimatorSet.play(document.flipHorizontal(false))
                moveDocumentAnimatorSet.play(document.moveWithTouchPointToCanvasCenter())
            }
            else -> {
                // For the page types in this branch, createDocument always returns an
                // AnimatableOpenablePassport, so the open animation is added for every one of
                // them.
                if (document is AnimatableOpenablePassport) {
                    flipDocumentAnimatorSet.play(document.open())
                }

                if (pageType == PageType.PASSPORT_DATA_PAGE_BACK) {
                    moveDocumentAnimatorSet.play(document.moveWithTouchPointToCanvasCenter())
                }
            }
        }
    }

    /**
     * This uses the same grouping as getPageImageIds. Unlisted types fall back to the passport
     * data page front tip.
     */
    @StringRes
    private fun getTopTipResource(pageType: PageType): Int {
        return when (pageType) {
            IDENTITY_CARD_TD2_FRONT, CNIS_FRONT, IDENTITY_CARD_TD1_FRONT -> {
                Strings.topTipIdCardFront
            }
            IDENTITY_CARD_TD1_BACK, IDENTITY_CARD_TD2_BACK, CNIS_BACK -> {
                Strings.topTipIdCardBack
            }
            EU_DRIVING_LICENCE_FRONT, DRIVING_LICENCE_FRONT -> {
                Strings.topTipDrivingLicenceFront
            }
            DRIVING_LICENCE_BACK -> {
                Strings.topTipDrivingLicenceBack
            }
            PASSPORT_DATA_PAGE_FRONT -> {
                Strings.topTipPassportDataPageFront
            }
            PASSPORT_DATA_PAGE_BACK -> {
                Strings.topTipPassportDataPageBack
            }
            else -> {
                Strings.topTipPassportDataPageFront
            }
        }
    }

    /**
     * The licence is set up without a page type, so front and back pages use the same object; the
     * back is reached through flipHorizontal in buildPageAnimations.
     */
    private fun createDrivingLicence(uiResources: UIResources): AnimatableDrivingLicence {
        return AnimatableDrivingLicence(context).also {
            it.init(uiResources)

            setDebugTouchPoint(it)

            it.canvasAlignment = AnimatableObject.CanvasAlignment.TOP_CENTER
        }
    }

    /**
     * A front data page is centred on the canvas, so buildPageAnimations never moves it. Every
     * other page opens to the back data page with the touch point on the right page, starts
     * top-centred, and is moved to the centre later only for PASSPORT_DATA_PAGE_BACK.
     */
    private fun createPassport(
        uiResources: UIResources,
        pageType: PageType,
    ) = AnimatableOpenablePassport(
        context
    ).also {
        it.init(uiResources)

        setDebugTouchPoint(it)

        if (pageType == PageType.PASSPORT_DATA_PAGE_FRONT) {
            it.setPageToOpen(AnimatableOpenablePassport.Page.DATA_PAGE_FRONT)
            it.canvasAlignment = AnimatableObject.CanvasAlignment.CENTER
        } else {
            it.setPageToOpen(AnimatableOpenablePassport.Page.DATA_PAGE_BACK)
            it.setTouchPointOnRightPage(true, true)
            it.canvasAlignment = AnimatableObject.CanvasAlignment.TOP_CENTER
        }

        // The rotation and content scale apply to both page choices; -90 degrees matches the
        // phone's starting rotation.
        it.initialRotation = -90f
        it.contentScaleFactor = 0.8f
    }

    // A scale factor of zero keeps the touch point from being drawn
    private fun setDebugTouchPoint(animatable: AnimatableObject) {
        animatable.touchPointScaleFactor = 0f
    }
}
