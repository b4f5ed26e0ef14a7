package com.lorrotor.cryptoage.resources;

public final class R {

  private R() {}

  public static final class anim {

    public static final int right_in = 2130771986;
    public static final int right_out = 2130771987;

    private anim() {}
  }

  public static final class bool {

    public static final int default_circle_indicator_centered = 2131034116;
    public static final int default_circle_indicator_snap = 2131034117;

    private bool() {}
  }

  public static final class color {

    public static final int default_circle_indicator_stroke_color = 2131099722;

    private color() {}
  }

  public static final class dimen {

    public static final int activity_horizontal_margin = 2131165259;
    public static final int activity_vertical_margin = 2131165260;
    public static final int default_circle_indicator_radius = 2131165293;
    public static final int default_circle_indicator_stroke_width = 2131165294;

    private dimen() {}
  }

  public static final class drawable {

    public static final int avatar_default = 2131230810;
    public static final int avatar_frame = 2131230811;
    public static final int bg_cell = 2131230825;
    public static final int bg_filed = 2131230826;
    public static final int bg_frame_below3 = 2131230827;
    public static final int bg_frame_post_left = 2131230828;
    public static final int bg_frame_toper = 2131230829;
    public static final int bg_img2 = 2131230830;
    public static final int bg_img_tile = 2131230831;
    public static final int bg_seekbar = 2131230832;
    public static final int bg_share = 2131230833;
    public static final int bg_system_msg = 2131230834;
    public static final int bg_talk = 2131230835;
    public static final int bg_time = 2131230836;
    public static final int bg_title = 2131230837;
    public static final int bg_voice = 2131230838;
    public static final int bg_voice_seekbar = 2131230839;
    public static final int btn_normal = 2131230841;
    public static final int btn_pause = 2131230842;
    public static final int btn_play = 2131230843;
    public static final int btn_pressed = 2131230844;
    public static final int btn_send_normal = 2131230845;
    public static final int btn_tab_focus = 2131230846;
    public static final int btn_tab_normal = 2131230847;
    public static final int btn_time = 2131230848;
    public static final int btn_translate_done = 2131230849;
    public static final int btn_translate_none = 2131230850;
    public static final int dialog_button = 2131230895;
    public static final int dot_small = 2131230896;
    public static final int frame_back = 2131230897;
    public static final int frame_bg = 2131230898;
    public static final int frame_bg_on = 2131230899;
    public static final int green_button_selector = 2131230902;
    public static final int ic_action_back = 2131230903;
    public static final int ic_action_backspace = 2131230904;
    public static final int ic_launcher = 2131230905;
    public static final int ico_add = 2131230910;
    public static final int ico_add_on = 2131230911;
    public static final int ico_arrow = 2131230912;
    public static final int ico_bookmark = 2131230913;
    public static final int ico_dot = 2131230914;
    public static final int ico_equip = 2131230915;
    public static final int ico_face = 2131230916;
    public static final int ico_face_on = 2131230917;
    public static final int ico_friends = 2131230918;
    public static final int ico_image = 2131230919;
    public static final int ico_mic = 2131230920;
    public static final int ico_noti = 2131230921;
    public static final int ico_qq = 2131230922;
    public static final int ico_report = 2131230923;
    public static final int ico_right = 2131230924;
    public static final int ico_speaker = 2131230925;
    public static final int ico_speaker_on = 2131230926;
    public static final int ico_star_1 = 2131230927;
    public static final int ico_star_2 = 2131230928;
    public static final int ico_star_3 = 2131230929;
    public static final int ico_wechat = 2131230930;
    public static final int icon_back = 2131230931;
    public static final int pop_left = 2131230945;
    public static final int pop_left_childrensday = 2131230946;
    public static final int pop_left_christmas = 2131230947;
    public static final int pop_left_halloween = 2131230948;
    public static final int pop_left_honor = 2131230949;
    public static final int pop_left_lover = 2131230950;
    public static final int pop_left_serverwar = 2131230951;
    public static final int pop_left_speaker = 2131230952;
    public static final int pop_left_speaker_childrensday = 2131230953;
    public static final int pop_left_speaker_christmas = 2131230954;
    public static final int pop_left_speaker_halloween = 2131230955;
    public static final int pop_left_speaker_honor = 2131230956;
    public static final int pop_left_speaker_lover = 2131230957;
    public static final int pop_left_speaker_serverwar = 2131230958;
    public static final int pop_left_speaker_tanabata = 2131230959;
    public static final int pop_left_tanabata = 2131230960;
    public static final int pop_right = 2131230961;
    public static final int pop_right_childrensday = 2131230962;
    public static final int pop_right_christmas = 2131230963;
    public static final int pop_right_halloween = 2131230964;
    public static final int pop_right_honor = 2131230965;
    public static final int pop_right_lover = 2131230966;
    public static final int pop_right_serverwar = 2131230967;
    public static final int pop_right_speaker = 2131230968;
    public static final int pop_right_speaker_childrensday = 2131230969;
    public static final int pop_right_speaker_christmas = 2131230970;
    public static final int pop_right_speaker_halloween = 2131230971;
    public static final int pop_right_speaker_honor = 2131230972;
    public static final int pop_right_speaker_lover = 2131230973;
    public static final int pop_right_speaker_serverwar = 2131230974;
    public static final int pop_right_speaker_tanabata = 2131230975;
    public static final int pop_right_tanabata = 2131230976;
    public static final int pop_war_left = 2131230977;
    public static final int pop_war_right = 2131230978;
    public static final int rect_frame_selector = 2131230979;
    public static final int scrollbar = 2131230980;
    public static final int seekbar_thumb = 2131230981;
    public static final int tab_button_selecter = 2131230982;
    public static final int tip_bg = 2131230983;
    public static final int vip1 = 2131230987;
    public static final int vip10 = 2131230988;
    public static final int vip11 = 2131230989;
    public static final int vip12 = 2131230990;
    public static final int vip13 = 2131230991;
    public static final int vip14 = 2131230992;
    public static final int vip15 = 2131230993;
    public static final int vip16 = 2131230994;
    public static final int vip17 = 2131230995;
    public static final int vip18 = 2131230996;
    public static final int vip19 = 2131230997;
    public static final int vip2 = 2131230998;
    public static final int vip20 = 2131230999;
    public static final int vip21 = 2131231000;
    public static final int vip3 = 2131231001;
    public static final int vip4 = 2131231002;
    public static final int vip5 = 2131231003;
    public static final int vip6 = 2131231004;
    public static final int vip7 = 2131231005;
    public static final int vip8 = 2131231006;
    public static final int vip9 = 2131231007;

