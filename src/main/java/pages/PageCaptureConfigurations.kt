package pages

import app.result.pages.PageTypeResolver
import com.pelmelin.core.configuration.FeatureRequirement
import com.pelmelin.core.configuration.InternalDocumentType
import com.pelmelin.core.configuration.PageType
import com.pelmelin.core.flows.base.Flow
import com.pelmelin.core.flows.base.NFCWithAccessControlFlowInterface
import com.pelmelin.core.flows.base.VIZOnlyOnePageFlowInterface
import nl.galtatia.ocr.vizcapture.api.CaptureRequestConfiguration
import nl.galtatia.ocr.vizcapture.api.CaptureRequestOption
import nl.galtatia.ocr.vizcapture.api.MRZValidation
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

/**
 * Builds what the VIZ capture is started with: the pages that may be captured next and the
 * capture requirements of the flow.
 */
object PageCaptureConfigurations {

    /**
     * The capture configurations of the pages allowed next: the start pages of the allowed
     * document types, or, after a captured page, the other side of that document.
     */
    fun pageCaptureConfigurations(
        flow: Flow?,
        documentTypes: List<InternalDocumentType>,
        lastPageType: PageType?,
    ): List<PageCaptureConfiguration> =
        PageTypeResolver.allowedPageTypes(flow, documentTypes, lastPageType)
            .map { PageCaptureMapper.configurationOf(it) }

    /**
     * The capture requirements: a one-page flow sets them itself, the access-control flow only
     * needs the MRZ, the others capture automatically with the default requirements. A required
     * QR code (personal number) is added on top.
     */
    fun captureRequestConfiguration(flow: Flow?, isQrCodeRequired: Boolean): CaptureRequestConfiguration {
        val base = when (flow) {
            is VIZOnlyOnePageFlowInterface -> onePageConfiguration(flow)
            is NFCWithAccessControlFlowInterface -> CaptureRequestConfiguration.ACCESS_CONTROL
            else -> CaptureRequestConfiguration.DEFAULT_AUTO
        }
        if (!isQrCodeRequired || base.hasCaptureOption(CaptureRequestOption.REQUIRE_QR_CODE)) return base
        return CaptureRequestConfiguration(
            base.description,
            base.captureOptions + CaptureRequestOption.REQUIRE_QR_CODE,
            base.mrzValidation,
            base.allowManualCaptureAfter,
        )
    }

    private fun onePageConfiguration(flow: VIZOnlyOnePageFlowInterface): CaptureRequestConfiguration {
        val options = mutableListOf<CaptureRequestOption>()
        if (flow.shouldRequireNoFingerOnDocument()) options += CaptureRequestOption.REQUIRE_NO_FINGER_ON_DOCUMENT
        if (flow.shouldRequireNoGlareOnDocument()) options += CaptureRequestOption.REQUIRE_NO_GLARE_ON_DOCUMENT
        if (flow.shouldRequireSharpImage()) options += CaptureRequestOption.REQUIRE_SHARP_IMAGE
        // A preferred feature is looked for, but may be disregarded when it is not found.
        options += CaptureRequestOption.REQUIRE_MRZ
        options += CaptureRequestOption.REQUIRE_FACE_IMAGE
        options += CaptureRequestOption.REQUIRE_QR_CODE
        if (flow.shouldAllowLoweringQualityRequirements()) options += CaptureRequestOption.ALLOW_LOWERING_QUALITY_REQUIREMENTS
        if (flow.mrzFeatureRequirement == FeatureRequirement.PREFERRED) {
            options += CaptureRequestOption.ALLOW_DISREGARDING_MRZ_REQUIREMENT
        }
        if (flow.faceImageFeatureRequirement == FeatureRequirement.PREFERRED) {
            options += CaptureRequestOption.ALLOW_DISREGARDING_FACE_IMAGE_REQUIREMENT
        }
        if (flow.qrCodeFeatureRequirement == FeatureRequirement.PREFERRED) {
            options += CaptureRequestOption.ALLOW_DISREGARDING_QR_CODE_REQUIREMENT
        }
        val timeout = flow.allowManualCaptureAfterTimeout()
        return CaptureRequestConfiguration(
            "One page capture",
            options.toTypedArray(),
            MRZValidation.valueOf(flow.mrzValidation.name),
            // A negative timeout (the default -1) means manual capture is never offered.
            if (timeout < 0) null else timeout,
        )
    }
}
