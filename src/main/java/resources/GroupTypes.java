package resources;

import nl.zalvotix.identificeren.R;

/**
 * Ids of the document groups on the selection screen; each is also its button's view id.
 */
public final class GroupTypes {
    public static final int PASSPORT = R.id.readid_group_passport;
    public static final int ID_CARD = R.id.readid_group_id_card;
    public static final int CNIS = R.id.readid_group_cnis;
    public static final int DRIVING_LICENCE = R.id.readid_group_driving_licence;
    public static final int VISA = R.id.readid_group_visa;
}
