/*
 * Shows a small document image above a plain object image, then slides the document vertically by
 * a distance and back by the negated distance. Position, scale and distance depend on the internal
 * document type and, for passports, on whether the NFC location is PASSPORT_INNER_BACK_MIDDLE.
 * initAnimation registers the document before the simple object and queues only the document's
 * moves on instruction. start shows the document-move tip.
 */
package app.nfc.animation

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.res.BottomTipStrings
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatableSimpleObject
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class SimpleObjectAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NfcAnimationView(context, attrs, defStyleAttr) {

    /**
     * Uses the same width (0.21) and Y translation (-0.28) as the identity card object. Only the
     * image differs.
     */
    private fun createSmallCard(uiResources: UIResources): AnimatableSimpleObject =
        AnimatableSimpleObject(context).apply {
            init(uiResources)
            setInitialFrontImageResource(ImageResources.drivingLicenceSmall)
            initialImageWidthPercentage = 0.21f
            initialTranslationYPercentage = -0.28f
        }

    /**
     * PASSPORT_INNER_BACK_MIDDLE gets the inner back drawable with width 0.28 and Y -0.1. Any
     * other location gets the small passport drawable with width 0.2 and Y -0.18.
     */
    private fun createPassportSimpleObject(uiResources: UIResources, docNFCLocation: DocumentNFCLocation): AnimatableSimpleObject =
        AnimatableSimpleObject(context).apply {
            init(uiResources)
            if (docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                setInitialFrontImageDrawable(DocumentDrawables.smallPassportInnerBackDrawable(context, uiResources))
                initialImageWidthPercentage = 0.28f
                initialTranslationYPercentage = -0.1f
            } else {
                setInitialFrontImageDrawable(DocumentDrawables.smallPassportDrawable(context, uiResources))
                initialImageWidthPercentage = 0.2f
                initialTranslationYPercentage = -0.18f
            }
        }

    /**
     * Any type other than the two card types and the two licence types falls through to the
     * passport object.
     */
    private fun addDocumentObject(animationViewData: NFCAnimationViewData): AnimatableSimpleObject {
        val simpleObject = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> {
                createIdentityCardObject(animationViewData.uiResources)
            }
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> {
                createSmallCard(animationViewData.uiResources)
            }
            else -> {
                createPassportSimpleObject(animationViewData.uiResources, animationViewData.docNFCLocation)
            }
        }
        addAnimatableObject(simpleObject)
        return simpleObject
    }

    private fun createIdentityCardObject(uiResources: UIResources): AnimatableSimpleObject =
        AnimatableSimpleObject(context).apply {
            init(uiResources)
            setInitialFrontImageResource(ImageResources.identityCardSmall)
            initialImageWidthPercentage = 0.21f
            initialTranslationYPercentage = -0.28f
        }

    /**
     * This object is never animated, so only its placement matters. Cards and licences use X 0.02
     * and scale 1.0. An inner-back passport uses X 0.09 and scale 0.75, and any other passport
     * uses X 0.01 and scale 1.0.
     */
    private fun addSimpleObject(animationViewData: NFCAnimationViewData): AnimatableSimpleObject {
        val simpleObject = AnimatableSimpleObject(context).apply {
            init(animationViewData.uiResources)

            when (animationViewData.internalDocumentType) {
                InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> {
                    initialTranslationXPercentage = 0.02f
                    contentScaleFactor = 1.0f
                }
                InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> {
                    initialTranslationXPercentage = 0.02f
                    contentScaleFactor = 1.0f
                }
                else -> {
                    if (animationViewData.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                        initialTranslationXPercentage = 0.09f
                        contentScaleFactor = 0.75f
                    } else {
                        initialTranslationXPercentage = 0.01f
                        contentScaleFactor = 1.0f
                    }
                }
            }

            // The image and width 0.2 are the same for every document type.
            setInitialFrontImageResource(ImageResources.simpleObjectFront)
            initialImageWidthPercentage = 0.2f
        }
        addAnimatableObject(simpleObject)
        return simpleObject
    }

    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)
        val documentObject = addDocumentObject(animationViewData)
        addSimpleObject(animationViewData)

        // Cards and licences move 0.46, an inner-back passport 0.28 and any other passport 0.38.
        // Example: an identity card placed at Y -0.28 gets moveVertical(0.46) and then
        // moveVertical(-0.46).
        val moveDistance = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2,
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> 0.46f
            else -> {
                if (animationViewData.docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) 0.28f else 0.38f
            }
        }

        // Timeline: 50 ms pause, 2000 ms down, 2000 ms back, 1 ms pause, 4051 ms in all.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(50),
            documentObject.moveVertical(moveDistance).setDuration(2000),
            documentObject.moveVertical(-moveDistance).setDuration(2000),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun start() {
        super.start()
        setBottomTip(BottomTipStrings.documentMoveTip)
    }
}