    private drawable() {}
  }

  public static final class id {

    public static final int bt_action_send = 2131296329;
    public static final int bt_guild_join = 2131296330;
    public static final int bt_report_dialog_cancel = 2131296331;
    public static final int bt_report_dialog_ok = 2131296332;
    public static final int bt_speaker_dialog = 2131296333;
    public static final int bt_tab_alliance = 2131296334;
    public static final int bt_tab_chatlist = 2131296335;
    public static final int bt_tab_cross_kingdom = 2131296336;
    public static final int bt_tab_kingdom = 2131296337;
    public static final int bt_tencent_qq_login = 2131296338;
    public static final int bt_tencent_weixin_login = 2131296339;
    public static final int chat_header_content = 2131296348;
    public static final int chat_header_pb = 2131296349;
    public static final int cv_chatmessage_progress = 2131296372;
    public static final int cv_emoji_menu = 2131296373;
    public static final int cv_imageview = 2131296374;
    public static final int cv_input = 2131296375;
    public static final int cv_more_menu = 2131296376;
    public static final int et_input = 2131296395;
    public static final int fl_chat_content = 2131296404;
    public static final int fl_placeholder = 2131296405;
    public static final int fl_voice_record_cancel_layout = 2131296406;
    public static final int google_webview = 2131296414;
    public static final int gv_gallery_album = 2131296415;
    public static final int ib_back = 2131296421;
    public static final int ib_equip_icon = 2131296422;
    public static final int ib_face = 2131296423;
    public static final int ib_friends = 2131296424;
    public static final int ib_mail_icon = 2131296425;
    public static final int ib_more_options = 2131296426;
    public static final int ib_right_send = 2131296427;
    public static final int ib_speaker = 2131296428;
    public static final int ib_voice_play_pause = 2131296429;
    public static final int ico_star1 = 2131296430;
    public static final int ico_star2 = 2131296431;
    public static final int ico_star3 = 2131296432;
    public static final int ico_star4 = 2131296433;
    public static final int ico_star5 = 2131296434;
    public static final int iv_action_back = 2131296449;
    public static final int iv_avatar = 2131296450;
    public static final int iv_chat_list_avatar = 2131296451;
    public static final int iv_chat_list_unread = 2131296452;
    public static final int iv_chat_photo = 2131296453;
    public static final int iv_image_item = 2131296454;
    public static final int iv_more_option_item = 2131296455;
    public static final int keyboard_notify = 2131296456;
    public static final int ll_text_input = 2131296474;
    public static final int ll_voice_record = 2131296475;
    public static final int lv_chatlist = 2131296479;
    public static final int lv_content = 2131296480;
    public static final int message = 2131296483;
    public static final int rb_report_type_0 = 2131296509;
    public static final int rb_report_type_1 = 2131296510;
    public static final int rb_report_type_2 = 2131296511;
    public static final int rb_report_type_3 = 2131296512;
    public static final int rb_report_type_4 = 2131296513;
    public static final int rg_report_type = 2131296585;
    public static final int rg_tab = 2131296586;
    public static final int rl_action_bar = 2131296590;
    public static final int rl_chat_pop = 2131296591;
    public static final int rl_chatlist_empty = 2131296592;
    public static final int rl_tencent_qq_login = 2131296593;
    public static final int rl_tencent_weixin_login = 2131296594;
    public static final int sb_voice_progress = 2131296599;
    public static final int tv_chat_list_message = 2131296662;
    public static final int tv_chat_list_name = 2131296663;
    public static final int tv_chat_list_time = 2131296664;
    public static final int tv_chat_text = 2131296665;
    public static final int tv_chatlist_empty = 2131296666;
    public static final int tv_coord_tips = 2131296667;
    public static final int tv_equip_stars = 2131296668;
    public static final int tv_equip_tips = 2131296669;
    public static final int tv_equip_title = 2131296670;
    public static final int tv_guild_join = 2131296671;
    public static final int tv_mail_desc = 2131296672;
    public static final int tv_mail_tips = 2131296673;
    public static final int tv_mail_title = 2131296674;
    public static final int tv_more_option_item = 2131296675;
    public static final int tv_name = 2131296676;
    public static final int tv_speaker_dialog = 2131296677;
    public static final int tv_time = 2131296678;
    public static final int tv_title = 2131296679;
    public static final int tv_translate = 2131296680;
    public static final int tv_voice_record_cancel_tips = 2131296681;
    public static final int tv_voice_record_time = 2131296682;
    public static final int tv_voice_text = 2131296683;
    public static final int tv_voice_time = 2131296684;

