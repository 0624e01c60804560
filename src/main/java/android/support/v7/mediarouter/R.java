package android.support.v7.mediarouter;

/**
 * Holds integer ids for resources compiled into the application package, grouped into nested
 * classes. Each value has to match the entry the resource build wrote into the packaged resource
 * table. A hand-edited number would resolve to a different resource, or to none, at runtime.
 */
public final class R {

    /**
     * Ids of drawable-style resources, listed in ascending numeric order. The numbering is not
     * contiguous, so a missing value between two fields does not mean that id is free to reuse.
     */
    public static final class drawable {
        /**
         * Fields initialized with a literal are compile-time constants. The Java compiler copies
         * their value into every class that reads them. Changing a number here therefore has no
         * effect on already-compiled callers until those callers are rebuilt too.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230726;
        public static final int abc_action_bar_item_background_material = 2131230727;
        public static final int abc_btn_borderless_material = 2131230728;
        public static final int abc_btn_check_material = 2131230729;
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230730;
        public static final int abc_btn_check_to_on_mtrl_015 = 2131230731;
        public static final int abc_btn_colored_material = 2131230732;
        public static final int abc_btn_default_mtrl_shape = 2131230733;
        public static final int abc_btn_radio_material = 2131230734;
        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230735;
        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230736;
        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230737;
        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230738;
        public static final int abc_cab_background_internal_bg = 2131230739;
        public static final int abc_cab_background_top_material = 2131230740;
        public static final int abc_cab_background_top_mtrl_alpha = 2131230741;
        public static final int abc_control_background_material = 2131230742;
        public static final int abc_dialog_material_background = 2131230743;
        public static final int abc_edit_text_material = 2131230744;
        public static final int abc_ic_ab_back_material = 2131230745;
        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230746;
        public static final int abc_ic_clear_material = 2131230747;
        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230748;
        public static final int abc_ic_go_search_api_material = 2131230749;
        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230750;
        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230751;
        public static final int abc_ic_menu_overflow_material = 2131230752;
        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230753;
        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230754;
        public static final int abc_ic_menu_share_mtrl_alpha = 2131230755;
        public static final int abc_ic_search_api_material = 2131230756;
        public static final int abc_ic_star_black_16dp = 2131230757;
        public static final int abc_ic_star_black_36dp = 2131230758;
        public static final int abc_ic_star_black_48dp = 2131230759;
        public static final int abc_ic_star_half_black_16dp = 2131230760;
        public static final int abc_ic_star_half_black_36dp = 2131230761;
        public static final int abc_ic_star_half_black_48dp = 2131230762;
        public static final int abc_ic_voice_search_api_material = 2131230763;
        public static final int abc_item_background_holo_dark = 2131230764;
        public static final int abc_item_background_holo_light = 2131230765;
        public static final int abc_list_divider_mtrl_alpha = 2131230766;
        public static final int abc_list_focused_holo = 2131230767;
        public static final int abc_list_longpressed_holo = 2131230768;
        public static final int abc_list_pressed_holo_dark = 2131230769;
        public static final int abc_list_pressed_holo_light = 2131230770;
        public static final int abc_list_selector_background_transition_holo_dark = 2131230771;
        public static final int abc_list_selector_background_transition_holo_light = 2131230772;
        public static final int abc_list_selector_disabled_holo_dark = 2131230773;
        public static final int abc_list_selector_disabled_holo_light = 2131230774;
        public static final int abc_list_selector_holo_dark = 2131230775;
        public static final int abc_list_selector_holo_light = 2131230776;
        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230777;
        public static final int abc_popup_background_mtrl_mult = 2131230778;
        public static final int abc_ratingbar_indicator_material = 2131230779;
        public static final int abc_ratingbar_material = 2131230780;
        public static final int abc_ratingbar_small_material = 2131230781;
        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230782;
        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230783;
        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230784;
        public static final int abc_scrubber_primary_mtrl_alpha = 2131230785;
        public static final int abc_scrubber_track_mtrl_alpha = 2131230786;
        public static final int abc_seekbar_thumb_material = 2131230787;
        public static final int abc_seekbar_tick_mark_material = 2131230788;
        public static final int abc_seekbar_track_material = 2131230789;
        public static final int abc_spinner_mtrl_am_alpha = 2131230790;
        public static final int abc_spinner_textfield_background_material = 2131230791;
        public static final int abc_switch_thumb_material = 2131230792;
        public static final int abc_switch_track_mtrl_alpha = 2131230793;
        public static final int abc_tab_indicator_material = 2131230794;
        public static final int abc_tab_indicator_mtrl_alpha = 2131230795;
        public static final int abc_text_cursor_material = 2131230796;
        public static final int abc_text_select_handle_left_mtrl_dark = 2131230797;
        public static final int abc_text_select_handle_left_mtrl_light = 2131230798;
        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230799;
        public static final int abc_text_select_handle_middle_mtrl_light = 2131230800;
        public static final int abc_text_select_handle_right_mtrl_dark = 2131230801;
        public static final int abc_text_select_handle_right_mtrl_light = 2131230802;
        public static final int abc_textfield_activated_mtrl_alpha = 2131230803;
        public static final int abc_textfield_default_mtrl_alpha = 2131230804;
        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230805;
        public static final int abc_textfield_search_default_mtrl_alpha = 2131230806;
        public static final int abc_textfield_search_material = 2131230807;
        /**
         * The ids jump from 2131230808 here to 2131230823 on the next line. That skips 14 values
         * that this class does not name. Code that walks this range by adding 1 would hit ids that
         * have no field here.
         */
        public static final int abc_vector_test = 2131230808;
        public static final int ic_audiotrack_dark = 2131230823;
        public static final int ic_audiotrack_light = 2131230824;
        public static final int ic_dialog_close_dark = 2131230829;
        public static final int ic_dialog_close_light = 2131230830;
        /**
         * The sixteen collapse frames, 00 through 15, take consecutive ids 2131230834 to
         * 2131230849. The expand frames that follow continue directly at 2131230850. Only the
         * names, not the arithmetic, tie a frame number to its id.
         */
        public static final int ic_group_collapse_00 = 2131230834;
        public static final int ic_group_collapse_01 = 2131230835;
        public static final int ic_group_collapse_02 = 2131230836;
        public static final int ic_group_collapse_03 = 2131230837;
        public static final int ic_group_collapse_04 = 2131230838;
        public static final int ic_group_collapse_05 = 2131230839;
        public static final int ic_group_collapse_06 = 2131230840;
        public static final int ic_group_collapse_07 = 2131230841;
        public static final int ic_group_collapse_08 = 2131230842;
        public static final int ic_group_collapse_09 = 2131230843;
        public static final int ic_group_collapse_10 = 2131230844;
        public static final int ic_group_collapse_11 = 2131230845;
        public static final int ic_group_collapse_12 = 2131230846;
        public static final int ic_group_collapse_13 = 2131230847;
        public static final int ic_group_collapse_14 = 2131230848;
        public static final int ic_group_collapse_15 = 2131230849;
        public static final int ic_group_expand_00 = 2131230850;
        public static final int ic_group_expand_01 = 2131230851;
        public static final int ic_group_expand_02 = 2131230852;
        public static final int ic_group_expand_03 = 2131230853;
        public static final int ic_group_expand_04 = 2131230854;
        public static final int ic_group_expand_05 = 2131230855;
        public static final int ic_group_expand_06 = 2131230856;
        public static final int ic_group_expand_07 = 2131230857;
        public static final int ic_group_expand_08 = 2131230858;
        public static final int ic_group_expand_09 = 2131230859;
        public static final int ic_group_expand_10 = 2131230860;
        public static final int ic_group_expand_11 = 2131230861;
        public static final int ic_group_expand_12 = 2131230862;
        public static final int ic_group_expand_13 = 2131230863;
        public static final int ic_group_expand_14 = 2131230864;
        public static final int ic_group_expand_15 = 2131230865;
        public static final int ic_media_pause_dark = 2131230868;
        public static final int ic_media_pause_light = 2131230869;
        public static final int ic_media_play_dark = 2131230870;
        public static final int ic_media_play_light = 2131230871;
        public static final int ic_media_stop_dark = 2131230872;
        public static final int ic_media_stop_light = 2131230873;
        /**
         * Each frame index has a dark and a light id, in that order, one apart. For example, frame
         * 00 is 2131230880 for dark and 2131230881 for light. Frames 00 to 30 give 62 ids, ending
         * at 2131230941.
         */
        public static final int ic_mr_button_connected_00_dark = 2131230880;
        public static final int ic_mr_button_connected_00_light = 2131230881;
        public static final int ic_mr_button_connected_01_dark = 2131230882;
        public static final int ic_mr_button_connected_01_light = 2131230883;
        public static final int ic_mr_button_connected_02_dark = 2131230884;
        public static final int ic_mr_button_connected_02_light = 2131230885;
        public static final int ic_mr_button_connected_03_dark = 2131230886;
        public static final int ic_mr_button_connected_03_light = 2131230887;
        public static final int ic_mr_button_connected_04_dark = 2131230888;
        public static final int ic_mr_button_connected_04_light = 2131230889;
        public static final int ic_mr_button_connected_05_dark = 2131230890;
        public static final int ic_mr_button_connected_05_light = 2131230891;
        public static final int ic_mr_button_connected_06_dark = 2131230892;
        public static final int ic_mr_button_connected_06_light = 2131230893;
        public static final int ic_mr_button_connected_07_dark = 2131230894;
        public static final int ic_mr_button_connected_07_light = 2131230895;
        public static final int ic_mr_button_connected_08_dark = 2131230896;
        public static final int ic_mr_button_connected_08_light = 2131230897;
        public static final int ic_mr_button_connected_09_dark = 2131230898;
        public static final int ic_mr_button_connected_09_light = 2131230899;
        public static final int ic_mr_button_connected_10_dark = 2131230900;
        public static final int ic_mr_button_connected_10_light = 2131230901;
        public static final int ic_mr_button_connected_11_dark = 2131230902;
        public static final int ic_mr_button_connected_11_light = 2131230903;
        public static final int ic_mr_button_connected_12_dark = 2131230904;
        public static final int ic_mr_button_connected_12_light = 2131230905;
        public static final int ic_mr_button_connected_13_dark = 2131230906;
        public static final int ic_mr_button_connected_13_light = 2131230907;
        public static final int ic_mr_button_connected_14_dark = 2131230908;
        public static final int ic_mr_button_connected_14_light = 2131230909;
        public static final int ic_mr_button_connected_15_dark = 2131230910;
        public static final int ic_mr_button_connected_15_light = 2131230911;
        public static final int ic_mr_button_connected_16_dark = 2131230912;
        public static final int ic_mr_button_connected_16_light = 2131230913;
        public static final int ic_mr_button_connected_17_dark = 2131230914;
        public static final int ic_mr_button_connected_17_light = 2131230915;
        public static final int ic_mr_button_connected_18_dark = 2131230916;
        public static final int ic_mr_button_connected_18_light = 2131230917;
        public static final int ic_mr_button_connected_19_dark = 2131230918;
        public static final int ic_mr_button_connected_19_light = 2131230919;
        public static final int ic_mr_button_connected_20_dark = 2131230920;
        public static final int ic_mr_button_connected_20_light = 2131230921;
        public static final int ic_mr_button_connected_21_dark = 2131230922;
        public static final int ic_mr_button_connected_21_light = 2131230923;
        public static final int ic_mr_button_connected_22_dark = 2131230924;
        public static final int ic_mr_button_connected_22_light = 2131230925;
        public static final int ic_mr_button_connected_23_dark = 2131230926;
        public static final int ic_mr_button_connected_23_light = 2131230927;
        public static final int ic_mr_button_connected_24_dark = 2131230928;
        public static final int ic_mr_button_connected_24_light = 2131230929;
        public static final int ic_mr_button_connected_25_dark = 2131230930;
        public static final int ic_mr_button_connected_25_light = 2131230931;
        public static final int ic_mr_button_connected_26_dark = 2131230932;
        public static final int ic_mr_button_connected_26_light = 2131230933;
        public static final int ic_mr_button_connected_27_dark = 2131230934;
        public static final int ic_mr_button_connected_27_light = 2131230935;
        public static final int ic_mr_button_connected_28_dark = 2131230936;
        public static final int ic_mr_button_connected_28_light = 2131230937;
        public static final int ic_mr_button_connected_29_dark = 2131230938;
        public static final int ic_mr_button_connected_29_light = 2131230939;
        public static final int ic_mr_button_connected_30_dark = 2131230940;
        public static final int ic_mr_button_connected_30_light = 2131230941;
        /**
         * The connecting frames start right after the last connected frame, at 2131230942, and use
         * the same dark-then-light pairing for 31 frames.
         */
        public static final int ic_mr_button_connecting_00_dark = 2131230942;
        public static final int ic_mr_button_connecting_00_light = 2131230943;
        public static final int ic_mr_button_connecting_01_dark = 2131230944;
        public static final int ic_mr_button_connecting_01_light = 2131230945;
        public static final int ic_mr_button_connecting_02_dark = 2131230946;
        public static final int ic_mr_button_connecting_02_light = 2131230947;
        public static final int ic_mr_button_connecting_03_dark = 2131230948;
        public static final int ic_mr_button_connecting_03_light = 2131230949;
        public static final int ic_mr_button_connecting_04_dark = 2131230950;
        public static final int ic_mr_button_connecting_04_light = 2131230951;
        public static final int ic_mr_button_connecting_05_dark = 2131230952;
        public static final int ic_mr_button_connecting_05_light = 2131230953;
        public static final int ic_mr_button_connecting_06_dark = 2131230954;
        public static final int ic_mr_button_connecting_06_light = 2131230955;
        public static final int ic_mr_button_connecting_07_dark = 2131230956;
        public static final int ic_mr_button_connecting_07_light = 2131230957;
        public static final int ic_mr_button_connecting_08_dark = 2131230958;
        public static final int ic_mr_button_connecting_08_light = 2131230959;
        public static final int ic_mr_button_connecting_09_dark = 2131230960;
        public static final int ic_mr_button_connecting_09_light = 2131230961;
        public static final int ic_mr_button_connecting_10_dark = 2131230962;
        public static final int ic_mr_button_connecting_10_light = 2131230963;
        public static final int ic_mr_button_connecting_11_dark = 2131230964;
        public static final int ic_mr_button_connecting_11_light = 2131230965;
        public static final int ic_mr_button_connecting_12_dark = 2131230966;
        public static final int ic_mr_button_connecting_12_light = 2131230967;
        public static final int ic_mr_button_connecting_13_dark = 2131230968;
        public static final int ic_mr_button_connecting_13_light = 2131230969;
        public static final int ic_mr_button_connecting_14_dark = 2131230970;
        public static final int ic_mr_button_connecting_14_light = 2131230971;
        public static final int ic_mr_button_connecting_15_dark = 2131230972;
        public static final int ic_mr_button_connecting_15_light = 2131230973;
        public static final int ic_mr_button_connecting_16_dark = 2131230974;
        public static final int ic_mr_button_connecting_16_light = 2131230975;
        public static final int ic_mr_button_connecting_17_dark = 2131230976;
        public static final int ic_mr_button_connecting_17_light = 2131230977;
        public static final int ic_mr_button_connecting_18_dark = 2131230978;
        public static final int ic_mr_button_connecting_18_light = 2131230979;
        public static final int ic_mr_button_connecting_19_dark = 2131230980;
        public static final int ic_mr_button_connecting_19_light = 2131230981;
        public static final int ic_mr_button_connecting_20_dark = 2131230982;
        public static final int ic_mr_button_connecting_20_light = 2131230983;
        public static final int ic_mr_button_connecting_21_dark = 2131230984;
        public static final int ic_mr_button_connecting_21_light = 2131230985;
        public static final int ic_mr_button_connecting_22_dark = 2131230986;
        public static final int ic_mr_button_connecting_22_light = 2131230987;
        public static final int ic_mr_button_connecting_23_dark = 2131230988;
        public static final int ic_mr_button_connecting_23_light = 2131230989;
        public static final int ic_mr_button_connecting_24_dark = 2131230990;
        public static final int ic_mr_button_connecting_24_light = 2131230991;
        public static final int ic_mr_button_connecting_25_dark = 2131230992;
        public static final int ic_mr_button_connecting_25_light = 2131230993;
        public static final int ic_mr_button_connecting_26_dark = 2131230994;
        public static final int ic_mr_button_connecting_26_light = 2131230995;
        public static final int ic_mr_button_connecting_27_dark = 2131230996;
        public static final int ic_mr_button_connecting_27_light = 2131230997;
        public static final int ic_mr_button_connecting_28_dark = 2131230998;
        public static final int ic_mr_button_connecting_28_light = 2131230999;
        public static final int ic_mr_button_connecting_29_dark = 2131231000;
        public static final int ic_mr_button_connecting_29_light = 2131231001;
        public static final int ic_mr_button_connecting_30_dark = 2131231002;
        public static final int ic_mr_button_connecting_30_light = 2131231003;
        public static final int ic_mr_button_disabled_dark = 2131231004;
        public static final int ic_mr_button_disabled_light = 2131231005;
        public static final int ic_mr_button_disconnected_dark = 2131231006;
        public static final int ic_mr_button_disconnected_light = 2131231007;
        public static final int ic_mr_button_grey = 2131231008;
        public static final int ic_vol_type_speaker_dark = 2131231020;
        public static final int ic_vol_type_speaker_group_dark = 2131231021;
        public static final int ic_vol_type_speaker_group_light = 2131231022;
        public static final int ic_vol_type_speaker_light = 2131231023;
        public static final int ic_vol_type_tv_dark = 2131231024;
        public static final int ic_vol_type_tv_light = 2131231025;
        public static final int mr_button_connected_dark = 2131231028;
        public static final int mr_button_connected_light = 2131231029;
        public static final int mr_button_connecting_dark = 2131231030;
        public static final int mr_button_connecting_light = 2131231031;
        public static final int mr_button_dark = 2131231032;
        public static final int mr_button_light = 2131231033;
        public static final int mr_dialog_close_dark = 2131231034;
        public static final int mr_dialog_close_light = 2131231035;
        public static final int mr_dialog_material_background_dark = 2131231036;
        public static final int mr_dialog_material_background_light = 2131231037;
        public static final int mr_media_pause_dark = 2131231040;
        public static final int mr_media_pause_light = 2131231041;
        public static final int mr_media_play_dark = 2131231042;
        public static final int mr_media_play_light = 2131231043;
        public static final int mr_media_stop_dark = 2131231044;
        public static final int mr_media_stop_light = 2131231045;
        public static final int mr_vol_type_audiotrack_dark = 2131231046;
        public static final int mr_vol_type_audiotrack_light = 2131231047;
        public static final int notification_action_background = 2131231049;
        public static final int notification_bg = 2131231050;
        public static final int notification_bg_low = 2131231051;
        public static final int notification_bg_low_normal = 2131231052;
        public static final int notification_bg_low_pressed = 2131231053;
        public static final int notification_bg_normal = 2131231054;
        public static final int notification_bg_normal_pressed = 2131231055;
        public static final int notification_icon_background = 2131231056;
        public static final int notification_template_icon_bg = 2131231057;
        public static final int notification_template_icon_low_bg = 2131231058;
        public static final int notification_tile_bg = 2131231059;
        public static final int notify_panel_notification_icon_bg = 2131231060;
        public static final int tooltip_frame_dark = 2131231066;
        public static final int tooltip_frame_light = 2131231067;
        /**
         * These two are blank finals, assigned only in the static block below. They are not
         * compile-time constants, so other classes read them at runtime instead of inlining a
         * copy. That read also triggers initialization of this nested class.
         */
        public static final int mr_group_collapse;
        public static final int mr_group_expand;

