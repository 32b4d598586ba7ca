package com.zalvetec.sgonline;

public final class R {
    private R() {}

    public static final class anim {
        private anim() {}

        public static int bank_field_rise = 0x7f01000c;

        public static int shakes = 0x7f01002d;

        public static int sheet_slide_in = 0x7f01002e;

        public static int sheet_slide_out = 0x7f01002f;
    }

    public static final class animator {
        private animator() {}

        public static int pill_pop = 0x7f020022;

        public static int tick_draw = 0x7f020023;
    }

    public static final class color {
        private color() {}

        public static int black = 0x7f060022;

        public static int blueviolet = 0x7f060023;

        public static int brown = 0x7f06002a;

        public static int chip_text = 0x7f060033;

        public static int closed = 0x7f060034;

        public static int colorPrimary = 0x7f060035;

        public static int darkblue = 0x7f060041;

        public static int filter_btn_text = 0x7f06006e;

        public static int grayslt = 0x7f060071;

        public static int green = 0x7f060072;

        public static int holiday = 0x7f060075;

        public static int ic_launcher_background = 0x7f060076;

        public static int keypad_text = 0x7f060077;

        public static int lightblue = 0x7f060078;

        public static int mycol3 = 0x7f060307;

        public static int mycol4 = 0x7f060308;

        public static int nav_item_icon = 0x7f060309;

        public static int nav_item_text = 0x7f06030a;

        public static int orange = 0x7f06030d;

        public static int pb_chip_text = 0x7f06030e;

        public static int pink = 0x7f06030f;

        public static int red = 0x7f060318;

        public static int ruuning = 0x7f06031b;

        public static int sg_gold = 0x7f060320;

        public static int sg_maroon = 0x7f060321;

        public static int smokewhite = 0x7f060322;

        public static int teal_700 = 0x7f060329;

        public static int text = 0x7f06032a;

        public static int tomato = 0x7f06032b;

        public static int violet = 0x7f06032e;

        public static int white = 0x7f06032f;
    }

    public static final class dimen {
        private dimen() {}

        public static int activity_horizontal_margin = 0x7f070051;

        public static int activity_vertical_margin = 0x7f070052;

        public static int chart_date_col = 0x7f070057;

        public static int fab_margin = 0x7f070093;

        public static int nav_header_height = 0x7f070311;

        public static int nav_header_vertical_spacing = 0x7f070312;
    }

    public static final class drawable {
        private drawable() {}

        public static int allinone = 0x7f080079;

        public static int avd_success_tick = 0x7f08007c;

        public static int baseline_arrow_circle_down_24 = 0x7f08007d;

        public static int baseline_check_circle_24 = 0x7f08007e;

        public static int baseline_qr_code_scanner_24 = 0x7f08007f;

        public static int baseline_share_24 = 0x7f080080;

        public static int bg_accent_bar = 0x7f080081;

        public static int bg_action_white = 0x7f080082;

        public static int bg_amount_badge = 0x7f080083;

        public static int bg_amount_pill = 0x7f080084;

        public static int bg_amount_pill_ripple = 0x7f080085;

        public static int bg_avatar_ring = 0x7f080086;

        public static int bg_balance_hero = 0x7f080087;

        public static int bg_bank_card = 0x7f080088;

        public static int bg_bank_chip = 0x7f080089;

        public static int bg_bank_sheet_handle = 0x7f08008a;

        public static int bg_bank_tip = 0x7f08008b;

        public static int bg_banner_card = 0x7f08008c;

        public static int bg_banner_close = 0x7f08008d;

        public static int bg_benefit_amber = 0x7f08008e;

        public static int bg_benefit_maroon = 0x7f08008f;

        public static int bg_benefit_teal = 0x7f080090;

        public static int bg_bid_badge = 0x7f080091;

        public static int bg_bottom_bar = 0x7f080092;

        public static int bg_btn_apply = 0x7f080093;

        public static int bg_btn_maroon = 0x7f080094;

        public static int bg_btn_outline = 0x7f080095;

        public static int bg_btn_outline_maroon = 0x7f080096;

        public static int bg_bubble_broadcast = 0x7f080097;

        public static int bg_bubble_mine = 0x7f080098;

        public static int bg_bubble_mine_quoted = 0x7f080099;

        public static int bg_bubble_theirs = 0x7f08009a;

        public static int bg_bubble_theirs_quoted = 0x7f08009b;

        public static int bg_call_answer = 0x7f08009c;

        public static int bg_call_btn = 0x7f08009d;

        public static int bg_call_end = 0x7f08009e;

        public static int bg_call_panel = 0x7f08009f;

        public static int bg_call_pill = 0x7f0800a0;

        public static int bg_card_chip = 0x7f0800a1;

        public static int bg_card_glow = 0x7f0800a2;

        public static int bg_card_glow_gold = 0x7f0800a3;

        public static int bg_card_glyph = 0x7f0800a4;

        public static int bg_chart_cell = 0x7f0800a5;

        public static int bg_chart_fab = 0x7f0800a6;

        public static int bg_chart_head = 0x7f0800a7;

        public static int bg_chat_human = 0x7f0800a8;

        public static int bg_chat_input = 0x7f0800a9;

        public static int bg_chat_menu_agent = 0x7f0800aa;

        public static int bg_chat_menu_card = 0x7f0800ab;

        public static int bg_chat_menu_icon = 0x7f0800ac;

        public static int bg_chat_menu_icon_light = 0x7f0800ad;

        public static int bg_chat_menu_item = 0x7f0800ae;

        public static int bg_chat_row = 0x7f0800af;

        public static int bg_chat_send = 0x7f0800b0;

        public static int bg_chat_wall = 0x7f0800b1;

        public static int bg_chat_welcome_icon = 0x7f0800b2;

        public static int bg_checkin_card = 0x7f0800b3;

        public static int bg_checkin_pill = 0x7f0800b4;

        public static int bg_checkin_pill_done = 0x7f0800b5;

        public static int bg_checkin_pill_today = 0x7f0800b6;

        public static int bg_choice_card = 0x7f0800b7;

        public static int bg_circle_orange = 0x7f0800b8;

        public static int bg_circle_teal = 0x7f0800b9;

        public static int bg_cta_gradient = 0x7f0800ba;

        public static int bg_cta_pill = 0x7f0800bb;

        public static int bg_date_chip = 0x7f0800bc;

        public static int bg_delete_circle = 0x7f0800bd;

        public static int bg_dialog_card = 0x7f0800be;

        public static int bg_fab_chat = 0x7f0800bf;

        public static int bg_fab_support = 0x7f0800c0;

        public static int bg_fab_whatsapp = 0x7f0800c1;

        public static int bg_festival_card = 0x7f0800c2;

        public static int bg_field_bank = 0x7f0800c3;

        public static int bg_field_locked = 0x7f0800c4;

        public static int bg_field_meta = 0x7f0800c5;

        public static int bg_filter_btn = 0x7f0800c6;

        public static int bg_gold_disc = 0x7f0800c7;

        public static int bg_gold_pill = 0x7f0800c8;

        public static int bg_ground_gradient = 0x7f0800c9;

        public static int bg_gs_headline = 0x7f0800ca;

        public static int bg_gs_pill = 0x7f0800cb;

        public static int bg_gs_row = 0x7f0800cc;

        public static int bg_hero_icon_circle = 0x7f0800cd;

        public static int bg_hero_upi_chip = 0x7f0800ce;

        public static int bg_hero_verified = 0x7f0800cf;

        public static int bg_hist_accent_bar = 0x7f0800d0;

        public static int bg_hist_balance = 0x7f0800d1;

        public static int bg_hist_current = 0x7f0800d2;

        public static int bg_hist_row = 0x7f0800d3;

        public static int bg_hist_tag = 0x7f0800d4;

        public static int bg_icon_tile = 0x7f0800d5;

        public static int bg_idea_disc = 0x7f0800d6;

        public static int bg_idea_field = 0x7f0800d7;

        public static int bg_idea_hero = 0x7f0800d8;

        public static int bg_key_badge = 0x7f0800d9;

        public static int bg_keypad_key = 0x7f0800da;

        public static int bg_link_preview = 0x7f0800db;

        public static int bg_mc_tab_on = 0x7f0800dc;

        public static int bg_mc_track = 0x7f0800dd;

        public static int bg_method_circle = 0x7f0800de;

        public static int bg_method_off = 0x7f0800df;

        public static int bg_method_on = 0x7f0800e0;

        public static int bg_mic_circle = 0x7f0800e1;

        public static int bg_mpin_dialog = 0x7f0800e2;

        public static int bg_mpin_header = 0x7f0800e3;

        public static int bg_mpin_key = 0x7f0800e4;

        public static int bg_nav_header = 0x7f0800e5;

        public static int bg_nav_wallet = 0x7f0800e6;

        public static int bg_notif_amount_box = 0x7f0800e7;

        public static int bg_notif_card = 0x7f0800e8;

        public static int bg_notif_logo = 0x7f0800e9;

        public static int bg_notif_pill = 0x7f0800ea;

        public static int bg_notif_result_box = 0x7f0800eb;

        public static int bg_offer_card = 0x7f0800ec;

        public static int bg_otp_box = 0x7f0800ed;

        public static int bg_otp_box_lg = 0x7f0800ee;

        public static int bg_otp_note = 0x7f0800ef;

        public static int bg_otp_shield = 0x7f0800f0;

        public static int bg_pay_method = 0x7f0800f1;

        public static int bg_pay_row = 0x7f0800f2;

        public static int bg_pay_sheet = 0x7f0800f3;

        public static int bg_pb_chip = 0x7f0800f4;

        public static int bg_pending_deposit = 0x7f0800f5;

        public static int bg_pill_call = 0x7f0800f6;

        public static int bg_pill_gold = 0x7f0800f7;

        public static int bg_pill_green = 0x7f0800f8;

        public static int bg_pill_maroon = 0x7f0800f9;

        public static int bg_pill_outline = 0x7f0800fa;

        public static int bg_pill_red = 0x7f0800fb;

        public static int bg_primary_pay = 0x7f0800fc;

        public static int bg_profile_avatar = 0x7f0800fd;

        public static int bg_profile_chip = 0x7f0800fe;

        public static int bg_profile_chip_ripple = 0x7f0800ff;

        public static int bg_profile_header = 0x7f080100;

        public static int bg_profile_hero = 0x7f080101;

        public static int bg_profile_icon = 0x7f080102;

        public static int bg_profile_wallet = 0x7f080103;

        public static int bg_qr_upi = 0x7f080104;

        public static int bg_quote_mine = 0x7f080105;

        public static int bg_quote_theirs = 0x7f080106;

        public static int bg_referral_code = 0x7f080107;

        public static int bg_referral_copy = 0x7f080108;

        public static int bg_referral_hero = 0x7f080109;

        public static int bg_reply_bar = 0x7f08010a;

        public static int bg_result_badge = 0x7f08010b;

        public static int bg_result_card = 0x7f08010c;

        public static int bg_result_details = 0x7f08010d;

        public static int bg_result_lost = 0x7f08010e;

        public static int bg_result_spark = 0x7f08010f;

        public static int bg_result_won = 0x7f080110;

        public static int bg_search = 0x7f080111;

        public static int bg_segment_on = 0x7f080112;

        public static int bg_segment_track = 0x7f080113;

        public static int bg_settings_btn = 0x7f080114;

        public static int bg_settings_card = 0x7f080115;

        public static int bg_sheet = 0x7f080116;

        public static int bg_sheet_handle = 0x7f080117;

        public static int bg_splash_gradient = 0x7f080118;

        public static int bg_status_chip = 0x7f080119;

        public static int bg_support_badge = 0x7f08011a;

        public static int bg_table_header = 0x7f08011b;

        public static int bg_tile_icon = 0x7f08011c;

        public static int bg_tile_outline = 0x7f08011d;

        public static int bg_timeline_dot = 0x7f08011e;

        public static int bg_timeline_rail = 0x7f08011f;

        public static int bg_verified_tick = 0x7f080120;

        public static int bg_verify_action = 0x7f080121;

        public static int bg_video_overlay = 0x7f080122;

        public static int bg_wallet_action = 0x7f080123;

        public static int bg_wallet_bar = 0x7f080124;

        public static int bg_wallet_chip = 0x7f080125;

        public static int bg_wallet_icon = 0x7f080126;

        public static int bg_wallet_pill = 0x7f080127;

        public static int bg_wapp_chip = 0x7f080128;

        public static int bg_wapp_round = 0x7f080129;

        public static int bg_win_accent = 0x7f08012a;

        public static int bg_win_accent_grey = 0x7f08012b;

        public static int bg_win_accent_revert = 0x7f08012c;

        public static int bg_win_badge = 0x7f08012d;

        public static int bg_win_badge_grey = 0x7f08012e;

        public static int bg_win_badge_revert = 0x7f08012f;

