package resources;

import nl.zalvotix.identificeren.R;

/**
 * Card images of the instruction animations: ID-1 size for TD1 cards and driving licences, ID-2
 * size for TD2 cards and CNIS.
 */
public final class DocumentImages {
    public static final int IDENTITY_CARD_TD1_FRONT = R.drawable.readid_card_td1_front;
    public static final int IDENTITY_CARD_TD1_BACK = R.drawable.readid_card_td1_back;
    public static final int IDENTITY_CARD_TD2_FRONT = R.drawable.readid_card_td2_front;
    public static final int IDENTITY_CARD_TD2_BACK = R.drawable.readid_card_td2_back;
    public static final int CNIS_FRONT = R.drawable.readid_card_td2_front;
    public static final int CNIS_BACK = R.drawable.readid_card_td2_back;
    public static final int DRIVING_LICENCE_FRONT = R.drawable.readid_card_td1_front;
    public static final int DRIVING_LICENCE_BACK = R.drawable.readid_card_td1_back;
}
