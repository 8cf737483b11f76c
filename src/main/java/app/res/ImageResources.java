package app.res;

import nl.zalvotix.identificeren.R;

/**
 * Drawables of the NFC instruction animations.
 */
public final class ImageResources {
    public static final int passportCover = R.drawable.readid_passport_cover_image;
    public static final int passportDataPage = R.drawable.readid_passport_data_page_image;
    public static final int innerCustomPage = R.drawable.readid_passport_inner_data_page;
    public static final int identityCardFront = R.drawable.readid_card_td1_front;
    public static final int identityCardSmall = R.drawable.readid_card_td1_front;
    public static final int drivingLicenceFront = R.drawable.readid_card_td1_front;
    public static final int drivingLicenceSmall = R.drawable.readid_card_td1_front;
    public static final int simpleObjectFront = R.drawable.readid_card_td1_front;
    public static final int phoneFront = R.drawable.readid_phone_outline;
    public static final int phoneBack = R.drawable.readid_phone_outline;
    public static final int phoneActiveFront = R.drawable.readid_phone_outline;
    public static final int phoneEndFront = R.drawable.readid_phone_outline;
    public static final int overlayImage = R.drawable.readid_phone_outline;
    public static final int touchImage = R.drawable.readid_touch_point;
}