        public static int bhim_upi_icon = 0x7f080130;

        public static int button_rounded = 0x7f080139;

        public static int cash = 0x7f08013a;

        public static int chat_pattern = 0x7f08013b;

        public static int chip_bg = 0x7f08013c;

        public static int curve = 0x7f080150;

        public static int dice = 0x7f080156;

        public static int dice_white = 0x7f080157;

        public static int dome = 0x7f080158;

        public static int dome_smoke = 0x7f080159;

        public static int dp_bulk = 0x7f08015a;

        public static int dp_common = 0x7f08015b;

        public static int dpmoto = 0x7f08015c;

        public static int edit_text_bg_app = 0x7f08015d;

        public static int fullsangam = 0x7f080160;

        public static int fullsangam_family = 0x7f080161;

        public static int halfsangam = 0x7f080164;

        public static int halfsangam_b = 0x7f080165;

        public static int halfsangam_b_family = 0x7f080166;

        public static int halfsangam_family = 0x7f080167;

        public static int ic_action_add = 0x7f080168;

        public static int ic_action_bank = 0x7f080169;

        public static int ic_action_withdraw = 0x7f08016a;

        public static int ic_add_money_api = 0x7f08016b;

        public static int ic_admin = 0x7f08016c;

        public static int ic_arrow_back_white = 0x7f08016e;

        public static int ic_attach_24 = 0x7f08016f;

        public static int ic_baseline_account_balance_24 = 0x7f080170;

        public static int ic_baseline_auto_graph_24 = 0x7f080171;

        public static int ic_baseline_groups_24 = 0x7f080172;

        public static int ic_baseline_keyboard_backspace_24 = 0x7f080173;

        public static int ic_baseline_lock_24 = 0x7f080174;

        public static int ic_baseline_notifications_24 = 0x7f080175;

        public static int ic_baseline_play_circle_outline_24 = 0x7f080176;

        public static int ic_bolt = 0x7f080177;

        public static int ic_calendar = 0x7f080178;

        public static int ic_call_24 = 0x7f080179;

        public static int ic_call_action = 0x7f08017a;

        public static int ic_call_end_24 = 0x7f080181;

        public static int ic_campaign = 0x7f080182;

        public static int ic_cash = 0x7f080183;

        public static int ic_chart = 0x7f080184;

        public static int ic_chart_bottom = 0x7f080185;

        public static int ic_chart_top = 0x7f080186;

        public static int ic_chat_24 = 0x7f080187;

        public static int ic_check_bold = 0x7f080188;

        public static int ic_check_mini = 0x7f080189;

        public static int ic_checkin = 0x7f08018a;

        public static int ic_chevron_down = 0x7f08018b;

        public static int ic_chevron_right = 0x7f08018c;

        public static int ic_clock = 0x7f08018e;

        public static int ic_clock_stroke = 0x7f080190;

        public static int ic_cross_stroke = 0x7f080191;

        public static int ic_delete_black_24dp = 0x7f080192;

        public static int ic_filter = 0x7f080193;

        public static int ic_games_black_24dp = 0x7f080194;

        public static int ic_gift = 0x7f080195;

        public static int ic_google_pay_or_tez = 0x7f080196;

        public static int ic_hash = 0x7f080197;

        public static int ic_help = 0x7f080198;

        public static int ic_history = 0x7f080199;

        public static int ic_home = 0x7f08019a;

        public static int ic_idea = 0x7f08019b;

        public static int ic_info_outline = 0x7f08019c;

        public static int ic_jackpot = 0x7f08019d;

        public static int ic_launcher_background = 0x7f08019f;

        public static int ic_launcher_foreground = 0x7f0801a0;

        public static int ic_lock_shield = 0x7f0801a1;

        public static int ic_man = 0x7f0801a5;

        public static int ic_menu_camera = 0x7f0801a6;

        public static int ic_menu_gallery = 0x7f0801a7;

        public static int ic_menu_new = 0x7f0801a8;

        public static int ic_menu_slideshow = 0x7f0801a9;

        public static int ic_message_lock = 0x7f0801aa;

        public static int ic_mic_24 = 0x7f0801ab;

        public static int ic_mic_off_24 = 0x7f0801ac;

        public static int ic_money_in = 0x7f0801ad;

        public static int ic_money_out = 0x7f0801ae;

        public static int ic_paytm = 0x7f0801b3;

        public static int ic_percent = 0x7f0801b4;

        public static int ic_person = 0x7f0801b5;

        public static int ic_phonepe = 0x7f0801b6;

        public static int ic_phonepe_sm = 0x7f0801b7;

        public static int ic_profile_id = 0x7f0801b8;

        public static int ic_profile_phone = 0x7f0801b9;

        public static int ic_receipt = 0x7f0801ba;

        public static int ic_referral = 0x7f0801bb;

        public static int ic_search_hist = 0x7f0801bd;

        public static int ic_send_24 = 0x7f0801be;

        public static int ic_sheet_statement = 0x7f0801bf;

        public static int ic_shield_check = 0x7f0801c0;

        public static int ic_star = 0x7f0801c1;

        public static int ic_starline = 0x7f0801c2;

        public static int ic_support_agent = 0x7f0801c3;

        public static int ic_swap = 0x7f0801c4;

        public static int ic_tick_circle = 0x7f0801c5;

        public static int ic_tick_stroke = 0x7f0801c6;

        public static int ic_trophy = 0x7f0801c7;

        public static int ic_upi_bolt = 0x7f0801c8;

        public static int ic_volume_up_24 = 0x7f0801c9;

        public static int ic_wall = 0x7f0801ca;

        public static int ic_wallet = 0x7f0801cb;

        public static int ic_what_logo = 0x7f0801cc;

        public static int jodi_bulk = 0x7f0801ce;

        public static int jodi_count = 0x7f0801cf;

        public static int jodi_cycle = 0x7f0801d0;

        public static int jodi_digit = 0x7f0801d1;

        public static int jodi_family = 0x7f0801d2;

        public static int jodi_red = 0x7f0801d3;

        public static int left_round = 0x7f0801d4;

        public static int logout_ic = 0x7f0801d5;

        public static int mc_symbol = 0x7f0801eb;

        public static int mpin_dot = 0x7f0801ec;

        public static int nav_item_bg = 0x7f080212;

        public static int notice = 0x7f080214;

        public static int oneleaf = 0x7f080222;

        public static int onenumbercard = 0x7f080223;

        public static int pana_family = 0x7f080224;

        public static int pana_two = 0x7f080225;

        public static int phonepe = 0x7f080226;

        public static int playbtn1 = 0x7f080227;

        public static int price_ic = 0x7f080228;

        public static int record_ic = 0x7f080229;

        public static int redaback = 0x7f08022a;

        public static int redbback = 0x7f08022b;

        public static int safe_ic = 0x7f08022c;

        public static int sd_bulk = 0x7f08022d;

        public static int sgcrown = 0x7f08022e;

        public static int side_nav_bar = 0x7f08022f;

        public static int sp_bulk = 0x7f080230;

        public static int sp_common = 0x7f080231;

        public static int spdp = 0x7f080232;

        public static int spdp_choice = 0x7f080233;

        public static int spmotor = 0x7f080234;

        public static int threeleaves = 0x7f080236;

        public static int transpsg = 0x7f080239;

        public static int twoleaves = 0x7f08023a;

        public static int twonumbercard = 0x7f08023b;

        public static int upd_progress = 0x7f08023c;

        public static int withdrawal = 0x7f08023d;
    }

    public static final class id {
        private id() {}

        public static int BTN_INSTALL = 0x7f090003;

        public static int PROGRESS_UPDATE = 0x7f090008;

        public static int TXT_UPDATE = 0x7f090010;

        public static int aball_wallet = 0x7f090011;

        public static int abgamesRecycler = 0x7f090012;

        public static int abgamesRecyclerHistory = 0x7f090013;

        public static int abgamesRecyclerTransaction = 0x7f090014;

        public static int abgamesRecyclerWinner = 0x7f090015;

        public static int actdlogout = 0x7f090038;

        public static int after_deduction = 0x7f09004f;

        public static int all_wallet = 0x7f090053;

        public static int am_sheet_content = 0x7f090055;

        public static int amount_his = 0x7f090056;

        public static int amount_his1 = 0x7f090057;

        public static int badge_0 = 0x7f090061;

        public static int badge_1 = 0x7f090062;

        public static int badge_2 = 0x7f090063;

        public static int badge_3 = 0x7f090064;

        public static int badge_4 = 0x7f090065;

        public static int badge_5 = 0x7f090066;

        public static int badge_6 = 0x7f090067;

        public static int badge_7 = 0x7f090068;

        public static int badge_8 = 0x7f090069;

        public static int badge_9 = 0x7f09006a;

        public static int bank_bottom_bar = 0x7f09006b;

        public static int bank_history_card = 0x7f09006c;

        public static int bank_history_recycler = 0x7f09006d;

        public static int bet_grid = 0x7f090072;

        public static int bet_gridjp = 0x7f090073;

        public static int bet_gridks = 0x7f090074;

        public static int bid_list = 0x7f090075;

        public static int bid_num = 0x7f090076;

        public static int bid_pts = 0x7f090077;

        public static int bid_result = 0x7f090078;

        public static int bid_row = 0x7f090079;

        public static int body_notifi = 0x7f09007b;

        public static int bt_card = 0x7f09007e;

        public static int bt_icon = 0x7f09007f;

        public static int bt_label = 0x7f090080;

        public static int btn_add = 0x7f090081;

        public static int btn_addMoneyapi = 0x7f090082;

        public static int btn_addMoneycapi = 0x7f090083;

        public static int btn_addMoneygp = 0x7f090084;

        public static int btn_addMoneypp = 0x7f090085;

        public static int btn_addMoneyppug = 0x7f090086;

        public static int btn_addMoneyptm = 0x7f090087;

        public static int btn_addMoneypug = 0x7f090088;

        public static int btn_addMoneyug = 0x7f090089;

        public static int btn_add_bid = 0x7f09008a;

        public static int btn_add_money = 0x7f09008b;

        public static int btn_banner_close = 0x7f09008c;

        public static int btn_biometric = 0x7f09008d;

        public static int btn_cancel = 0x7f09008e;

        public static int btn_change_mpin = 0x7f09008f;

        public static int btn_change_password = 0x7f090090;

        public static int btn_checkin = 0x7f090091;

        public static int btn_copy = 0x7f090092;

        public static int btn_devgate_exit = 0x7f090093;

        public static int btn_devgate_settings = 0x7f090094;

        public static int btn_filter = 0x7f090095;

        public static int btn_filter_apply = 0x7f090096;

        public static int btn_filter_cancel = 0x7f090097;

        public static int btn_filter_txn = 0x7f090098;

        public static int btn_filter_win = 0x7f090099;

        public static int btn_idea_submit = 0x7f09009a;

        public static int btn_login = 0x7f09009b;

        public static int btn_mpin = 0x7f09009c;

        public static int btn_mpin_forgot = 0x7f09009d;

        public static int btn_mpin_neg = 0x7f09009e;

        public static int btn_notice_all = 0x7f09009f;

        public static int btn_notice_ok = 0x7f0900a0;

        public static int btn_otp_cancel = 0x7f0900a1;

        public static int btn_otp_resend = 0x7f0900a2;

        public static int btn_otp_verify = 0x7f0900a3;

        public static int btn_proceed_pay = 0x7f0900a4;

        public static int btn_register = 0x7f0900a5;

        public static int btn_save = 0x7f0900a6;

        public static int btn_share = 0x7f0900a7;

        public static int btn_sing_up = 0x7f0900a8;

        public static int btn_skey = 0x7f0900a9;

        public static int btn_submit = 0x7f0900aa;

        public static int btn_system_settings = 0x7f0900ab;

        public static int btn_txn_apply = 0x7f0900ac;

        public static int btn_txn_cancel = 0x7f0900ad;

        public static int btn_verify_ifsc = 0x7f0900ae;

        public static int btn_win_apply = 0x7f0900af;

        public static int btn_win_cancel = 0x7f0900b0;

        public static int btn_withdraw = 0x7f0900b1;

        public static int btn_withdrawMoney = 0x7f0900b2;

        public static int buttonAddPts = 0x7f0900b3;

        public static int button_cancel_ac = 0x7f0900b5;

        public static int button_save_ac = 0x7f0900b6;

        public static int call_end = 0x7f0900b7;

        public static int call_minimise = 0x7f0900b8;

        public static int call_mute = 0x7f0900b9;

        public static int call_mute_label = 0x7f0900ba;

        public static int call_note_instead = 0x7f0900bb;

        public static int call_speaker = 0x7f0900bc;

        public static int call_speaker_label = 0x7f0900bd;

        public static int call_status = 0x7f0900be;

        public static int call_title = 0x7f0900bf;

        public static int card_account = 0x7f0900c1;