    private id() {}
  }

  public static final class integer {

    public static final int default_circle_indicator_orientation = 2131361802;
    public static final int google_play_services_version = 2131361804;

    private integer() {}
  }

  public static final class layout {

    public static final int chat_list = 2131427365;
    public static final int chat_list_item = 2131427366;
    public static final int chat_message_list = 2131427367;
    public static final int chat_view = 2131427368;
    public static final int chatitem_base_left = 2131427369;
    public static final int chatitem_base_right = 2131427370;
    public static final int chatitem_coord = 2131427371;
    public static final int chatitem_equip = 2131427372;
    public static final int chatitem_mail = 2131427373;
    public static final int chatitem_photo = 2131427374;
    public static final int chatitem_system_mid = 2131427375;
    public static final int chatitem_text = 2131427376;
    public static final int chatitem_voice = 2131427377;
    public static final int empty_guild_page = 2131427397;
    public static final int gallery_album_item = 2131427398;
    public static final int gallery_album_layout = 2131427399;
    public static final int google_login = 2131427400;
    public static final int load_more_progress = 2131427401;
    public static final int more_option_item = 2131427402;
    public static final int one_button_dialog = 2131427418;
    public static final int payment_progress_dialog = 2131427419;
    public static final int report_dialog = 2131427420;
    public static final int tencent_lancher = 2131427425;
    public static final int view_image = 2131427426;

    private layout() {}
  }

  public static final class string {

