package app.resources.viz;

import nl.zalvotix.identificeren.R;

/**
 * Strings of the VIZ result screen.
 */
public final class Strings {
    public static final int vizResultButtonText = R.string.readid_viz_result_button_text;
    public static final int vizResultPhotosPageTitle = R.string.readid_viz_result_photos_page_title;
    public static final int vizResultDataPageTitle = R.string.readid_viz_result_data_page_title;
    public static final int vizResultPerformancePageTitle = R.string.readid_viz_result_performance_page_title;
    public static final int vizResultTitle = R.string.readid_viz_result_title;
}
