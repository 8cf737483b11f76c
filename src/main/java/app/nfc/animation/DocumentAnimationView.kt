/*
 * Shows one document, an identity card, a driving licence or a passport picked by internal
 * document type, and a phone. The phone moves so that its touch point meets the document, then its
 * front image changes to the active and then the end image. The phone's touch point comes from
 * DeviceLocationTouchPoint. For a passport, the layout also depends on the document and device NFC
 * locations. initAnimation stores the tip resource that start later shows, so initAnimation must
 * run first for any tip to appear.
 */
package app.nfc.animation

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.res.BottomTipStrings
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.AnimatablePhone
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class DocumentAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NfcAnimationView(context, attrs, defStyleAttr) {

    /**
     * 0 means that no tip has been chosen yet. start shows no tip while the value is 0.
     */
    private var bottomTipResId: Int = 0

    /**
     * The factory methods only build objects, and registration happens here. Any type other than
     * the two card types and the two licence types gets a passport.
     */
    private fun addDocument(animationViewData: NFCAnimationViewData): AnimatableDocument {
        val document = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> {
                createIdentityCard(animationViewData)
            }
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> {
                createDrivingLicence(animationViewData.uiResources)
            }
            else -> {
                createPassport(animationViewData)
            }
        }
        addAnimatableObject(document)
        return document
    }

    /**
     * Uses the same width (0.35), X translation (0.07) and touch point (0, -0.1) as the identity
     * card.
     */
    private fun createDrivingLicence(uiResources: UIResources): AnimatableDrivingLicence =
        AnimatableDrivingLicence(context).apply {
            init(uiResources)
            setInitialFrontImageResource(ImageResources.drivingLicenceFront)
            setInitialBackImageResource(0)
            initialImageWidthPercentage = 0.35f
            initialTranslationXPercentage = 0.07f
            initialTouchPointWidthPercentage = 0.0f
            setTouchPointLocation(0.0f, -0.1f)
        }

    /**
     * Unlike the document factories, this registers the phone itself. The touch-point offsets come
     * from the device NFC location, so the meeting point follows where the phone's antenna is.
     */
    private fun addPhone(resources: UIResources, deviceNFCLocation: DeviceNFCLocation): AnimatablePhone =
        AnimatablePhone(context).apply {
            init(resources)
            setInitialFrontImageResource(ImageResources.phoneFront)
            initialImageWidthPercentage = 0.6f
            initialTranslationXPercentage = -0.07f
            initialTranslationYPercentage = -0.2f
            initialTouchPointWidthPercentage = 0.0f
            touchPointLocation = DeviceLocationTouchPoint(deviceNFCLocation)
            addAnimatableObject(this)
        }

    /**
     * Unlike the other factories, init here also gets the internal document type, so TD1 and TD2
     * cards share this path.
     */
    private fun createIdentityCard(animationViewData: NFCAnimationViewData): AnimatableIdentityCard =
        AnimatableIdentityCard(context).apply {
            init(animationViewData.uiResources, animationViewData.internalDocumentType)
            setInitialFrontImageResource(ImageResources.identityCardFront)
            setInitialBackImageResource(0)
            initialImageWidthPercentage = 0.35f
            initialTranslationXPercentage = 0.07f
            initialTouchPointWidthPercentage = 0.0f
            setTouchPointLocation(0.0f, -0.1f)
        }

    /**
     * There are two layouts. PASSPORT_INNER_BACK_MIDDLE uses width 0.5, the inner back drawable
     * and touch point (0, 0.325). Any other location uses width 0.6, the front drawable and a
     * touch point Y of -0.1, with X -0.15 for PASSPORT_FRONT_LOW and 0 otherwise.
     */
    private fun createPassport(animationViewData: NFCAnimationViewData): AnimatablePassport {
        val docNFCLocation = animationViewData.docNFCLocation
        val deviceNFCLocation = animationViewData.deviceNFCLocation
        val uiResources = animationViewData.uiResources
        return AnimatablePassport(context).apply {
            init(animationViewData.uiResources)

            if (docNFCLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
                initialImageWidthPercentage = 0.5f
                setInitialFrontImageDrawable(DocumentDrawables.passportInnerBackDrawable(context, uiResources))
                setTouchPointLocation(0.0f, 0.325f)
            } else {
                initialImageWidthPercentage = 0.6f
                setInitialFrontImageDrawable(DocumentDrawables.passportFrontDrawable(context, uiResources))
                setTouchPointLocation(if (docNFCLocation == DocumentNFCLocation.PASSPORT_FRONT_LOW) -0.15f else 0.0f, -0.1f)
            }

            setInitialBackImageResource(0)
            initialTouchPointWidthPercentage = 0.0f
            initialTranslationXPercentage = 0.07f
            // Example: PASSPORT_FRONT_LOW with the device at BACK_TOP_MIDDLE moves the X
            // translation from 0.07 to 0.17. Device locations in the middle or bottom rows keep
            // 0.07.
            if (docNFCLocation == DocumentNFCLocation.PASSPORT_FRONT_LOW) {
                when (deviceNFCLocation) {
                    DeviceNFCLocation.BACK_TOP_LEFT,
                    DeviceNFCLocation.BACK_TOP_MIDDLE,
                    DeviceNFCLocation.BACK_TOP_RIGHT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_LEFT,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE,
                    DeviceNFCLocation.BACK_ABOVE_MIDDLE_RIGHT -> this.initialTranslationXPercentage = 0.17f
                    else -> {}
                }
            }
        }
    }

    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)

        val document = addDocument(animationViewData)
        val phone = addPhone(animationViewData.uiResources, animationViewData.deviceNFCLocation)
        // Built only after both objects are registered, because it needs the document as its
        // target.
        val moveTouchPointToDocument = phone.moveWithTouchPointTo(document)

        // Timeline: 666 ms pause, 1333 ms move, 333 ms pause, 2000 ms active image, 1333 ms end
        // image, 1 ms pause, 5666 ms in all.
        instruction.playSequentially(
            ValueAnimator.ofInt(1).setDuration(666),
            moveTouchPointToDocument.setDuration(1333),
            ValueAnimator.ofInt(1).setDuration(333),
            phone.replaceFrontImageResource(ImageResources.phoneActiveFront).setDuration(2000),
            phone.replaceFrontImageResource(ImageResources.phoneEndFront).setDuration(1333),
            ValueAnimator.ofInt(1).setDuration(1)
        )

        // Uses the same type grouping as addDocument, so the tip matches the document shown.
        bottomTipResId = when (animationViewData.internalDocumentType) {
            InternalDocumentType.IDENTITY_CARD_TD1, InternalDocumentType.IDENTITY_CARD_TD2 -> BottomTipStrings.identityCardTip
            InternalDocumentType.EU_DRIVING_LICENCE, InternalDocumentType.DRIVING_LICENCE -> BottomTipStrings.drivingLicenceTip
            else -> BottomTipStrings.passportTip
        }
    }

    override fun start() {
        super.start()
        if (bottomTipResId != 0) setBottomTip(bottomTipResId)
    }
}
