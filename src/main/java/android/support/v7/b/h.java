/*
 * Holds compile-time int constants, one per layout name, in a final class that has no behaviour of
 * its own; other code refers to them as h.<name> wherever an int identifier is expected.
 */
package android.support.v7.b;

/**
 * Every field is a static final int set from a literal, so the compiler copies each value into the
 * classes that use it. Changing a value here does not affect callers that are already compiled
 * until they are rebuilt.
 */
public final class h
{
    /**
     * Values climb by one in declaration order, starting from this first field.
     */
    public static final int abc_action_bar_title_item = 2130968576;
    public static final int abc_action_bar_up_container = 2130968577;
    public static final int abc_action_bar_view_list_nav_layout = 2130968578;
    public static final int abc_action_menu_item_layout = 2130968579;
    public static final int abc_action_menu_layout = 2130968580;
    public static final int abc_action_mode_bar = 2130968581;
    public static final int abc_action_mode_close_item_material = 2130968582;
    public static final int abc_activity_chooser_view = 2130968583;
    public static final int abc_activity_chooser_view_list_item = 2130968584;
    public static final int abc_alert_dialog_button_bar_material = 2130968585;
    public static final int abc_alert_dialog_material = 2130968586;
    public static final int abc_dialog_title_material = 2130968587;
    public static final int abc_expanded_menu_layout = 2130968588;
    public static final int abc_list_menu_item_checkbox = 2130968589;
    public static final int abc_list_menu_item_icon = 2130968590;
    public static final int abc_list_menu_item_layout = 2130968591;
    public static final int abc_list_menu_item_radio = 2130968592;
    public static final int abc_popup_menu_item_layout = 2130968593;
    public static final int abc_screen_content_include = 2130968594;
    public static final int abc_screen_simple = 2130968595;
    public static final int abc_screen_simple_overlay_action_mode = 2130968596;
    public static final int abc_screen_toolbar = 2130968597;
    public static final int abc_search_dropdown_item_icons_2line = 2130968598;
    public static final int abc_search_view = 2130968599;
    public static final int abc_select_dialog_material = 2130968600;
    /**
     * The sequence skips three values here: abc_select_dialog_material is 2130968600, and this
     * field resumes at 2130968604.
     */
    public static final int notification_media_action = 2130968604;
    public static final int notification_media_cancel_action = 2130968605;
    public static final int notification_template_big_media = 2130968606;
    public static final int notification_template_big_media_narrow = 2130968607;
    public static final int notification_template_lines = 2130968608;
    public static final int notification_template_media = 2130968609;
    public static final int notification_template_part_chronometer = 2130968610;
    public static final int notification_template_part_time = 2130968611;
    /**
     * One value is skipped here, after notification_template_part_time at 2130968611.
     */
    public static final int select_dialog_item_material = 2130968613;
    public static final int select_dialog_multichoice_material = 2130968614;
    public static final int select_dialog_singlechoice_material = 2130968615;
    public static final int support_simple_spinner_dropdown_item = 2130968616;
}
