package app.resources.ids;

import nl.zalvotix.identificeren.R;

/**
 * Default colours of UIResources.ReadIDColor, one per constant.
 */
public final class ColorIds {
    public static final int HEADER_COLOR = R.color.readid_header_color;
    public static final int BACKGROUND_COLOR = R.color.readid_background_color;
    public static final int TITLE_COLOR = R.color.readid_title_color;
    public static final int TEXT_COLOR = R.color.readid_text_color;
    public static final int PLACEHOLDER_TEXT_COLOR = R.color.readid_placeholder_text_color;
    public static final int SECTION_HEADER_TEXT_COLOR = R.color.readid_section_header_text_color;
    public static final int SECTION_HEADER_BACKGROUND_COLOR = R.color.readid_section_header_background_color;
    public static final int INPUT_FIELD_BORDER_COLOR = R.color.readid_input_field_border_color;
    public static final int LOADING_COLOR = R.color.readid_loading_color;
    public static final int CAROUSEL_INDICATOR_SELECTED_COLOR = R.color.readid_carousel_indicator_selected_color;
    public static final int CAROUSEL_INDICATOR_COLOR = R.color.readid_carousel_indicator_color;
    public static final int PRIMARY_BUTTON_COLOR = R.color.readid_primary_button_color;
    public static final int PRIMARY_BUTTON_PRESSED_COLOR = R.color.readid_primary_button_pressed_color;
    public static final int PRIMARY_BUTTON_DISABLED_COLOR = R.color.readid_primary_button_disabled_color;
    public static final int PRIMARY_BUTTON_TEXT_COLOR = R.color.readid_primary_button_text_color;
    public static final int PRIMARY_BUTTON_PRESSED_TEXT_COLOR = R.color.readid_primary_button_pressed_text_color;
    public static final int PRIMARY_BUTTON_DISABLED_TEXT_COLOR = R.color.readid_primary_button_disabled_text_color;
    public static final int PRIMARY_BUTTON_BORDER_COLOR = R.color.readid_primary_button_border_color;
    public static final int PRIMARY_BUTTON_PRESSED_BORDER_COLOR = R.color.readid_primary_button_pressed_border_color;
    public static final int PRIMARY_BUTTON_DISABLED_BORDER_COLOR = R.color.readid_primary_button_disabled_border_color;
    public static final int SECONDARY_BUTTON_COLOR = R.color.readid_secondary_button_color;
    public static final int SECONDARY_BUTTON_PRESSED_COLOR = R.color.readid_secondary_button_pressed_color;
    public static final int SECONDARY_BUTTON_DISABLED_COLOR = R.color.readid_secondary_button_disabled_color;
    public static final int SECONDARY_BUTTON_TEXT_COLOR = R.color.readid_secondary_button_text_color;
    public static final int SECONDARY_BUTTON_PRESSED_TEXT_COLOR = R.color.readid_secondary_button_pressed_text_color;
    public static final int SECONDARY_BUTTON_DISABLED_TEXT_COLOR = R.color.readid_secondary_button_disabled_text_color;
    public static final int SECONDARY_BUTTON_BORDER_COLOR = R.color.readid_secondary_button_border_color;
    public static final int SECONDARY_BUTTON_PRESSED_BORDER_COLOR = R.color.readid_secondary_button_pressed_border_color;
    public static final int SECONDARY_BUTTON_DISABLED_BORDER_COLOR = R.color.readid_secondary_button_disabled_border_color;
    public static final int VIZ_WIREFRAME_COLOR = R.color.readid_viz_wireframe_color;
    public static final int STATUS_TEXT_COLOR = R.color.readid_status_text_color;
    public static final int STATUS_BACKGROUND_COLOR = R.color.readid_status_background_color;
    public static final int ICON_BUTTON_COLOR = R.color.readid_icon_button_color;
    public static final int ICON_BUTTON_PRESSED_COLOR = R.color.readid_icon_button_pressed_color;
    public static final int ICON_BUTTON_DISABLED_COLOR = R.color.readid_icon_button_disabled_color;
    public static final int TAB_TEXT_COLOR = R.color.readid_tab_text_color;
    public static final int TAB_SELECTED_TEXT_COLOR = R.color.readid_tab_selected_text_color;
    public static final int TAB_SELECTED_COLOR = R.color.readid_tab_selected_color;
    public static final int TAB_BACKGROUND_COLOR = R.color.readid_tab_background_color;
    public static final int ROW_SEPARATOR_COLOR = R.color.readid_row_separator_color;
    public static final int SUCCESS_COLOR = R.color.readid_success_color;
    public static final int ERROR_COLOR = R.color.readid_error_color;
    public static final int WARNING_COLOR = R.color.readid_warning_color;
    public static final int OS_STATUS_BAR_COLOR = R.color.readid_os_status_bar_color;
    public static final int OS_NAVIGATION_BAR_COLOR = R.color.readid_os_navigation_bar_color;
    public static final int OS_NAVIGATION_BAR_DIVIDER_COLOR = R.color.readid_os_navigation_bar_divider_color;
    public static final int NFC_TOUCH_POINT_COLOR = R.color.readid_nfc_touch_point_color;
    public static final int PASSPORT_COLOR = R.color.readid_passport_color;
    public static final int PASSPORT_SYMBOL_COLOR = R.color.readid_passport_symbol_color;
    public static final int PASSPORT_INNER_PAGE_COLOR = R.color.readid_passport_inner_page_color;
    public static final int PASSPORT_INNER_PAGE_CONTENT_COLOR = R.color.readid_passport_inner_page_content_color;
}
