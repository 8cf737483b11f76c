/*
 * Builds and plays an instruction animation that shows how to hold a phone against an identity
 * document for NFC reading. initAnimation reads the document type and both NFC locations from the
 * view data. It then creates one animatable document and one phone view and registers both with
 * the base view. After that it chains open, blink, flip, move, fade, slide and show steps into the
 * inherited sequential instruction animator. The touch point on each document is derived from the
 * document's NFC location, and the phone's side and flip state come from the device location
 * combined with the document location.
 */
package app.nfc.animation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import app.res.BottomTipStrings
import app.res.ImageResources
import com.pelmelin.core.animations.AnimatableDocument
import com.pelmelin.core.animations.AnimatableDrivingLicence
import com.pelmelin.core.animations.AnimatableIdentityCard
import com.pelmelin.core.animations.AnimatableObject
import com.pelmelin.core.animations.AnimatableOpenablePassport
import com.pelmelin.core.animations.AnimatablePassport
import com.pelmelin.core.animations.InstructionView
import com.pelmelin.core.animations.TouchPointLocation
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.UIResources
import com.pelmelin.core.results.DeviceNFCLocation
import com.pelmelin.core.results.DocumentNFCLocation
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerCustomPageDrawable
import com.pelmelin.core.utils.PassportUtilsKt.getPassportInnerEmptyPageDrawable
import com.pelmelin.core.viewmodels.NFCAnimationViewData

class NfcAnimationInstructionView
/**
 * JvmOverloads generates the one-, two- and three-argument constructors, which lets the view be
 * inflated from XML layouts.
 */
@JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): InstructionView<NFCAnimationViewData>(context, attrs, defStyleAttr) {

    /**
     * Returns an instance of an [AnimatableDocument] based on [documentType].
     *
     * @param documentType the [InternalDocumentType] for which the [AnimatableDocument]
     * should be returned.
     * @param uiResources the [UIResources] which need to be applied on the new
     * [AnimatableDocument] object.
     * @param documentLocation the location used to know what kind of [AnimatableDocument] is
     * supposed to be returned
     */
    private fun createDocument(
        documentType: InternalDocumentType,
        uiResources: UIResources,
        documentLocation: DocumentNFCLocation
    ): AnimatableDocument {
        // TD1 and TD2 identity cards pass the type on to their own init. Every other type without
        // a listed branch falls back to a passport.
        val document = when (documentType) {
            InternalDocumentType.IDENTITY_CARD_TD1,
            InternalDocumentType.IDENTITY_CARD_TD2 -> createIdentityCard(
                uiResources,
                documentLocation,
                documentType
            )

            InternalDocumentType.DRIVING_LICENCE,
            InternalDocumentType.EU_DRIVING_LICENCE -> createDrivingLicence(
                uiResources,
                documentLocation
            )

            else -> createPassport(uiResources, documentLocation)
        }
        // The document must be registered with the base view before initAnimation builds animators
        // that move it relative to the phone.
        addAnimatableObject(document)
        return document
    }

    private fun createDrivingLicence(
        uiResources: UIResources,
        documentLocation: DocumentNFCLocation
    ) = AnimatableDrivingLicence(context).apply {
        init(uiResources)

        touchPointLocation = this@NfcAnimationInstructionView.touchPointLocation(documentLocation)
        canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
    }

    private fun createIdentityCard(
        uiResources: UIResources,
        documentLocation: DocumentNFCLocation,
        documentType: InternalDocumentType
    ) = AnimatableIdentityCard(context).apply {
        init(uiResources, documentType)

        touchPointLocation = this@NfcAnimationInstructionView.touchPointLocation(documentLocation)
        canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
    }

    private fun createDeviceView(
        uiResources: UIResources,
        deviceNfcLocation: DeviceNFCLocation,
        documentLocation: DocumentNFCLocation
    ) = PhoneAnimationView(context).apply {
        init(uiResources)

        canvasAlignment = AnimatableObject.CanvasAlignment.BOTTOM_RIGHT

        // Example: a front-top-left phone with an inner-back-middle passport is redrawn as
        // back-top-right, so it gets flipped below. For any other pairing, the device location is
        // used unchanged.
        val documentResultNfcLocation =
            if (deviceNfcLocation == DeviceNFCLocation.FRONT_TOP_LEFT
                && documentLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
            ) {
                DeviceNFCLocation.BACK_TOP_RIGHT
            } else {
                deviceNfcLocation
            }

        if (documentLocation == DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE) {
            // This matches the 0.8 scale given to the openable passport, so the phone and the
            // opened booklet are drawn at the same size.
            contentScaleFactor = 0.8f
        }

        // Every location except front-top-left starts the phone marked as flipped. That includes
        // the remapped case above.
        if (documentResultNfcLocation != DeviceNFCLocation.FRONT_TOP_LEFT) {
            markFlipped()
        }

        setNfcLocation(documentResultNfcLocation)

        addAnimatableObject(this)
    }

    private fun createPassport(
        uiResources: UIResources,
        documentLocation: DocumentNFCLocation
    ): AnimatablePassport {
        return when (documentLocation) {
            // Only the inner-back-middle location uses an opened booklet. Its left page is empty
            // and its right page is custom, and the touch point sits on the right page.
            DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE -> AnimatableOpenablePassport(context).apply {
                init(uiResources)
                touchPointLocation = this@NfcAnimationInstructionView
                    .touchPointLocation(documentLocation)
                canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
                this.setInitialDataPageLeftImageDrawable(getPassportInnerEmptyPageDrawable(
                    context,
                    uiResources
                ))
                this.setInitialDataPageRightImageDrawable(getPassportInnerCustomPageDrawable(
                    context,
                    uiResources,
                    ImageResources.innerCustomPage
                ))
                setTouchPointOnRightPage(true)
                contentScaleFactor = 0.8f
            }

            else -> AnimatablePassport(context).apply {
                init(uiResources)
                touchPointLocation = this@NfcAnimationInstructionView
                    .touchPointLocation(documentLocation)
                canvasAlignment = AnimatableObject.CanvasAlignment.TOP_LEFT
            }
        }
    }

    override fun initAnimation(animationViewData: NFCAnimationViewData) {
        super.initAnimation(animationViewData)

        val documentType = animationViewData.internalDocumentType
        val uiResources = animationViewData.uiResources
        val documentNfcLocation = animationViewData.docNFCLocation
        val deviceNfcLocation = animationViewData.deviceNFCLocation

        val document = createDocument(documentType, uiResources, documentNfcLocation)
        val phone = createDeviceView(uiResources, deviceNfcLocation, documentNfcLocation)

        val openAnimation = AnimatorSet()
        val blinkAnimation = AnimatorSet()
        blinkAnimation.playTogether(phone.blinkTouchPoint(), document.blinkTouchPoint())

        val flipDocument = AnimatorSet()
        val flipPhone = AnimatorSet()
        val moveAnimation = AnimatorSet()
        moveAnimation.playTogether(
            phone.moveWithTouchPointTo(document, true),
            document.moveWithTouchPointTo(phone, true)
        )

        // Only when the phone's antenna is at the front top left and the passport is not opened
        // does the document turn over. For card and licence types in that case, nothing flips. In
        // every other case the phone flips instead.
        if (deviceNfcLocation == DeviceNFCLocation.FRONT_TOP_LEFT
            && documentNfcLocation != DocumentNFCLocation.PASSPORT_INNER_BACK_MIDDLE
        ) {
            // The phone is drawn below the document in this case.
            phone.elevation = -1.0f
            if (documentType == InternalDocumentType.PASSPORT) {
                flipDocument.play(document.flipHorizontal(true).setDuration(800))
            }
        } else {
            flipPhone.play(phone.flipHorizontal(false).setDuration(800))
        }

        // This extra playTogether adds canvas-centre moves to the same set that already holds the
        // mutual moves, so all four run together over the set's 1000 ms.
        if (document is AnimatableOpenablePassport) {
            openAnimation.play(document.open().setDuration(1))
            moveAnimation.playTogether(
                phone.moveWithTouchPointToCanvasCenter(),
                document.moveWithTouchPointToCanvasCenter()
            )
        }

        val fadeOutAnimation = phone.createFadeOutAnimator()
        val slideInAnimation = phone.createSlideInAnimator()
        val showAnimation = phone.createShowAnimator()

        // Each step starts when the previous one ends. Empty sets such as flipDocument or
        // flipPhone add no time. The plain ValueAnimators act as pauses, for example 400 ms after
        // opening and 200 ms before the show step. Durations set on a set apply to every child, so
        // the blink lasts 800 ms on both touch points.
        instruction.playSequentially(
            openAnimation,
            ValueAnimator.ofInt(1).setDuration(400),
            blinkAnimation.setDuration(800),
            flipDocument,
            flipPhone,
            moveAnimation.setDuration(1000),
            fadeOutAnimation.setDuration(600),
            slideInAnimation.setDuration(800),
            ValueAnimator.ofInt(1).setDuration(200),
            showAnimation.setDuration(2000),
            ValueAnimator.ofInt(1).setDuration(1)
        )
    }

    override fun start() {
        super.start()
        // The tip is set after super.start, so it is applied each time the animation starts.
        setTopTip(BottomTipStrings.nfcTopTip)
    }

    private fun touchPointLocation(location: DocumentNFCLocation) =
        DocumentTouchPointLocation(location)

    private class DocumentTouchPointLocation constructor(
        private val location: DocumentNFCLocation
    ) : TouchPointLocation {
        // The touch point is never shifted horizontally. Vertically it is shifted by 0.2 only for
        // PASSPORT_FRONT_LOW, and by 0 for every other location.
        override fun getOffsetXPercentage() = 0f

        override fun getOffsetYPercentage() =
            if (location == DocumentNFCLocation.PASSPORT_FRONT_LOW) 0.2f else 0f
    }
}