        public static int card_ctime = 0x7f0900c2;

        public static int card_deposit_terms = 0x7f0900c3;

        public static int card_method = 0x7f0900c4;

        public static int card_noticead = 0x7f0900c5;

        public static int card_otime = 0x7f0900c6;

        public static int card_profile_checkin = 0x7f0900c7;

        public static int card_title = 0x7f0900c8;

        public static int cardao = 0x7f0900c9;

        public static int cardbe = 0x7f0900ca;

        public static int cb_dp = 0x7f0900cb;

        public static int cb_sp = 0x7f0900cc;

        public static int cb_tp = 0x7f0900cd;

        public static int cell_close = 0x7f0900ce;

        public static int cell_jodi = 0x7f0900cf;

        public static int cell_ks_ank = 0x7f0900d0;

        public static int cell_ks_pana = 0x7f0900d1;

        public static int cell_open = 0x7f0900d2;

        public static int changePassword = 0x7f0900da;

        public static int chart_app_bar = 0x7f0900db;

        public static int chart_back = 0x7f0900dc;

        public static int chart_empty = 0x7f0900dd;

        public static int chart_header = 0x7f0900de;

        public static int chart_legend = 0x7f0900df;

        public static int chart_progress = 0x7f0900e0;

        public static int chart_rows = 0x7f0900e1;

        public static int chart_subtitle = 0x7f0900e2;

        public static int chart_title = 0x7f0900e3;

        public static int chart_to_bottom = 0x7f0900e4;

        public static int chart_to_top = 0x7f0900e5;

        public static int chat_action = 0x7f0900e6;

        public static int chat_attach = 0x7f0900e7;

        public static int chat_audio = 0x7f0900e8;

        public static int chat_audio_label = 0x7f0900e9;

        public static int chat_audio_play = 0x7f0900ea;

        public static int chat_audio_progress = 0x7f0900eb;

        public static int chat_audio_wave = 0x7f0900ec;

        public static int chat_body = 0x7f0900ed;

        public static int chat_bubble = 0x7f0900ee;

        public static int chat_call_answer = 0x7f0900ef;

        public static int chat_call_end = 0x7f0900f0;

        public static int chat_call_mute = 0x7f0900f1;

        public static int chat_call_panel = 0x7f0900f2;

        public static int chat_call_speaker = 0x7f0900f3;

        public static int chat_call_status = 0x7f0900f4;

        public static int chat_call_title = 0x7f0900f5;

        public static int chat_date = 0x7f0900f6;

        public static int chat_emoji = 0x7f0900f7;

        public static int chat_human = 0x7f0900f8;

        public static int chat_image = 0x7f0900f9;

        public static int chat_image_box = 0x7f0900fa;

        public static int chat_image_progress = 0x7f0900fb;

        public static int chat_input = 0x7f0900fc;

        public static int chat_link = 0x7f0900fd;

        public static int chat_link_desc = 0x7f0900fe;

        public static int chat_link_image = 0x7f0900ff;

        public static int chat_link_site = 0x7f090100;

        public static int chat_link_title = 0x7f090101;

        public static int chat_list = 0x7f090102;

        public static int chat_list_view = 0x7f090103;

        public static int chat_menu = 0x7f090104;

        public static int chat_menu_scroll = 0x7f090105;

        public static int chat_mic = 0x7f090106;

        public static int chat_quote = 0x7f090107;

        public static int chat_quote_bar = 0x7f090108;

        public static int chat_quote_name = 0x7f090109;

        public static int chat_quote_text = 0x7f09010a;

        public static int chat_rate_buttons = 0x7f09010b;

        public static int chat_rate_down = 0x7f09010c;

        public static int chat_rate_title = 0x7f09010d;

        public static int chat_rate_up = 0x7f09010e;

        public static int chat_reply_bar = 0x7f09010f;

        public static int chat_reply_cancel = 0x7f090110;

        public static int chat_reply_name = 0x7f090111;

        public static int chat_reply_text = 0x7f090112;

        public static int chat_root = 0x7f090113;

        public static int chat_send = 0x7f090114;

        public static int chat_ticks = 0x7f090115;

        public static int chat_time = 0x7f090116;

        public static int chat_typing = 0x7f090117;

        public static int chat_video_play = 0x7f090118;

        public static int chat_welcome = 0x7f090119;

        public static int chat_welcome_sub = 0x7f09011a;

        public static int chat_welcome_title = 0x7f09011b;

        public static int chat_who = 0x7f09011c;

        public static int checkin_card = 0x7f09011f;

        public static int checkin_history = 0x7f090120;

        public static int checkin_pills = 0x7f090121;

        public static int checkin_swipe = 0x7f090122;

        public static int checkin_total_box = 0x7f090123;

        public static int chip_group_game = 0x7f090124;

        public static int chip_group_sort = 0x7f090125;

        public static int chip_group_txn_sort = 0x7f090126;

        public static int chip_group_txn_type = 0x7f090127;

        public static int chip_group_type = 0x7f090128;

        public static int chip_group_win_game = 0x7f090129;

        public static int chip_group_win_sort = 0x7f09012a;

        public static int chip_group_win_type = 0x7f09012b;

        public static int choice_inner_e = 0x7f09012c;

        public static int choice_inner_o = 0x7f09012d;

        public static int close = 0x7f090134;

        public static int closeTime = 0x7f090135;

        public static int confirm_password = 0x7f090139;

        public static int constraintLayout94 = 0x7f09013a;

        public static int container = 0x7f09013b;

        public static int date_clear = 0x7f090147;

        public static int date_clear_txn = 0x7f090148;

        public static int date_clear_win = 0x7f090149;

        public static int date_from = 0x7f09014a;

        public static int date_from_txn = 0x7f09014b;

        public static int date_from_win = 0x7f09014c;

        public static int date_his = 0x7f09014d;

        public static int date_to = 0x7f09014f;

        public static int date_to_txn = 0x7f090150;

        public static int date_to_win = 0x7f090151;

        public static int delete_data = 0x7f090156;

        public static int demoRecycler = 0x7f090158;

        public static int dot1 = 0x7f090165;

        public static int dot2 = 0x7f090166;

        public static int dot3 = 0x7f090167;

        public static int dot4 = 0x7f090168;

        public static int drawer_layout = 0x7f09016f;

        public static int editText_account_no = 0x7f090175;

        public static int editText_ahna = 0x7f090176;

        public static int editText_bhim = 0x7f090177;

        public static int editText_close_ank = 0x7f090178;

        public static int editText_digit = 0x7f090179;

        public static int editText_gpay = 0x7f09017a;

        public static int editText_ifsc = 0x7f09017b;

        public static int editText_paytm = 0x7f09017c;

        public static int editText_points = 0x7f09017d;

        public static int editText_ppay = 0x7f09017e;

        public static int empty_bh = 0x7f090183;

        public static int empty_bids = 0x7f090184;

        public static int empty_history = 0x7f090185;

        public static int empty_notice = 0x7f090186;

        public static int empty_txn = 0x7f090187;

        public static int empty_win = 0x7f090188;

        public static int etGameInput = 0x7f09018e;

        public static int et_add_moneywallet = 0x7f09018f;

        public static int et_choice_left = 0x7f090190;

        public static int et_choice_mid = 0x7f090191;

        public static int et_choice_right = 0x7f090192;

        public static int et_idea_body = 0x7f090193;

        public static int et_idea_subject = 0x7f090194;

        public static int et_jackpot_number = 0x7f090195;

        public static int et_otp_1 = 0x7f090196;

        public static int et_otp_2 = 0x7f090197;

        public static int et_otp_3 = 0x7f090198;

        public static int et_otp_4 = 0x7f090199;

        public static int et_refcode = 0x7f09019a;

        public static int et_skey = 0x7f09019b;

        public static int fest_close = 0x7f0901a0;

        public static int fest_confetti = 0x7f0901a1;

        public static int fest_emoji = 0x7f0901a2;

        public static int fest_greeting = 0x7f0901a3;

        public static int fest_text = 0x7f0901a4;

        public static int filter_count = 0x7f0901a9;

        public static int filter_count_txn = 0x7f0901aa;

        public static int filter_count_win = 0x7f0901ab;

        public static int filter_panel = 0x7f0901ac;

        public static int filter_panel_txn = 0x7f0901ad;

        public static int filter_panel_win = 0x7f0901ae;

        public static int forgot_otp = 0x7f0901bc;

        public static int forgot_password = 0x7f0901bd;

        public static int form_Back = 0x7f0901be;

        public static int form_toolbar = 0x7f0901bf;

        public static int frame = 0x7f0901c1;

        public static int game_app_bar = 0x7f0901c3;

        public static int game_card = 0x7f0901c4;

        public static int game_cardkg = 0x7f0901c5;

        public static int game_list = 0x7f0901c6;

        public static int game_result = 0x7f0901c7;

        public static int game_status = 0x7f0901c8;

        public static int game_title = 0x7f0901c9;

        public static int game_type_his = 0x7f0901ca;

        public static int games_frag = 0x7f0901cb;

        public static int games_toolbar = 0x7f0901cc;

        public static int getnumber = 0x7f0901cd;

        public static int group_categories = 0x7f0901d4;

        public static int group_style = 0x7f0901d6;

        public static int gs_chart = 0x7f0901d8;

        public static int gs_close_label = 0x7f0901d9;

        public static int gs_close_row = 0x7f0901da;

        public static int gs_close_state = 0x7f0901db;

        public static int gs_close_time = 0x7f0901dc;

        public static int gs_headline = 0x7f0901dd;

        public static int gs_name = 0x7f0901de;

        public static int gs_note = 0x7f0901df;

        public static int gs_open_row = 0x7f0901e0;

        public static int gs_open_state = 0x7f0901e1;

        public static int gs_open_time = 0x7f0901e2;

        public static int gs_play = 0x7f0901e3;

        public static int gs_result = 0x7f0901e4;

        public static int hero_acc = 0x7f0901e6;

        public static int hero_bank = 0x7f0901e7;

        public static int hero_card = 0x7f0901e8;

        public static int hero_ifsc = 0x7f0901e9;

        public static int hero_name = 0x7f0901ea;

        public static int hero_upi_chip = 0x7f0901eb;

        public static int hero_upi_icon = 0x7f0901ec;

        public static int hero_upi_text = 0x7f0901ed;

        public static int hero_verified = 0x7f0901ee;

        public static int hidden_pay_methods = 0x7f0901ef;

        public static int history_card = 0x7f0901f2;

        public static int ifscBank = 0x7f0901fa;

        public static int image = 0x7f0901fd;

        public static int imageView21 = 0x7f0901fe;

        public static int image_button = 0x7f0901ff;

        public static int iv_banner = 0x7f090206;

        public static int iv_chart = 0x7f090207;

        public static int iv_support_icon = 0x7f090208;

        public static int iv_verify_ifsc = 0x7f090209;

        public static int ivbackbtn = 0x7f09020a;

        public static int ivd1o = 0x7f09020b;

        public static int ivd2e = 0x7f09020c;

        public static int jackpot_header = 0x7f09020d;

        public static int jd_spinner = 0x7f09020e;

        public static int k_all = 0x7f090211;

        public static int k_bets = 0x7f090212;

        public static int k_bonus = 0x7f090213;

        public static int k_money = 0x7f090214;

        public static int k_notadded = 0x7f090215;

        public static int k_wins = 0x7f090216;

        public static int k_withdrawals = 0x7f090217;

        public static int key_0 = 0x7f090218;

        public static int key_1 = 0x7f090219;

        public static int key_2 = 0x7f09021a;

        public static int key_3 = 0x7f09021b;

        public static int key_4 = 0x7f09021c;

        public static int key_5 = 0x7f09021d;

        public static int key_6 = 0x7f09021e;

        public static int key_7 = 0x7f09021f;

        public static int key_8 = 0x7f090220;

        public static int key_9 = 0x7f090221;

        public static int kgamesJackpotRecycler = 0x7f090222;

        public static int kgamesRateRecycler = 0x7f090223;

        public static int kgamesStarRecycler = 0x7f090224;

        public static int kggame_Back = 0x7f090225;

        public static int kggame_Backjp = 0x7f090226;

        public static int kggame_Backks = 0x7f090227;

        public static int lang_en = 0x7f090229;

        public static int lang_hi = 0x7f09022a;

        public static int lang_kn = 0x7f09022b;

        public static int layout_game_list = 0x7f09022d;

        public static int linlayout = 0x7f090235;

        public static int linlaysgp = 0x7f090236;

        public static int ll1 = 0x7f090239;

        public static int ll2 = 0x7f09023a;

        public static int ll5 = 0x7f09023b;

        public static int ll_bh_upi = 0x7f09023c;

        public static int ll_choice = 0x7f09023d;

        public static int ll_close_ank = 0x7f09023e;

        public static int ll_dep_offers = 0x7f09023f;

        public static int ll_dots = 0x7f090240;

