package resources;

import nl.zalvotix.identificeren.R;

/**
 * Drawables of the VIZ scan and VIZ instruction screens. The phone-over-page steps share one
 * picture; the guidance frame is a shape so the scan screen can recolour it.
 */
public final class ImageResIds {
    public static final int GUIDANCE_FRAME = R.drawable.readid_guidance_frame;
    public static final int STATUS_ICON = R.drawable.readid_status_icon;
    public static final int visaAnimationImage = R.drawable.readid_visa_page;
    public static final int phoneInitial = R.drawable.readid_phone_outline;
    public static final int phonePassportDataPageFront = R.drawable.readid_phone_document;
    public static final int phonePassportDataPageFrontZoomed = R.drawable.readid_phone_document;
    public static final int phonePassportDataPageBack = R.drawable.readid_phone_document;
    public static final int phonePassportDataPageBackZoomed = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd1Front = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd1FrontZoomed = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd1Back = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd1BackZoomed = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd2Front = R.drawable.readid_phone_document;
    public static final int phoneIdCardTd2FrontZoomed = R.drawable.readid_phone_document;
    public static final int phoneDrivingLicenceFront = R.drawable.readid_phone_document;
    public static final int phoneDrivingLicenceFrontZoomed = R.drawable.readid_phone_document;
    public static final int phoneDrivingLicenceBack = R.drawable.readid_phone_document;
    public static final int phoneDrivingLicenceBackZoomed = R.drawable.readid_phone_document;
}