        static {
            // This static initializer is the only place the two blank finals get a value. Java
            // requires each to be assigned exactly once before initialization of the class
            // finishes. Removing either assignment stops the class from compiling.
            mr_group_collapse = 2131231038;
            mr_group_expand = 2131231039;
        }
    }

    /**
     * Ids of string resources, in ascending order like the class above. Their values sit in a
     * separate numeric block from the drawable ids. A string id and a drawable id therefore never
     * share a number in this file.
     */
    public static final class string {
        /**
         * Same rule as the drawable constants: literal-initialized fields are inlined into callers
         * at compile time. Callers must be recompiled for a changed value to reach them.
         */
        public static final int abc_action_bar_home_description = 2131689473;
        public static final int abc_action_bar_home_description_format = 2131689474;
        public static final int abc_action_bar_home_subtitle_description_format = 2131689475;
        public static final int abc_action_bar_up_description = 2131689476;
        public static final int abc_action_menu_overflow_description = 2131689477;
        public static final int abc_action_mode_done = 2131689478;
        public static final int abc_activity_chooser_view_see_all = 2131689479;
        public static final int abc_activitychooserview_choose_application = 2131689480;
        public static final int abc_capital_off = 2131689481;
        public static final int abc_capital_on = 2131689482;
        public static final int abc_font_family_body_1_material = 2131689483;
        public static final int abc_font_family_body_2_material = 2131689484;
        public static final int abc_font_family_button_material = 2131689485;
        public static final int abc_font_family_caption_material = 2131689486;
        public static final int abc_font_family_display_1_material = 2131689487;
        public static final int abc_font_family_display_2_material = 2131689488;
        public static final int abc_font_family_display_3_material = 2131689489;
        public static final int abc_font_family_display_4_material = 2131689490;
        public static final int abc_font_family_headline_material = 2131689491;
        public static final int abc_font_family_menu_material = 2131689492;
        public static final int abc_font_family_subhead_material = 2131689493;
        public static final int abc_font_family_title_material = 2131689494;
        public static final int abc_search_hint = 2131689495;
        public static final int abc_searchview_description_clear = 2131689496;
        public static final int abc_searchview_description_query = 2131689497;
        public static final int abc_searchview_description_search = 2131689498;
        public static final int abc_searchview_description_submit = 2131689499;
        public static final int abc_searchview_description_voice = 2131689500;
        public static final int abc_shareactionprovider_share_with = 2131689501;
        public static final int abc_shareactionprovider_share_with_application = 2131689502;
        public static final int abc_toolbar_collapse_description = 2131689503;
        /**
         * The ids jump from 2131689503 on the previous line to 2131689604 here. The 100 values in
         * between are not named in this class.
         */
        public static final int mr_button_content_description = 2131689604;
        public static final int mr_cast_button_connected = 2131689605;
        public static final int mr_cast_button_connecting = 2131689606;
        public static final int mr_cast_button_disconnected = 2131689607;
        public static final int mr_chooser_searching = 2131689608;
        public static final int mr_chooser_title = 2131689609;
        public static final int mr_controller_album_art = 2131689610;
        public static final int mr_controller_casting_screen = 2131689611;
        public static final int mr_controller_close_description = 2131689612;
        /**
         * Like the two drawable fields above, this has no initializer here and gets its value in
         * the static block. Readers in other classes always fetch it at runtime, not as an inlined
         * constant.
         */
        public static final int mr_controller_collapse_group;
        public static final int mr_controller_disconnect = 2131689614;
        /**
         * Assigned in the static block below, for the same reason as mr_controller_collapse_group.
         */
        public static final int mr_controller_expand_group;
        public static final int mr_controller_no_info_available = 2131689616;
        public static final int mr_controller_no_media_selected = 2131689617;
        public static final int mr_controller_pause = 2131689618;
        public static final int mr_controller_play = 2131689619;
        public static final int mr_controller_stop = 2131689620;
        public static final int mr_controller_stop_casting = 2131689621;
        public static final int mr_controller_volume_slider = 2131689622;
        public static final int mr_system_route_name = 2131689623;
        public static final int mr_user_route_category_name = 2131689624;
        /**
         * The ids skip from 2131689624 to 2131689679 here. A further gap follows before
         * status_bar_notification_info_overflow at 2131689685.
         */
        public static final int search_menu_title = 2131689679;
        public static final int status_bar_notification_info_overflow = 2131689685;

        static {
            // The value 2131689613 sits between mr_controller_close_description (2131689612) and
            // mr_controller_disconnect (2131689614). The expand id, 2131689615, likewise sits
            // between disconnect and mr_controller_no_info_available (2131689616). This keeps the
            // whole block in ascending order without gaps.
            mr_controller_collapse_group = 2131689613;
            mr_controller_expand_group = 2131689615;
        }
    }
}