        public static int loading_text = 0x7f090241;

        public static int m_bhim = 0x7f090243;

        public static int m_gpay = 0x7f090244;

        public static int m_paytm = 0x7f090245;

        public static int m_ppay = 0x7f090246;

        public static int mc_list = 0x7f09025f;

        public static int mc_search = 0x7f090260;

        public static int mc_status = 0x7f090261;

        public static int mc_swipe = 0x7f090262;

        public static int mc_tab_jack = 0x7f090263;

        public static int mc_tab_main = 0x7f090264;

        public static int mc_tab_star = 0x7f090265;

        public static int mcr_jodi = 0x7f090266;

        public static int mcr_name = 0x7f090267;

        public static int mcr_panel = 0x7f090268;

        public static int mcr_result = 0x7f090269;

        public static int mcs_name = 0x7f09026a;

        public static int message_image = 0x7f09026c;

        public static int message_input = 0x7f09026d;

        public static int message_text = 0x7f09026e;

        public static int mk_0 = 0x7f090271;

        public static int mk_1 = 0x7f090272;

        public static int mk_2 = 0x7f090273;

        public static int mk_3 = 0x7f090274;

        public static int mk_4 = 0x7f090275;

        public static int mk_5 = 0x7f090276;

        public static int mk_6 = 0x7f090277;

        public static int mk_7 = 0x7f090278;

        public static int mk_8 = 0x7f090279;

        public static int mk_9 = 0x7f09027a;

        public static int mk_back = 0x7f09027b;

        public static int mobile = 0x7f09027c;

        public static int mobile_num = 0x7f09027d;

        public static int mobile_user = 0x7f09027e;

        public static int n_cta = 0x7f09029e;

        public static int n_logo = 0x7f09029f;

        public static int n_market = 0x7f0902a0;

        public static int n_r1 = 0x7f0902a1;

        public static int n_r2 = 0x7f0902a2;

        public static int n_r3 = 0x7f0902a3;

        public static int n_result_small = 0x7f0902a4;

        public static int n_sep1 = 0x7f0902a5;

        public static int n_sep2 = 0x7f0902a6;

        public static int n_session = 0x7f0902a7;

        public static int n_time = 0x7f0902a8;

        public static int name = 0x7f0902a9;

        public static int nav_about = 0x7f0902aa;

        public static int nav_addpoints = 0x7f0902ab;

        public static int nav_bank = 0x7f0902ac;

        public static int nav_charts = 0x7f0902ad;

        public static int nav_checkin = 0x7f0902ae;

        public static int nav_enotice = 0x7f0902af;

        public static int nav_games = 0x7f0902b0;

        public static int nav_history = 0x7f0902b1;

        public static int nav_idea = 0x7f0902b2;

        public static int nav_logOut = 0x7f0902b3;

        public static int nav_mobile = 0x7f0902b4;

        public static int nav_name = 0x7f0902b5;

        public static int nav_notif = 0x7f0902b6;

        public static int nav_passbook = 0x7f0902b7;

        public static int nav_profile = 0x7f0902b8;

        public static int nav_rate = 0x7f0902b9;

        public static int nav_referral = 0x7f0902ba;

        public static int nav_share = 0x7f0902bb;

        public static int nav_transaction = 0x7f0902bc;

        public static int nav_view = 0x7f0902bd;

        public static int nav_wallet = 0x7f0902be;

        public static int nav_wallet_row = 0x7f0902bf;

        public static int nav_winners = 0x7f0902c0;

        public static int nav_withdrawpoints = 0x7f0902c1;

        public static int new_password = 0x7f0902ca;

        public static int no_of_game = 0x7f0902cc;

        public static int note = 0x7f0902cf;

        public static int notif = 0x7f0902d0;

        public static int numbers_text = 0x7f0902d4;

        public static int numbers_text1 = 0x7f0902d5;

        public static int o_text = 0x7f0902d6;

        public static int o_title = 0x7f0902d7;

        public static int openTime = 0x7f0902da;

        public static int option_number = 0x7f0902e9;

        public static int option_number1 = 0x7f0902ea;

        public static int option_points = 0x7f0902eb;

        public static int option_points1 = 0x7f0902ec;

        public static int option_types = 0x7f0902ed;

        public static int option_types1 = 0x7f0902ee;

        public static int otp_cancel = 0x7f0902ef;

        public static int otp_error = 0x7f0902f0;

        public static int otp_input = 0x7f0902f1;

        public static int otp_sub = 0x7f0902f2;

        public static int otp_text = 0x7f0902f3;

        public static int otp_verify = 0x7f0902f4;

        public static int pa_icon = 0x7f0902f7;

        public static int pa_label = 0x7f0902f8;

        public static int pb_amount = 0x7f090302;

        public static int pb_at = 0x7f090303;

        public static int pb_balance = 0x7f090304;

        public static int pb_charge = 0x7f090305;

        public static int pb_sub = 0x7f090306;

        public static int pb_title = 0x7f090307;

        public static int pending_deposit = 0x7f090309;

        public static int pending_deposit_body = 0x7f09030a;

        public static int pending_deposit_spinner = 0x7f09030b;

        public static int pending_deposit_title = 0x7f09030c;

        public static int playnow = 0x7f09030f;

        public static int pm_amount = 0x7f090310;

        public static int pm_cancel = 0x7f090311;

        public static int pm_card = 0x7f090312;

        public static int pm_empty = 0x7f090313;

        public static int pm_groups = 0x7f090314;

        public static int pm_handle = 0x7f090315;

        public static int pmr_logo = 0x7f090316;

        public static int pmr_name = 0x7f090317;

        public static int pmr_sub = 0x7f090318;

        public static int prof_actions = 0x7f09031c;

        public static int prof_add = 0x7f09031d;

        public static int prof_headerbg = 0x7f09031e;

        public static int prof_initial = 0x7f09031f;

        public static int prof_secure = 0x7f090320;

        public static int prof_withdraw = 0x7f090321;

        public static int profile_checkin_history = 0x7f090322;

        public static int progress = 0x7f090323;

        public static int progressBar = 0x7f090324;

        public static int progressBarKg = 0x7f090325;

        public static int qa_100 = 0x7f090328;

        public static int qa_1000 = 0x7f090329;

        public static int qa_200 = 0x7f09032a;

        public static int qa_2000 = 0x7f09032b;

        public static int qa_500 = 0x7f09032c;

        public static int qr_only_card = 0x7f09032d;

        public static int qr_only_copy = 0x7f09032e;

        public static int qr_only_download = 0x7f09032f;

        public static int qr_only_img = 0x7f090330;

        public static int qr_only_share = 0x7f090331;

        public static int qr_only_text = 0x7f090332;

        public static int qr_only_vpa = 0x7f090333;

        public static int rb_coldfusion = 0x7f090336;

        public static int rb_flex = 0x7f090337;

        public static int rec_notif = 0x7f090338;

        public static int ref_code_box = 0x7f09033a;

        public static int ref_how_title = 0x7f09033b;

        public static int ref_stats = 0x7f09033c;

        public static int rel_game = 0x7f09033d;

        public static int relcheckbx = 0x7f09033e;

        public static int res_button = 0x7f090340;

        public static int res_button2 = 0x7f090341;

        public static int res_details = 0x7f090342;

        public static int res_disc = 0x7f090343;

        public static int res_halo = 0x7f090344;

        public static int res_icon = 0x7f090345;

        public static int res_message = 0x7f090346;

        public static int res_ring = 0x7f090347;

        public static int res_sp1 = 0x7f090348;

        public static int res_sp2 = 0x7f090349;

        public static int res_sp3 = 0x7f09034a;

        public static int res_sp4 = 0x7f09034b;

        public static int res_title = 0x7f09034c;

        public static int rf_amount = 0x7f09034e;

        public static int rf_initial = 0x7f09034f;

        public static int rf_name = 0x7f090350;

        public static int rf_sub = 0x7f090351;

        public static int rg = 0x7f090352;

        public static int rg_30 = 0x7f090353;

        public static int rg_7 = 0x7f090354;

        public static int rg_90 = 0x7f090355;

        public static int rg_custom = 0x7f090356;

        public static int row_range = 0x7f09035d;

        public static int row_security = 0x7f09035e;

        public static int rv_jackpot_bids = 0x7f09035f;

        public static int scroll_view = 0x7f090369;

        public static int search_history = 0x7f090371;

        public static int search_txn = 0x7f090375;

        public static int search_win = 0x7f090377;

        public static int seg_jack = 0x7f090378;

        public static int seg_jack_icon = 0x7f090379;

        public static int seg_jack_text = 0x7f09037a;

        public static int seg_main = 0x7f09037b;

        public static int seg_star = 0x7f09037c;

        public static int seg_star_icon = 0x7f09037d;

        public static int seg_star_text = 0x7f09037e;

        public static int send_button = 0x7f090382;

        public static int sheet_add = 0x7f090383;

        public static int sheet_amount = 0x7f090384;

        public static int sheet_balance = 0x7f090385;

        public static int sheet_bank = 0x7f090386;

        public static int sheet_empty = 0x7f090387;

        public static int sheet_methods = 0x7f090388;

        public static int sheet_statement = 0x7f090389;

        public static int sheet_withdraw = 0x7f09038a;

        public static int sp_pad = 0x7f090396;

        public static int sp_pad_hint = 0x7f090397;

        public static int splash_retry = 0x7f09039a;

        public static int splash_spinner = 0x7f09039b;

        public static int splash_status = 0x7f09039c;

        public static int star_header = 0x7f0903a6;

        public static int statement_card = 0x7f0903ab;

        public static int step_body = 0x7f0903ae;

        public static int step_card_1 = 0x7f0903af;

        public static int step_card_2 = 0x7f0903b0;

        public static int step_card_3 = 0x7f0903b1;

        public static int step_card_4 = 0x7f0903b2;

        public static int step_num = 0x7f0903b3;

        public static int step_title = 0x7f0903b4;

        public static int steps = 0x7f0903b5;

        public static int steps_dynamic = 0x7f0903b6;

        public static int stg_bal = 0x7f0903b7;

        public static int stg_dot = 0x7f0903b8;

        public static int stg_label = 0x7f0903b9;

        public static int stg_pulse = 0x7f0903ba;

        public static int stg_when = 0x7f0903bb;

        public static int stg_wire_down = 0x7f0903bc;

        public static int stg_wire_up = 0x7f0903bd;

        public static int stmt_accent = 0x7f0903be;

        public static int stmt_amount = 0x7f0903bf;

        public static int stmt_amount_badge = 0x7f0903c0;

        public static int stmt_bal_after = 0x7f0903c1;

        public static int stmt_bal_before = 0x7f0903c2;

        public static int stmt_charge = 0x7f0903c3;

        public static int stmt_date = 0x7f0903c4;

        public static int stmt_flag = 0x7f0903c5;

        public static int stmt_stages = 0x7f0903c6;

        public static int stmt_status = 0x7f0903c7;

        public static int stmt_time = 0x7f0903c8;

        public static int stmt_txnid = 0x7f0903c9;

        public static int stmt_type = 0x7f0903ca;

        public static int sw_biometric = 0x7f0903cf;

        public static int sw_master = 0x7f0903d0;

        public static int sw_mpin = 0x7f0903d1;

        public static int sw_notice = 0x7f0903d2;

        public static int sw_results = 0x7f0903d3;

        public static int sw_sound = 0x7f0903d4;

        public static int sw_vibrate = 0x7f0903d5;

        public static int sw_wallet = 0x7f0903d6;

        public static int swipe = 0x7f0903d7;

        public static int swipeToRefresh = 0x7f0903d8;

        public static int swipeToRefreshab = 0x7f0903d9;

        public static int t_balances = 0x7f0903da;

        public static int t_bets = 0x7f0903db;

        public static int t_bonus = 0x7f0903dc;

        public static int t_charges = 0x7f0903dd;

        public static int t_charges_box = 0x7f0903de;

        public static int t_in = 0x7f0903df;

        public static int t_wd = 0x7f0903e0;

        public static int t_wins = 0x7f0903e1;

        public static int terms_checkbox = 0x7f0903f0;

        public static int textView11 = 0x7f0903f8;

        public static int textView48 = 0x7f0903f9;

        public static int textView49 = 0x7f0903fa;

        public static int textView50 = 0x7f0903fb;

        public static int textView51 = 0x7f0903fc;

        public static int textView52 = 0x7f0903fd;

        public static int textView_otp = 0x7f0903fe;

        public static int textViewgname = 0x7f0903ff;

        public static int textViewgrate = 0x7f090400;

        public static int textnotf = 0x7f09040a;

        public static int tick_bhim = 0x7f09040b;

        public static int tick_gpay = 0x7f09040c;

        public static int tick_paytm = 0x7f09040d;

        public static int tick_ppay = 0x7f09040e;

        public static int time2_his = 0x7f090410;

