package res;

import nl.zalvotix.identificeren.R;

/**
 * Passport drawables; each is white and tinted with a UIResources colour when used.
 */
public final class Drawables {
    public static final int PASSPORT_FRONT = R.drawable.readid_passport_cover;
    public static final int PASSPORT_BACK = R.drawable.readid_passport_cover;
    public static final int PASSPORT_SYMBOL = R.drawable.readid_passport_symbol;
    public static final int PASSPORT_INNER_PAGE = R.drawable.readid_passport_inner_page;
    public static final int PASSPORT_INNER_DATA_PAGE = R.drawable.readid_passport_inner_data_page;
    public static final int PASSPORT_INNER_EMPTY_PAGE = R.drawable.readid_passport_inner_empty_page;
}