    public static final int app_cancel = 2131623965;
    public static final int app_id = 2131623966;
    public static final int app_name = 2131623967;
    public static final int app_ok = 2131623968;
    public static final int channel_name = 2131623992;
    public static final int default_evony = 2131624036;
    public static final int facebook_app_id = 2131624041;
    public static final int fb_login_protocol_scheme = 2131624042;
    public static final int payment_bad_client = 2131624062;
    public static final int payment_bad_repsonse_status = 2131624063;
    public static final int payment_busy = 2131624064;
    public static final int payment_deliver_failed = 2131624065;
    public static final int payment_deliver_verification_failed = 2131624066;
    public static final int payment_networking_error = 2131624067;
    public static final int payment_not_support = 2131624068;
    public static final int payment_order_failed = 2131624069;
    public static final int payment_order_null_json = 2131624070;
    public static final int payment_request_server_exception = 2131624071;
    public static final int payment_retry_too_much = 2131624072;
    public static final int payment_server_reponse_error_code = 2131624073;
    public static final int payment_server_reponse_malformat = 2131624074;
    public static final int payment_server_reponse_missing_field = 2131624075;
    public static final int payment_state_consuming = 2131624076;
    public static final int payment_state_delivering = 2131624077;
    public static final int payment_state_initing = 2131624078;
    public static final int payment_state_ordering = 2131624079;
    public static final int payment_state_query_inventory = 2131624080;
    public static final int payment_step_order = 2131624081;
    public static final int payment_step_setup = 2131624082;
    public static final int paymet_done_ok = 2131624083;
    public static final int server_client_id = 2131624120;

    private string() {}
  }

  public static final class style {

    public static final int AppBaseTheme = 2131689478;
    public static final int AppTheme = 2131689479;
    public static final int CoordinateID_halloween = 2131689647;
    public static final int CoordinateID_honor = 2131689648;
    public static final int CoordinateID_tanabata = 2131689649;
    public static final int CoordinateName_halloween = 2131689650;
    public static final int CoordinateName_honor = 2131689651;
    public static final int CoordinateName_tanabata = 2131689652;
    public static final int link = 2131689923;
    public static final int link_childrensday = 2131689924;
    public static final int link_christmas = 2131689925;
    public static final int link_halloween = 2131689926;
    public static final int link_honor = 2131689927;
    public static final int link_lover = 2131689928;
    public static final int link_serverwar = 2131689929;
    public static final int link_tanabata = 2131689930;
    public static final int normal = 2131689931;
    public static final int normal_childrensday = 2131689932;
    public static final int normal_christmas = 2131689933;
    public static final int normal_halloween = 2131689934;
    public static final int normal_honor = 2131689935;
    public static final int normal_lover = 2131689936;
    public static final int normal_serverwar = 2131689937;
    public static final int normal_tanabata = 2131689938;
    public static final int theme_payment_progress_dialog = 2131689939;
    public static final int timer = 2131689940;
    public static final int timer_childrensday = 2131689941;
    public static final int timer_christmas = 2131689942;
    public static final int timer_halloween = 2131689943;
    public static final int timer_honor = 2131689944;
    public static final int timer_lover = 2131689945;
    public static final int timer_serverwar = 2131689946;
    public static final int timer_tanabata = 2131689947;
    public static final int title = 2131689948;
    public static final int title_childrensday = 2131689949;
    public static final int title_christmas = 2131689950;
    public static final int title_halloween = 2131689951;
    public static final int title_honor = 2131689952;
    public static final int title_lover = 2131689953;
    public static final int title_serverwar = 2131689954;
    public static final int title_tanabata = 2131689955;
    public static final int tvname = 2131689957;
    public static final int tvname_childrensday = 2131689958;
    public static final int tvname_christmas = 2131689959;
    public static final int tvname_halloween = 2131689960;
    public static final int tvname_honor = 2131689961;
    public static final int tvname_lover = 2131689962;
    public static final int tvname_serverwar = 2131689963;
    public static final int tvname_tanabata = 2131689964;
    public static final int vocie = 2131689965;
    public static final int vocie_childrensday = 2131689966;
    public static final int vocie_christmas = 2131689967;
    public static final int vocie_halloween = 2131689968;
    public static final int vocie_honor = 2131689969;
    public static final int vocie_lover = 2131689970;
    public static final int vocie_serverwar = 2131689971;
    public static final int vocie_tanabata = 2131689972;

    private style() {}
  }
}