        public static int title_gn = 0x7f090413;

        public static int title_notetv = 0x7f090414;

        public static int title_notifi = 0x7f090415;

        public static int titleimage = 0x7f090417;

        public static int tool_subtitle_gamepoint = 0x7f090419;

        public static int toolbar = 0x7f09041a;

        public static int toolbar_chat = 0x7f09041b;

        public static int toolbar_checkin = 0x7f09041c;

        public static int toolbar_idea = 0x7f09041d;

        public static int toolbar_mc = 0x7f09041e;

        public static int toolbar_notif = 0x7f09041f;

        public static int toolbar_pb = 0x7f090420;

        public static int toolbar_ref = 0x7f090421;

        public static int toolbar_sec = 0x7f090422;

        public static int toolsubtitle = 0x7f090423;

        public static int tooltitle = 0x7f090424;

        public static int tooltitlegamepoint = 0x7f090425;

        public static int total_game_amount = 0x7f090428;

        public static int tvDemo = 0x7f090435;

        public static int tvNameGame = 0x7f090436;

        public static int tvNodeAddMoney = 0x7f090437;

        public static int tvNoteWith = 0x7f090438;

        public static int tvResult = 0x7f090439;

        public static int tv_abwappnum = 0x7f09043a;

        public static int tv_balance_hero = 0x7f09043b;

        public static int tv_bank_edit_hint = 0x7f09043c;

        public static int tv_banner_title = 0x7f09043d;

        public static int tv_bh_acc = 0x7f09043e;

        public static int tv_bh_count = 0x7f09043f;

        public static int tv_bh_current = 0x7f090440;

        public static int tv_bh_date = 0x7f090441;

        public static int tv_bh_ifsc = 0x7f090442;

        public static int tv_bh_name = 0x7f090443;

        public static int tv_bh_time = 0x7f090444;

        public static int tv_bh_upi = 0x7f090445;

        public static int tv_biometric_hint = 0x7f090446;

        public static int tv_checkin_note = 0x7f090447;

        public static int tv_checkin_status = 0x7f090448;

        public static int tv_checkin_streak = 0x7f090449;

        public static int tv_checkin_total = 0x7f09044a;

        public static int tv_close_ank_label = 0x7f09044b;

        public static int tv_code = 0x7f09044c;

        public static int tv_dep_note = 0x7f09044d;

        public static int tv_dep_offers_title = 0x7f09044e;

        public static int tv_dep_preview = 0x7f09044f;

        public static int tv_devgate_id = 0x7f090450;

        public static int tv_earned = 0x7f090451;

        public static int tv_friends = 0x7f090452;

        public static int tv_headline = 0x7f090453;

        public static int tv_how = 0x7f090454;

        public static int tv_idea_count = 0x7f090455;

        public static int tv_info = 0x7f090456;

        public static int tv_jp_title = 0x7f090457;

        public static int tv_jp_wallet = 0x7f090458;

        public static int tv_maint_count = 0x7f090459;

        public static int tv_maint_msg = 0x7f09045a;

        public static int tv_mpin_err = 0x7f09045b;

        public static int tv_mpin_sub = 0x7f09045c;

        public static int tv_mpin_title = 0x7f09045d;

        public static int tv_notice_date = 0x7f09045e;

        public static int tv_notice_msg = 0x7f09045f;

        public static int tv_oenum = 0x7f090460;

        public static int tv_oetext = 0x7f090461;

        public static int tv_otp_sub = 0x7f090462;

        public static int tv_pending = 0x7f090463;

        public static int tv_perm_status = 0x7f090464;

        public static int tv_pop_balance = 0x7f090465;

        public static int tv_pop_deduct = 0x7f090466;

        public static int tv_pop_remain = 0x7f090467;

        public static int tv_pop_to = 0x7f090468;

        public static int tv_profile_checkin_all = 0x7f090469;

        public static int tv_profile_checkin_label = 0x7f09046a;

        public static int tv_profile_checkin_streak = 0x7f09046b;

        public static int tv_profile_checkin_sub = 0x7f09046c;

        public static int tv_profile_wallet = 0x7f09046d;

        public static int tv_redirectLogin = 0x7f09046e;

        public static int tv_status = 0x7f09046f;

        public static int tv_support_badge = 0x7f090470;

        public static int tv_support_label = 0x7f090471;

        public static int tv_type_sangam = 0x7f090472;

        public static int tv_wappnum = 0x7f090473;

        public static int tv_wd_acc = 0x7f090474;

        public static int tv_wd_balance = 0x7f090475;

        public static int tv_wd_name = 0x7f090476;

        public static int tv_wd_upi = 0x7f090477;

        public static int tvab = 0x7f090478;

        public static int tvabab = 0x7f090479;

        public static int tvacardo = 0x7f09047a;

        public static int tvbcarde = 0x7f09047b;

        public static int tvcen = 0x7f09047c;

        public static int tvcenoe = 0x7f09047d;

        public static int tvgametime = 0x7f09047e;

        public static int tvjackpot = 0x7f09047f;

        public static int upd_handle = 0x7f090484;

        public static int upd_notes = 0x7f090485;

        public static int upd_notes_label = 0x7f090486;

        public static int upd_notes_scroll = 0x7f090487;

        public static int upd_perm = 0x7f090488;

        public static int upd_primary = 0x7f090489;

        public static int upd_progress = 0x7f09048a;

        public static int upd_progress_box = 0x7f09048b;

        public static int upd_secondary = 0x7f09048c;

        public static int upd_status = 0x7f09048d;

        public static int upd_title = 0x7f09048e;

        public static int upd_version = 0x7f09048f;

        public static int user_email = 0x7f090491;

        public static int user_id = 0x7f090492;

        public static int user_password = 0x7f090493;

        public static int verify = 0x7f090494;

        public static int video = 0x7f090495;

        public static int vn_actions = 0x7f09049d;

        public static int vn_cancel = 0x7f09049e;

        public static int vn_hint = 0x7f09049f;

        public static int vn_later = 0x7f0904a0;

        public static int vn_mic = 0x7f0904a1;

        public static int vn_send = 0x7f0904a2;

        public static int vn_text = 0x7f0904a3;

        public static int vn_timer = 0x7f0904a4;

        public static int vn_title = 0x7f0904a5;

        public static int vn_wave = 0x7f0904a6;

        public static int voice_button = 0x7f0904a7;

        public static int w_amount = 0x7f0904a8;

        public static int w_note = 0x7f0904a9;

        public static int w_sign = 0x7f0904aa;

        public static int w_time = 0x7f0904ab;

        public static int w_title = 0x7f0904ac;

        public static int wallet_amount = 0x7f0904ad;

        public static int wallet_balance = 0x7f0904ae;

        public static int wallet_balance_setGamept = 0x7f0904af;

        public static int wallet_balancejp = 0x7f0904b0;

        public static int wallet_balanceks = 0x7f0904b1;

        public static int wallet_pill = 0x7f0904b2;

        public static int webViewResult = 0x7f0904b3;

        public static int weltext = 0x7f0904b4;

        public static int win_accent = 0x7f0904b6;

        public static int win_amount = 0x7f0904b7;

        public static int win_badge = 0x7f0904b8;

        public static int win_badge_label = 0x7f0904b9;

        public static int win_bal_after = 0x7f0904ba;

        public static int win_bal_before = 0x7f0904bb;

        public static int win_bet = 0x7f0904bc;

        public static int win_bid = 0x7f0904bd;

        public static int win_date = 0x7f0904be;

        public static int win_gameid = 0x7f0904bf;

        public static int win_time = 0x7f0904c0;

        public static int win_type = 0x7f0904c1;

        public static int winning_card = 0x7f0904c2;

        public static int wn_accept = 0x7f0904c6;

        public static int wn_body = 0x7f0904c7;

        public static int wn_title = 0x7f0904c8;
    }

    public static final class layout {
        private layout() {}

        public static int activity_abactivity = 0x7f0c001c;

        public static int activity_chart = 0x7f0c001d;

        public static int activity_chat = 0x7f0c001e;

        public static int activity_checkin = 0x7f0c001f;

        public static int activity_conf_password = 0x7f0c0020;

        public static int activity_custom_notification = 0x7f0c0021;

        public static int activity_dev_gate = 0x7f0c0022;

        public static int activity_drawer = 0x7f0c0023;

        public static int activity_forgot_password = 0x7f0c0024;

        public static int activity_idea = 0x7f0c0025;

        public static int activity_image_viewer = 0x7f0c0026;

        public static int activity_login = 0x7f0c0027;

        public static int activity_main_dactivity = 0x7f0c0028;

        public static int activity_maintenance = 0x7f0c0029;

        public static int activity_market_charts = 0x7f0c002a;

        public static int activity_notification_settings = 0x7f0c002b;

        public static int activity_otpactivity = 0x7f0c002c;

        public static int activity_passbook = 0x7f0c002d;

        public static int activity_play_games = 0x7f0c002e;

        public static int activity_player_call = 0x7f0c002f;

        public static int activity_referral = 0x7f0c0030;

        public static int activity_registration = 0x7f0c0031;

        public static int activity_result_show = 0x7f0c0032;

        public static int activity_security = 0x7f0c0033;

        public static int activity_select_jackpot_game = 0x7f0c0034;

        public static int activity_select_kg_game = 0x7f0c0035;

        public static int activity_select_ks_game = 0x7f0c0036;

        public static int activity_set_game_point = 0x7f0c0037;

        public static int activity_splash = 0x7f0c0038;

        public static int activity_support_chat = 0x7f0c0039;

        public static int activity_update = 0x7f0c003a;

        public static int activity_video_viewer = 0x7f0c003b;

        public static int addedgame = 0x7f0c003c;

        public static int app_bar_home = 0x7f0c003d;

        public static int bank_history_card = 0x7f0c003e;

        public static int bottom_sheet_wallet = 0x7f0c003f;

        public static int card_popup = 0x7f0c0040;

        public static int card_rate = 0x7f0c0041;

        public static int chart_cell = 0x7f0c0042;

        public static int chart_cell_ks = 0x7f0c0043;

        public static int chart_date_cell = 0x7f0c0044;

        public static int chart_head_cell = 0x7f0c0045;

        public static int chat_link_preview = 0x7f0c0046;

        public static int content_home = 0x7f0c0047;

        public static int dialog_bank_otp = 0x7f0c0058;

        public static int dialog_banner = 0x7f0c0059;

        public static int dialog_festival = 0x7f0c005a;

        public static int dialog_loading = 0x7f0c005b;

        public static int dialog_mpin = 0x7f0c005c;

        public static int dialog_notice = 0x7f0c005d;

        public static int dialog_otp_entry = 0x7f0c005e;

        public static int dialog_payment_methods = 0x7f0c005f;

        public static int dialog_result = 0x7f0c0060;

        public static int dialog_voice_note = 0x7f0c0061;

        public static int dialog_withdraw_notice = 0x7f0c0062;

        public static int first_popup = 0x7f0c0064;

        public static int fragment_about_us = 0x7f0c0065;

        public static int fragment_add_money = 0x7f0c0066;

        public static int fragment_bank = 0x7f0c0067;

        public static int fragment_bid_history = 0x7f0c0068;

        public static int fragment_games = 0x7f0c0069;

        public static int fragment_notice = 0x7f0c006a;

        public static int fragment_profile = 0x7f0c006b;

        public static int fragment_rate = 0x7f0c006c;

        public static int fragment_transactions = 0x7f0c006d;

        public static int fragment_winners = 0x7f0c006e;

        public static int fragment_withdraw_money = 0x7f0c006f;

        public static int game_dialog = 0x7f0c0070;

        public static int history_card = 0x7f0c0071;

        public static int item_chat_mine = 0x7f0c0074;

        public static int item_chat_rate = 0x7f0c0075;

        public static int item_chat_theirs = 0x7f0c0076;

        public static int item_howto_step = 0x7f0c0077;

        public static int item_message_received = 0x7f0c0078;

        public static int item_message_sent = 0x7f0c0079;

        public static int kg_card = 0x7f0c007a;

        public static int nav_header_home = 0x7f0c00ae;

        public static int notice_card = 0x7f0c00af;

        public static int notif_result = 0x7f0c00b0;

        public static int notif_result_small = 0x7f0c00b1;

        public static int notif_wallet = 0x7f0c00b2;

        public static int notif_wallet_small = 0x7f0c00b3;

        public static int row_bettype = 0x7f0c00ba;

        public static int row_bid_review = 0x7f0c00bb;

        public static int row_deposit_offer_card = 0x7f0c00bc;

        public static int row_market_chart = 0x7f0c00bd;

        public static int row_market_slot = 0x7f0c00be;

        public static int row_passbook = 0x7f0c00bf;

        public static int row_payment_method = 0x7f0c00c0;

        public static int row_profile_action = 0x7f0c00c1;

        public static int row_referral_friend = 0x7f0c00c2;

