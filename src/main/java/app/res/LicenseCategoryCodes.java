package app.res;

import nl.zalvotix.identificeren.R;

/**
 * Drawables of the NFC help carousel, and the driving licence category pictograms of the NFC data page.
 */
public final class LicenseCategoryCodes {
    public static final int indicatorBackground = R.drawable.readid_carousel_indicator;
    public static final int categoryA = R.drawable.readid_driving_category_a;
    public static final int categoryB = R.drawable.readid_driving_category_b;
    public static final int categoryC = R.drawable.readid_driving_category_c;
    public static final int categoryD = R.drawable.readid_driving_category_d;
    public static final int categoryT = R.drawable.readid_driving_category_t;
    public static final int categoryA1A2 = R.drawable.readid_driving_category_a1_a2;
    public static final int categoryBPlus = R.drawable.readid_driving_category_b_plus;
    public static final int categoryAm = R.drawable.readid_driving_category_am;
    public static final int categoryB1 = R.drawable.readid_driving_category_b1;
    public static final int categoryBe = R.drawable.readid_driving_category_be;
    public static final int categoryC1 = R.drawable.readid_driving_category_c1;
    public static final int categoryCe = R.drawable.readid_driving_category_ce;
    public static final int categoryD1 = R.drawable.readid_driving_category_d1;
    public static final int categoryDe = R.drawable.readid_driving_category_de;
    public static final int categoryC1e = R.drawable.readid_driving_category_c1e;
    public static final int categoryD1e = R.drawable.readid_driving_category_d1e;
}
