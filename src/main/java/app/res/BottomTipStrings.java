package app.res;

import nl.zalvotix.identificeren.R;

/**
 * Tips shown with the NFC instruction animations.
 */
public final class BottomTipStrings {
    public static final int passportTip = R.string.readid_nfc_tip_passport_tip;
    public static final int identityCardTip = R.string.readid_nfc_tip_identity_card_tip;
    public static final int drivingLicenceTip = R.string.readid_nfc_tip_driving_licence_tip;
    public static final int documentMoveTip = R.string.readid_nfc_tip_document_move_tip;
    public static final int closingPassportTip = R.string.readid_nfc_tip_closing_passport_tip;
    public static final int deviceNfcPassportTip = R.string.readid_nfc_tip_device_nfc_passport_tip;
    public static final int passportNfcTip = R.string.readid_nfc_tip_passport_nfc_tip;
    public static final int nfcTopTip = R.string.readid_nfc_tip_nfc_top_tip;
}