        public static int sheet_game_status = 0x7f0c00c6;

        public static int sheet_payment_methods = 0x7f0c00c7;

        public static int sheet_update = 0x7f0c00c8;

        public static int statement_card = 0x7f0c00c9;

        public static int statement_stage = 0x7f0c00ca;

        public static int winning_card = 0x7f0c00cc;

        public static int withdraw_pop_up = 0x7f0c00cd;
    }

    public static final class menu {
        private menu() {}

        public static int activity_home_drawer = 0x7f0e0000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 0x7f0f0000;

        public static int ic_launcher_foreground = 0x7f0f0001;

        public static int ic_launcher_round = 0x7f0f0002;
    }

    public static final class plurals {
        private plurals() {}

        public static int bet_placed_title = 0x7f100000;

        public static int bet_placing = 0x7f100001;

        public static int entries = 0x7f100002;

        public static int mc_count = 0x7f100003;
    }

    public static final class string {
        private string() {}

        public static int accept = 0x7f12001b;

        public static int account = 0x7f12001c;

        public static int account_details = 0x7f12001d;

        public static int account_holder = 0x7f12001e;

        public static int account_holder_2 = 0x7f12001f;

        public static int account_holder_name = 0x7f120020;

        public static int account_number = 0x7f120021;

        public static int account_statement = 0x7f120022;

        public static int account_statement_2 = 0x7f120023;

        public static int account_upi_used_for_withdrawals = 0x7f120024;

        public static int action_settings = 0x7f120025;

        public static int add = 0x7f120026;

        public static int add_money = 0x7f120027;

        public static int add_money_2 = 0x7f120028;

        public static int add_money_3 = 0x7f120029;

        public static int add_numbers_to_your_bid_list = 0x7f12002a;

        public static int address = 0x7f12002b;

        public static int after = 0x7f12002c;

        public static int alert_style = 0x7f12002d;

        public static int all = 0x7f12002e;

        public static int allow_notifications = 0x7f12002f;

        public static int already_registered_login = 0x7f120030;

        public static int announcements_from_sg_online = 0x7f120032;

        public static int anytime = 0x7f120033;

        public static int app_name = 0x7f120034;

        public static int apply = 0x7f120036;

        public static int available_balance = 0x7f120037;

        public static int available_in_your_wallet = 0x7f120038;

        public static int available_to_withdraw = 0x7f120039;

        public static int balance = 0x7f12003a;

        public static int balance_after = 0x7f12003b;

        public static int balance_before = 0x7f12003c;

        public static int bank = 0x7f12003d;

        public static int bank_account = 0x7f12003e;

        public static int bank_details = 0x7f12003f;

        public static int bank_details_2 = 0x7f120040;

        public static int bank_edit_hint = 0x7f120041;

        public static int bank_err_acc = 0x7f120042;

        public static int bank_err_ifsc = 0x7f120043;

        public static int bank_err_mobile = 0x7f120044;

        public static int bank_err_name = 0x7f120045;

        public static int bank_err_upi = 0x7f120046;

        public static int bank_help_acc = 0x7f120047;

        public static int bank_help_ifsc = 0x7f120048;

        public static int bank_help_method = 0x7f120049;

        public static int bank_help_name = 0x7f12004a;

        public static int bank_hero_acc_empty = 0x7f12004b;

        public static int bank_hero_acc_mask = 0x7f12004c;

        public static int bank_hero_bank = 0x7f12004d;

        public static int bank_hero_bank_empty = 0x7f12004e;

        public static int bank_hero_holder = 0x7f12004f;

        public static int bank_hero_ifsc_empty = 0x7f120050;

        public static int bank_hero_name_empty = 0x7f120051;

        public static int bank_hero_upi_none = 0x7f120052;

        public static int bank_hero_verified = 0x7f120053;

        public static int bank_hist_tag = 0x7f120054;

        public static int bank_history_banner = 0x7f120055;

        public static int bank_ifsc_body = 0x7f120056;

        public static int bank_ifsc_hint = 0x7f120057;

        public static int bank_ifsc_title = 0x7f120058;

        public static int bank_name = 0x7f120059;

        public static int bank_no_mobile = 0x7f12005a;

        public static int bank_not_saved_title = 0x7f12005b;

        public static int bank_otp_confirm_title = 0x7f12005c;

        public static int bank_otp_enter = 0x7f12005d;

        public static int bank_otp_failed = 0x7f12005e;

        public static int bank_otp_purpose = 0x7f12005f;

        public static int bank_otp_resend_in = 0x7f120060;

        public static int bank_otp_resent = 0x7f120061;

        public static int bank_otp_sent_to = 0x7f120062;

        public static int bank_otp_title = 0x7f120063;

        public static int bank_pick_body = 0x7f120064;

        public static int bank_pick_title = 0x7f120065;

        public static int bank_saved_body = 0x7f120066;

        public static int bank_saved_title = 0x7f120067;

        public static int bank_upi_id_hint = 0x7f120068;

        public static int before = 0x7f120069;

        public static int bet = 0x7f12006a;

        public static int bet_add_money = 0x7f12006b;

        public static int bet_add_one = 0x7f12006c;

        public static int bet_count = 0x7f12006d;

        public static int bet_failed_title = 0x7f12006e;

        public static int bet_low_balance_body = 0x7f12006f;

        public static int bet_low_balance_title = 0x7f120070;

        public static int bet_market = 0x7f120071;

        public static int bet_none_body = 0x7f120072;

        public static int bet_partial_body = 0x7f120073;

        public static int bet_placed_body = 0x7f120074;

        public static int bet_play_more = 0x7f120075;

        public static int bet_total = 0x7f120076;

        public static int bet_type = 0x7f120077;

        public static int bet_unknown_body = 0x7f120078;

        public static int bet_view_history = 0x7f120079;

        public static int bets = 0x7f12007a;

        public static int better_luck_next_time = 0x7f12007b;

        public static int bid = 0x7f12007c;

        public static int bid_2 = 0x7f12007d;

        public static int bid_history = 0x7f12007e;

        public static int bonus = 0x7f12007f;

        public static int bonus_earned = 0x7f120080;

        public static int cancel = 0x7f12008e;

        public static int change_history = 0x7f12008f;

        public static int change_password = 0x7f120090;

        public static int charges_label = 0x7f120094;

        public static int charges_line = 0x7f120095;

        public static int chart = 0x7f120096;

        public static int chart_sub_jackpot = 0x7f120097;

        public static int chart_sub_jodi = 0x7f120098;

        public static int chart_sub_panel = 0x7f120099;

        public static int chart_sub_starline = 0x7f12009a;

        public static int chat_agent_online = 0x7f12009b;

        public static int chat_announcement = 0x7f12009c;

        public static int chat_attach = 0x7f12009d;

        public static int chat_back = 0x7f12009e;

        public static int chat_blocked_hint = 0x7f12009f;

        public static int chat_call = 0x7f1200a0;

        public static int chat_call_answer = 0x7f1200a1;

        public static int chat_call_connecting = 0x7f1200a2;

        public static int chat_call_connecting_short = 0x7f1200a3;

        public static int chat_call_earpiece = 0x7f1200a4;

        public static int chat_call_end = 0x7f1200a5;

        public static int chat_call_ended = 0x7f1200a6;

        public static int chat_call_failed = 0x7f1200a7;

        public static int chat_call_hold = 0x7f1200a8;

        public static int chat_call_in_progress = 0x7f1200a9;

        public static int chat_call_incoming = 0x7f1200aa;

        public static int chat_call_incoming_body = 0x7f1200ab;

        public static int chat_call_incoming_title = 0x7f1200ac;

        public static int chat_call_mic_needed = 0x7f1200ad;

        public static int chat_call_minimise = 0x7f1200ae;

        public static int chat_call_missed = 0x7f1200af;

        public static int chat_call_mute = 0x7f1200b0;

        public static int chat_call_no_agent = 0x7f1200b1;

        public static int chat_call_no_agent_text_only = 0x7f1200b2;

        public static int chat_call_no_agent_title = 0x7f1200b3;

        public static int chat_call_no_answer = 0x7f1200b4;

        public static int chat_call_pill = 0x7f1200b5;

        public static int chat_call_return = 0x7f1200b6;

        public static int chat_call_speaker = 0x7f1200b7;

        public static int chat_call_support = 0x7f1200b8;

        public static int chat_call_unavailable = 0x7f1200b9;

        public static int chat_call_unmute = 0x7f1200ba;

        public static int chat_call_with = 0x7f1200bb;

        public static int chat_calling = 0x7f1200bc;

        public static int chat_copied = 0x7f1200bd;

        public static int chat_copy = 0x7f1200be;

        public static int chat_emoji = 0x7f1200bf;

        public static int chat_escalated = 0x7f1200c0;

        public static int chat_from_agent = 0x7f1200c1;

        public static int chat_greeting_default = 0x7f1200c2;

        public static int chat_hint = 0x7f1200c3;

        public static int chat_hint_agent = 0x7f1200c4;

        public static int chat_link_no_browser = 0x7f1200c5;

        public static int chat_mic = 0x7f1200c6;

        public static int chat_not_sent = 0x7f1200c7;

        public static int chat_open_addmoney = 0x7f1200c8;

        public static int chat_open_bank = 0x7f1200c9;

        public static int chat_open_bidhistory = 0x7f1200ca;

        public static int chat_open_notice = 0x7f1200cb;

        public static int chat_open_rate = 0x7f1200cc;

        public static int chat_open_security = 0x7f1200cd;

        public static int chat_open_statement = 0x7f1200ce;

        public static int chat_open_update = 0x7f1200cf;

        public static int chat_open_winning = 0x7f1200d0;

        public static int chat_open_withdraw = 0x7f1200d1;

        public static int chat_photo = 0x7f1200d2;

        public static int chat_quick_help = 0x7f1200d3;

        public static int chat_quote_gone = 0x7f1200d4;

        public static int chat_quote_missing = 0x7f1200d5;

        public static int chat_quote_photo = 0x7f1200d6;

        public static int chat_quote_video = 0x7f1200d7;

        public static int chat_quote_voice = 0x7f1200d8;

        public static int chat_rate_bad = 0x7f1200d9;

        public static int chat_rate_good = 0x7f1200da;

        public static int chat_rate_prompt = 0x7f1200db;

        public static int chat_rate_thanks = 0x7f1200dc;

        public static int chat_reconnecting = 0x7f1200dd;

        public static int chat_reply = 0x7f1200de;

        public static int chat_reply_bot = 0x7f1200df;

        public static int chat_reply_broadcast = 0x7f1200e0;

        public static int chat_reply_cancel = 0x7f1200e1;

        public static int chat_reply_you = 0x7f1200e2;

        public static int chat_send_media = 0x7f1200e3;

        public static int chat_sending = 0x7f1200e4;

        public static int chat_talk_to_support = 0x7f1200e5;

        public static int chat_title = 0x7f1200e6;

        public static int chat_today = 0x7f1200e7;

        public static int chat_toolbar_title = 0x7f1200e8;

        public static int chat_typing = 0x7f1200e9;

        public static int chat_unreachable = 0x7f1200ea;

        public static int chat_upload_failed = 0x7f1200eb;

        public static int chat_uploading = 0x7f1200ec;

        public static int chat_video = 0x7f1200ed;

        public static int chat_voice_cancel = 0x7f1200ee;

        public static int chat_voice_composer_prompt = 0x7f1200ef;

        public static int chat_voice_instead = 0x7f1200f0;

        public static int chat_voice_listening = 0x7f1200f1;

        public static int chat_voice_max = 0x7f1200f2;

        public static int chat_voice_mic_denied = 0x7f1200f3;

        public static int chat_voice_mic_failed = 0x7f1200f4;

        public static int chat_voice_not_now = 0x7f1200f5;

        public static int chat_voice_note = 0x7f1200f6;

        public static int chat_voice_off = 0x7f1200f7;

        public static int chat_voice_prompt = 0x7f1200f8;

        public static int chat_voice_record = 0x7f1200f9;

        public static int chat_voice_recording = 0x7f1200fa;

        public static int chat_voice_send = 0x7f1200fb;

        public static int chat_voice_tap_record = 0x7f1200fc;

        public static int chat_voice_tap_stop = 0x7f1200fd;

        public static int chat_voice_type_instead = 0x7f1200fe;

        public static int chat_welcome_sub = 0x7f1200ff;

        public static int chat_welcome_title = 0x7f120100;

        public static int chat_yesterday = 0x7f120101;

        public static int checkin_already = 0x7f120102;

        public static int checkin_button = 0x7f120103;

        public static int checkin_button_done = 0x7f120104;

        public static int checkin_history = 0x7f120105;

        public static int checkin_history_empty = 0x7f120106;

        public static int checkin_next = 0x7f120107;

        public static int checkin_off = 0x7f120108;

        public static int checkin_profile_done = 0x7f120109;

