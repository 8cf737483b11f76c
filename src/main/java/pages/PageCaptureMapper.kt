package pages

import android.graphics.Bitmap
import com.pelmelin.core.configuration.PageType
import com.pelmelin.mrz.results.CaptureMode
import com.pelmelin.mrz.results.CaptureResult
import com.pelmelin.mrz.results.Feature
import com.pelmelin.mrz.results.QRCodeResult
import com.pelmelin.mrz.results.QualityCriterion
import nl.galtatia.ocr.vizcapture.api.PageCaptureConfiguration

/**
 * Maps between the capture engine's types (nl.galtatia) and the SDK's own (com.pelmelin):
 * page types and their capture configurations, and the engine's capture result.
 */
object PageCaptureMapper {

    private val configurations = mapOf(
        PageType.PASSPORT_DATA_PAGE_FRONT to PageCaptureConfiguration.PASSPORT_DATA_PAGE_FRONT,
        PageType.PASSPORT_DATA_PAGE_BACK to PageCaptureConfiguration.PASSPORT_DATA_PAGE_BACK,
        PageType.IDENTITY_CARD_TD1_FRONT to PageCaptureConfiguration.IDENTITY_CARD_TD1_FRONT,
        PageType.IDENTITY_CARD_TD1_BACK to PageCaptureConfiguration.IDENTITY_CARD_TD1_BACK,
        PageType.IDENTITY_CARD_TD2_FRONT to PageCaptureConfiguration.IDENTITY_CARD_TD2_FRONT,
        PageType.IDENTITY_CARD_TD2_BACK to PageCaptureConfiguration.IDENTITY_CARD_TD2_BACK,
        PageType.CNIS_FRONT to PageCaptureConfiguration.CNIS_FRONT,
        PageType.CNIS_BACK to PageCaptureConfiguration.CNIS_BACK,
        PageType.EU_DRIVING_LICENCE_FRONT to PageCaptureConfiguration.EU_DRIVING_LICENCE_FRONT,
        PageType.DRIVING_LICENCE_FRONT to PageCaptureConfiguration.DRIVING_LICENCE_FRONT,
        PageType.DRIVING_LICENCE_BACK to PageCaptureConfiguration.DRIVING_LICENCE_BACK,
        PageType.MACHINE_READABLE_VISA_TYPE_A to PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_A,
        PageType.MACHINE_READABLE_VISA_TYPE_B to PageCaptureConfiguration.MACHINE_READABLE_VISA_TYPE_B,
    )

    /** The engine's capture configuration of a page type. */
    fun configurationOf(pageType: PageType): PageCaptureConfiguration = configurations.getValue(pageType)

    /**
     * The page type of a capture configuration, matched by description as the callers do; null
     * for a configuration that is none of the presets, or none (a manual capture that matched no page).
     */
    fun pageTypeOf(configuration: PageCaptureConfiguration?): PageType? =
        configurations.entries.firstOrNull { it.value.description == configuration?.description }?.key

    /** Converts the engine's capture result, with the feature images cut from it, to the SDK's. */
    fun toCaptureResult(
        result: nl.galtatia.ocr.vizcapture.api.CaptureResult,
        faceImage: Bitmap?,
        mrzImage: Bitmap?,
        qrCodeImage: Bitmap?,
    ): CaptureResult {
        val features = result.features
        val criteria = result.qualityCriteria
        return CaptureResult(
            result.documentImage,
            result.captureMode?.let { CaptureMode.valueOf(it.name) },
            pageTypeOf(result.pageCaptureConfiguration),
            feature(features?.faceImage, faceImage),
            feature(features?.mrz, mrzImage),
            feature(features?.qrCode, qrCodeImage),
            result.qrCodeResult?.let { QRCodeResult(it.value, QRCodeResult.ValidationType.valueOf(it.validation.name)) },
            criterion(criteria?.sharpImage),
            criterion(criteria?.noGlare),
            criterion(criteria?.noFinger),
        )
    }

    private fun feature(feature: nl.galtatia.mrtd.model.Feature?, image: Bitmap?): Feature? =
        feature?.let { Feature(it.isRequired, Feature.Result.valueOf(it.result.name), image) }

    private fun criterion(criterion: nl.galtatia.mrtd.model.QualityCriterion?): QualityCriterion? =
        criterion?.let { QualityCriterion(it.isRequired, QualityCriterion.Result.valueOf(it.result.name)) }
}