        public static int checkin_profile_label = 0x7f12010a;

        public static int checkin_profile_todo = 0x7f12010b;

        public static int checkin_result_next = 0x7f12010c;

        public static int checkin_result_reward = 0x7f12010d;

        public static int checkin_result_streak = 0x7f12010e;

        public static int checkin_result_title = 0x7f12010f;

        public static int checkin_row_day = 0x7f120110;

        public static int checkin_see_all = 0x7f120111;

        public static int checkin_streak = 0x7f120112;

        public static int checkin_streak_start = 0x7f120113;

        public static int checkin_title = 0x7f120114;

        public static int checkin_total = 0x7f120115;

        public static int checkin_wait = 0x7f120116;

        public static int choose_payment_method = 0x7f120117;

        public static int clear = 0x7f120118;

        public static int close = 0x7f12011a;

        public static int close_time = 0x7f12011b;

        public static int closed_for_today_body = 0x7f12011c;

        public static int code_copied = 0x7f12011d;

        public static int com_google_firebase_crashlytics_mapping_file_id = 0x7f12011e;

        public static int com_google_firebase_crashlytics_version_control_info = 0x7f12011f;

        public static int confirm = 0x7f120132;

        public static int confirm_password = 0x7f120134;

        public static int confirm_withdrawal = 0x7f120135;

        public static int copy = 0x7f120136;

        public static int copy_code = 0x7f120137;

        public static int cp_done_body = 0x7f120138;

        public static int cp_done_title = 0x7f120139;

        public static int cp_failed_title = 0x7f12013a;

        public static int cp_login_now = 0x7f12013b;

        public static int cp_mismatch = 0x7f12013c;

        public static int cp_need_otp = 0x7f12013d;

        public static int cp_need_password = 0x7f12013e;

        public static int create_your_account = 0x7f12013f;

        public static int credited_fast = 0x7f120140;

        public static int current = 0x7f120141;

        public static int date_range = 0x7f120142;

        public static int dates = 0x7f120143;

        public static int default_notification_channel_id = 0x7f120145;

        public static int dev_gate_body = 0x7f120146;

        public static int dev_gate_device = 0x7f120147;

        public static int dev_gate_exit = 0x7f120148;

        public static int dev_gate_settings = 0x7f120149;

        public static int dev_gate_title = 0x7f12014a;

        public static int do_not_close_app_window_while_the_new_ve = 0x7f12014b;

        public static int done = 0x7f12014c;

        public static int email = 0x7f12014d;

        public static int enter_10_digit_mobile_no = 0x7f12014e;

        public static int enter_account_number = 0x7f12014f;

        public static int enter_amount = 0x7f120150;

        public static int enter_close_ank = 0x7f120151;

        public static int enter_name_as_per_bank = 0x7f120152;

        public static int enter_otp = 0x7f120153;

        public static int enter_the_code_sent_to_your_mobile = 0x7f120154;

        public static int enter_the_code_sent_to_your_registered_m = 0x7f120155;

        public static int enter_the_otp_then_set_a_new_password = 0x7f120156;

        public static int enter_your_mobile_number_to_get_an_otp = 0x7f120157;

        public static int err_bad_reply = 0x7f120158;

        public static int err_connection = 0x7f120159;

        public static int err_no_internet = 0x7f12015a;

        public static int err_qr_not_found = 0x7f12015b;

        public static int err_timeout = 0x7f12015c;

        public static int err_unexpected = 0x7f12015d;

        public static int even = 0x7f120160;

        public static int family_jodi = 0x7f120164;

        public static int filters = 0x7f120166;

        public static int firebase_database_url = 0x7f12016e;

        public static int first_deposit = 0x7f12016f;

        public static int forgot_password = 0x7f120170;

        public static int forgot_password_2 = 0x7f120171;

        public static int friend = 0x7f120172;

        public static int friends_joined = 0x7f120173;

        public static int from = 0x7f120174;

        public static int full_name = 0x7f120175;

        public static int game = 0x7f120176;

        public static int game_closed = 0x7f120177;

        public static int game_holiday = 0x7f120178;

        public static int game_id = 0x7f120179;

        public static int game_rates = 0x7f12017a;

        public static int game_results = 0x7f12017b;

        public static int game_running = 0x7f12017c;

        public static int game_type = 0x7f12017d;

        public static int game_winning_rates = 0x7f12017e;

        public static int games = 0x7f12017f;

        public static int gcm_defaultSenderId = 0x7f120180;

        public static int get_otp = 0x7f120184;

        public static int google_api_key = 0x7f120185;

        public static int google_app_id = 0x7f120186;

        public static int google_crash_reporting_api_key = 0x7f120187;

        public static int google_storage_bucket = 0x7f120188;

        public static int got_it = 0x7f120189;

        public static int gpay_number = 0x7f12018a;

        public static int gs_head_both = 0x7f12018b;

        public static int gs_head_close_only = 0x7f12018c;

        public static int gs_head_holiday = 0x7f12018d;

        public static int gs_head_shut = 0x7f12018e;

        public static int gs_head_slot_over = 0x7f12018f;

        public static int gs_head_slot_running = 0x7f120190;

        public static int gs_head_weekly_off = 0x7f120191;

        public static int gs_holiday = 0x7f120192;

        public static int gs_note_both = 0x7f120193;

        public static int gs_note_close_only = 0x7f120194;

        public static int gs_note_holiday = 0x7f120195;

        public static int gs_note_shut = 0x7f120196;

        public static int gs_note_slot_over = 0x7f120197;

        public static int gs_note_slot_running = 0x7f120198;

        public static int gs_note_weekly_off = 0x7f120199;

        public static int gs_over = 0x7f12019a;

        public static int gs_play = 0x7f12019b;

        public static int gs_running = 0x7f12019c;

        public static int gs_slot_time = 0x7f12019d;

        public static int gs_view_chart = 0x7f12019e;

        public static int hello_blank_fragment = 0x7f12019f;

        public static int home = 0x7f1201a1;

        public static int how_to_play = 0x7f1201a2;

        public static int i_accept_the_terms_and_conditions = 0x7f1201a3;

        public static int idea_count = 0x7f1201a5;

        public static int idea_err_body = 0x7f1201a6;

        public static int idea_err_body_min = 0x7f1201a7;

        public static int idea_err_subject = 0x7f1201a8;

        public static int idea_err_subject_min = 0x7f1201a9;

        public static int idea_failed_title = 0x7f1201aa;

        public static int idea_footnote = 0x7f1201ab;

        public static int idea_hero_body = 0x7f1201ac;

        public static int idea_hero_title = 0x7f1201ad;

        public static int idea_hint_description = 0x7f1201ae;

        public static int idea_hint_subject = 0x7f1201af;

        public static int idea_label_description = 0x7f1201b0;

        public static int idea_label_subject = 0x7f1201b1;

        public static int idea_offline = 0x7f1201b2;

        public static int idea_sent_body = 0x7f1201b3;

        public static int idea_sent_title = 0x7f1201b4;

        public static int idea_submit = 0x7f1201b5;

        public static int idea_toolbar_sub = 0x7f1201b6;

        public static int idea_toolbar_title = 0x7f1201b7;

        public static int ifsc_code = 0x7f1201b8;

        public static int install_new_verison = 0x7f1201b9;

        public static int instant = 0x7f1201ba;

        public static int jackpot = 0x7f1201bc;

        public static int jackpot_rates = 0x7f1201bd;

        public static int language = 0x7f1201be;

        public static int language_hint = 0x7f1201bf;

        public static int last_30_days = 0x7f1201c0;

        public static int last_7_days = 0x7f1201c1;

        public static int last_90_days = 0x7f1201c2;

        public static int latest_updates_announcements = 0x7f1201c3;

        public static int left = 0x7f1201c4;

        public static int load_more = 0x7f1201c5;

        public static int loading = 0x7f1201c6;

        public static int log_in = 0x7f1201c7;

        public static int log_in_with_fingerprint = 0x7f1201c8;

        public static int log_out = 0x7f1201c9;

        public static int login = 0x7f1201ca;

        public static int login_to_continue = 0x7f1201cb;

        public static int main_games = 0x7f1201dc;

        public static int main_games_starline_and_jackpot_results = 0x7f1201dd;

        public static int mc_jodi = 0x7f1201f4;

        public static int mc_load_failed = 0x7f1201f5;

        public static int mc_no_match = 0x7f1201f6;

        public static int mc_none = 0x7f1201f7;

        public static int mc_panel = 0x7f1201f8;

        public static int mc_search_hint = 0x7f1201f9;

        public static int member_id = 0x7f1201fa;

        public static int menu_gallery = 0x7f1201fb;

        public static int menu_home = 0x7f1201fc;

        public static int menu_slideshow = 0x7f1201fd;

        public static int middle = 0x7f1201fe;

        public static int mobile = 0x7f1201ff;

        public static int mobile_2 = 0x7f120200;

        public static int money_added = 0x7f120201;

        public static int money_added_winnings_credited_withdraw_r = 0x7f120202;

        public static int money_in = 0x7f120203;

        public static int mpin_change = 0x7f120204;

        public static int mpin_changed_body = 0x7f120205;

        public static int mpin_changed_title = 0x7f120206;

        public static int mpin_confirm_hint = 0x7f120207;

        public static int mpin_confirm_sub = 0x7f120208;

        public static int mpin_confirm_title = 0x7f120209;

        public static int mpin_digits = 0x7f12020a;

        public static int mpin_enter_sub = 0x7f12020b;

        public static int mpin_enter_title = 0x7f12020c;

        public static int mpin_forgot = 0x7f12020d;

        public static int mpin_forgot_bad_otp = 0x7f12020e;

        public static int mpin_forgot_no_account = 0x7f12020f;

        public static int mpin_forgot_otp_body = 0x7f120210;

        public static int mpin_forgot_otp_hint = 0x7f120211;

        public static int mpin_forgot_otp_title = 0x7f120212;

        public static int mpin_forgot_send_failed = 0x7f120213;

        public static int mpin_hint = 0x7f120214;

        public static int mpin_login = 0x7f120215;

        public static int mpin_mismatch = 0x7f120216;

        public static int mpin_mismatch_restart = 0x7f120217;

        public static int mpin_off = 0x7f120218;

        public static int mpin_off_body = 0x7f120219;

        public static int mpin_off_title = 0x7f12021a;

        public static int mpin_on_body = 0x7f12021b;

        public static int mpin_on_title = 0x7f12021c;

        public static int mpin_saved = 0x7f12021d;

        public static int mpin_set_sub = 0x7f12021e;

        public static int mpin_set_title = 0x7f12021f;

        public static int mpin_settings_hint = 0x7f120220;

        public static int mpin_turn_on_first = 0x7f120221;

        public static int mpin_wrong = 0x7f120222;

        public static int my_account = 0x7f120261;

        public static int my_winning = 0x7f120262;

        public static int n_nandar_bahar = 0x7f120263;

        public static int name = 0x7f120264;

        public static int nav_group_money = 0x7f120265;

        public static int nav_group_more = 0x7f120266;

        public static int nav_header_desc = 0x7f120267;

        public static int nav_header_subtitle = 0x7f120268;

        public static int nav_header_title = 0x7f120269;

        public static int nav_idea = 0x7f12026a;

        public static int nav_market_charts = 0x7f12026b;

        public static int nav_passbook = 0x7f12026c;

        public static int nav_referral = 0x7f12026d;

        public static int navigation_drawer_close = 0x7f12026e;

        public static int navigation_drawer_open = 0x7f12026f;

        public static int net = 0x7f120270;

        public static int new_notice = 0x7f120271;

        public static int new_password = 0x7f120272;

        public static int no_bids_found = 0x7f120273;

        public static int no_change = 0x7f120274;

        public static int no_changes_recorded_yet = 0x7f120275;

        public static int no_friends_yet = 0x7f120276;

        public static int no_notices_found = 0x7f120277;

        public static int no_payment_method_is_available_right_now = 0x7f120278;

        public static int no_results_recorded_yet = 0x7f120279;

        public static int no_transactions_found = 0x7f12027a;

        public static int no_winnings_found = 0x7f12027b;

        public static int not_completed = 0x7f12027c;

        public static int not_in_region = 0x7f12027d;

        public static int note = 0x7f12027e;

        public static int nothing_in_range = 0x7f12027f;

        public static int notice_board = 0x7f120280;

        public static int notices_offers = 0x7f120281;

        public static int notif_dash = 0x7f120282;

        public static int notif_good_luck = 0x7f120283;

        public static int notif_hidden = 0x7f120284;

        public static int notif_open_wallet = 0x7f120285;

        public static int notif_play_now = 0x7f120286;

        public static int notif_result_declared = 0x7f120287;

        public static int notif_results_group = 0x7f120288;

        public static int notif_spark = 0x7f120289;

        public static int notif_view_chart = 0x7f12028a;

        public static int notification_settings = 0x7f12028b;

        public static int notifications_are_allowed_on_this_phone = 0x7f12028c;

        public static int notify_error_generic = 0x7f12028d;

        public static int notify_error_title = 0x7f12028e;

        public static int notify_me_about = 0x7f12028f;

        public static int number_00_99 = 0x7f120290;

        public static int odd = 0x7f120291;

        public static int oe_prompt = 0x7f120292;

        public static int offers_for_you = 0x7f120293;

        public static int open = 0x7f120294;

        public static int open_phone_notification_settings = 0x7f120295;

        public static int open_time = 0x7f120296;

        public static int opening_closing = 0x7f120297;

        public static int otp_back_to_login = 0x7f120298;

        public static int otp_change_number = 0x7f120299;

        public static int otp_declined_body = 0x7f12029a;

        public static int otp_not_sent_title = 0x7f12029b;

        public static int otp_try_again = 0x7f12029c;

        public static int paid_to_your_saved_bank_upi = 0x7f12029d;

        public static int panel_chart = 0x7f12029e;

        public static int passbook = 0x7f12029f;

        public static int password = 0x7f1202a0;

        public static int pay_added_amount = 0x7f1202a6;

        public static int pay_added_body = 0x7f1202a7;

        public static int pay_added_title = 0x7f1202a8;

        public static int pay_checking_body = 0x7f1202a9;

        public static int pay_checking_title = 0x7f1202aa;

        public static int pay_failed_body = 0x7f1202ab;

        public static int pay_failed_title = 0x7f1202ac;

        public static int pay_new_balance = 0x7f1202ad;

        public static int pay_processing_body = 0x7f1202ae;

        public static int pay_processing_title = 0x7f1202af;

        public static int pay_unconfirmed_body = 0x7f1202b0;

        public static int pay_unconfirmed_title = 0x7f1202b1;

        public static int paytm_number = 0x7f1202b2;

        public static int pb_not_added = 0x7f1202b3;

        public static int pb_not_yet = 0x7f1202b4;

        public static int phonepe_number = 0x7f1202b5;

        public static int place_your_bids = 0x7f1202b6;

        public static int play = 0x7f1202b7;

        public static int played_game_s_can_t_be_cancelled = 0x7f1202b8;

        public static int please_review_the_details_before_confirm = 0x7f1202b9;

        public static int please_wait_dots = 0x7f1202ba;

        public static int pm_adding_to_wallet = 0x7f1202bb;

        public static int pm_cash = 0x7f1202bc;

        public static int pm_group_header = 0x7f1202bd;

        public static int pm_instant_upi = 0x7f1202be;

        public static int pm_sub_api = 0x7f1202bf;

        public static int pm_sub_cash = 0x7f1202c0;

        public static int pm_sub_direct = 0x7f1202c1;

        public static int pm_sub_gateway = 0x7f1202c2;

        public static int points = 0x7f1202c3;

        public static int points_2 = 0x7f1202c4;

        public static int points_3 = 0x7f1202c5;

        public static int profile = 0x7f1202c6;

        public static int profile_security = 0x7f1202c7;

        public static int project_id = 0x7f1202c8;

        public static int qr_allow_storage = 0x7f1202c9;

        public static int qr_copy_upi = 0x7f1202ca;

        public static int qr_download = 0x7f1202cb;

        public static int qr_load_failed = 0x7f1202cc;

        public static int qr_save_failed = 0x7f1202cd;

        public static int qr_saved = 0x7f1202ce;

        public static int qr_share = 0x7f1202cf;

        public static int qr_share_title = 0x7f1202d0;

        public static int qr_upi_copied = 0x7f1202d1;

        public static int qr_upi_line = 0x7f1202d2;

        public static int rate_chart = 0x7f1202d3;

        public static int red_jodi = 0x7f1202d4;

        public static int ref_head_off = 0x7f1202d5;

        public static int ref_head_on = 0x7f1202d6;

        public static int ref_how_it_works = 0x7f1202d7;

        public static int ref_pending = 0x7f1202d8;

        public static int ref_share_app_text = 0x7f1202d9;

        public static int ref_share_head = 0x7f1202da;

        public static int ref_share_sub = 0x7f1202db;

        public static int ref_step_1 = 0x7f1202dc;

        public static int ref_step_2 = 0x7f1202dd;

        public static int ref_step_3 = 0x7f1202de;

        public static int ref_sub_on = 0x7f1202df;

        public static int refer_earn = 0x7f1202e0;

        public static int referral_code_hint = 0x7f1202e1;

        public static int referral_friend_gets = 0x7f1202e2;

        public static int referral_how = 0x7f1202e3;

        public static int referral_off = 0x7f1202e4;

        public static int reg_closed_msg = 0x7f1202e5;

        public static int reg_closed_title = 0x7f1202e6;

        public static int reg_mobile_invalid = 0x7f1202e7;

        public static int reg_pending_msg = 0x7f1202e8;

        public static int reg_pending_ok = 0x7f1202e9;

        public static int reg_pending_title = 0x7f1202ea;

        public static int reg_terms_required = 0x7f1202eb;

        public static int register = 0x7f1202ec;

        public static int registered_not_deposited = 0x7f1202ed;

        public static int registration = 0x7f1202ee;

        public static int remaining_balance = 0x7f1202ef;

        public static int resend_code = 0x7f1202f0;

        public static int reset_password = 0x7f1202f1;

        public static int restricted_for_account = 0x7f1202f2;

        public static int retry = 0x7f1202f3;

        public static int review_your_bids_before_saving = 0x7f1202f4;

        public static int right = 0x7f1202f5;

        public static int rj_cut = 0x7f1202f6;

        public static int rj_prompt = 0x7f1202f7;

        public static int rj_red = 0x7f1202f8;

        public static int s_100_secure_instant_upi_payments = 0x7f1202f9;

        public static int s_24_7_adding = 0x7f1202fa;

        public static int save = 0x7f1202fb;

        public static int search_bid_game_date = 0x7f1202fc;

        public static int search_game_number_date = 0x7f1202fd;

        public static int search_txn_type_date = 0x7f1202ff;

        public static int sec_fingerprint_hint = 0x7f120303;

        public static int sec_footnote = 0x7f120304;

        public static int sec_group_password = 0x7f120305;

        public static int sec_group_signin = 0x7f120306;

        public static int sec_no_biometric = 0x7f120307;

        public static int sec_no_mobile = 0x7f120308;

        public static int sec_password_hint = 0x7f120309;

        public static int sec_row_label = 0x7f12030a;

        public static int secure = 0x7f12030b;

        public static int security = 0x7f12030c;

        public static int select_a_game_type = 0x7f12030d;

        public static int select_a_jodi_game_type = 0x7f12030e;

        public static int select_game_type = 0x7f12030f;

        public static int send_withdrawal_request = 0x7f120310;

        public static int sg_jackpot = 0x7f120311;

        public static int sg_starline = 0x7f120312;

        public static int sgp_invalid_title = 0x7f120313;

        public static int sgp_low_balance_body = 0x7f120314;

        public static int sgp_low_balance_title = 0x7f120315;

        public static int share = 0x7f120316;

        public static int share_on_whatsapp = 0x7f120317;

        public static int slogan = 0x7f12031a;

        public static int sort_by = 0x7f12031b;

        public static int sound = 0x7f12031c;

        public static int splash_offline = 0x7f12031d;

        public static int starline = 0x7f12031e;

        public static int starline_rates = 0x7f12031f;

        public static int submit = 0x7f120321;

        public static int tap_a_number_adds_all_its_single_panas = 0x7f120322;

        public static int title_activity_drawer_home = 0x7f120323;

        public static int title_add_points = 0x7f120324;

        public static int title_history = 0x7f120325;

        public static int title_how_to_play = 0x7f120326;

        public static int title_winners = 0x7f120327;

        public static int title_withdraw_points = 0x7f120328;

        public static int to = 0x7f120329;

        public static int todo = 0x7f12032a;

        public static int total_amount = 0x7f12032b;

        public static int total_balance = 0x7f12032c;

        public static int total_balance_2 = 0x7f12032d;

        public static int total_games = 0x7f12032e;

        public static int type = 0x7f12032f;

        public static int type_2 = 0x7f120330;

        public static int under_maintenance = 0x7f120331;

        public static int upd_allow = 0x7f120332;

        public static int upd_browser = 0x7f120333;

        public static int upd_channel = 0x7f120334;

        public static int upd_confirm = 0x7f120335;

        public static int upd_default_notes = 0x7f120336;

        public static int upd_done_body = 0x7f120337;

        public static int upd_done_title = 0x7f120338;

        public static int upd_downloading = 0x7f120339;

        public static int upd_downloading_nosize = 0x7f12033a;

        public static int upd_exit = 0x7f12033b;

        public static int upd_failed = 0x7f12033c;

        public static int upd_install = 0x7f12033d;

        public static int upd_install_manual = 0x7f12033e;

        public static int upd_installing = 0x7f12033f;

        public static int upd_later = 0x7f120340;

        public static int upd_latest = 0x7f120341;

        public static int upd_perm_body = 0x7f120342;

        public static int upd_perm_title = 0x7f120343;

        public static int upd_retry = 0x7f120344;

        public static int upd_title = 0x7f120345;

        public static int upd_update_now = 0x7f120346;

        public static int upd_verifying = 0x7f120347;

        public static int upd_version = 0x7f120348;

        public static int upd_version_size = 0x7f120349;

        public static int upd_whats_new = 0x7f12034a;

        public static int updating_app = 0x7f12034b;

        public static int upi_method = 0x7f12034c;

        public static int upi_protected = 0x7f12034d;

        public static int use_fingerprint = 0x7f12034e;

        public static int use_mpin = 0x7f12034f;

        public static int use_password = 0x7f120350;

        public static int verify = 0x7f120351;

        public static int verify_otp = 0x7f120352;

        public static int verify_save = 0x7f120353;

        public static int vibration = 0x7f120354;

        public static int view_all = 0x7f120355;

        public static int waiting_deposit = 0x7f120356;

        public static int wallet = 0x7f120357;

        public static int wallet_balance = 0x7f120358;

        public static int wallet_now = 0x7f120359;

        public static int wallet_withdrawals = 0x7f12035a;

        public static int wd_balance_check_failed = 0x7f12035b;

        public static int wd_closed_title = 0x7f12035c;

        public static int wd_notice_default = 0x7f12035d;

        public static int wd_notice_title = 0x7f12035e;

        public static int wd_placed_amount = 0x7f12035f;

        public static int wd_placed_body = 0x7f120360;

        public static int wd_placed_title = 0x7f120361;

        public static int wd_placed_to = 0x7f120362;

        public static int wd_pop_after = 0x7f120363;

        public static int wd_pop_balance_now = 0x7f120364;

        public static int wd_pop_note = 0x7f120365;

        public static int wd_pop_to = 0x7f120366;

        public static int wd_refused_title = 0x7f120367;

        public static int wd_unknown_body = 0x7f120368;

        public static int wd_unknown_title = 0x7f120369;

        public static int wd_view_requests = 0x7f12036a;

        public static int welcome_back = 0x7f12036b;

        public static int win_reverted_badge = 0x7f12036c;

        public static int winning_no = 0x7f12036d;

        public static int wins = 0x7f12036e;

        public static int withdraw = 0x7f12036f;

        public static int withdraw_money = 0x7f120370;

        public static int withdrawal_amount = 0x7f120371;

        public static int withdrawal_amount_2 = 0x7f120372;

        public static int withdrawal_upi_method = 0x7f120373;

        public static int withdrawals = 0x7f120374;

        public static int withdrawing_to = 0x7f120375;

        public static int withdrawn = 0x7f120376;

        public static int won = 0x7f120377;

        public static int your_account_is_secure = 0x7f120378;

        public static int your_code = 0x7f120379;

        public static int your_details_are_used_only_for_withdrawa = 0x7f12037a;

        public static int your_friends = 0x7f12037b;
    }

    public static final class style {
        private style() {}

        public static int Base_Theme_SGOnline = 0x7f130078;

        public static int McTab = 0x7f130137;

        public static int MpinKey = 0x7f130138;

        public static int PaySheetAnim = 0x7f130139;

        public static int PbChip = 0x7f13013a;

        public static int SGDatePicker = 0x7f13015a;

        public static int SGDatePicker_Button = 0x7f13015b;

        public static int Theme_SGOnline = 0x7f13027b;

        public static int Theme_SGOnline_AppBarOverlay = 0x7f13027c;

        public static int Theme_SGOnline_NoActionBar = 0x7f13027d;

        public static int Theme_SGOnline_PopupOverlay = 0x7f13027e;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 0x7f150000;

        public static int data_extraction_rules = 0x7f150001;

        public static int network_security_config = 0x7f150002;

        public static int provider_paths = 0x7f150003;

        public static int remote_config_defaults = 0x7f150004;
    }
}
