package com.alrolor.prc2;

public final class R {
  private R() {}

  public static final class color {
    public static int black=0x7f040020;
    public static int purple_200=0x7f04004c;
    public static int purple_500=0x7f04004d;
    public static int purple_700=0x7f04004e;
    public static int teal_200=0x7f04005b;
    public static int teal_700=0x7f04005c;
    public static int white=0x7f040061;

    private color() {}
  }

  public static final class drawable {
    public static int admin_back_btn=0x7f060057;
    public static int caption_battery=0x7f060060;
    public static int caption_charging=0x7f060061;
    public static int caption_count=0x7f060062;
    public static int caption_logo=0x7f060063;
    public static int caption_navi_back_btn=0x7f060064;
    public static int caption_rest=0x7f060065;
    public static int emergency_bg=0x7f060066;
    public static int emergency_text=0x7f060067;
    public static int ic_launcher_background=0x7f06006e;
    public static int ic_launcher_foreground=0x7f06006f;
    public static int ic_netris_chk=0x7f0600a0;
    public static int phone_keypad_back_btn=0x7f06007d;
    public static int phone_keypad_clear_btn=0x7f06007e;
    public static int phone_keypad_enter_btn=0x7f06007f;
    public static int phone_keypad_number_bg=0x7f060080;
    public static int phone_keypad_number_btn=0x7f060081;
    public static int phone_keypad_number_cursor_bg=0x7f060082;
    public static int popup_accept_bg=0x7f060083;
    public static int popup_accept_ok_btn=0x7f060084;
    public static int popup_phone_no_btn=0x7f060085;
    public static int popup_phone_yes_btn=0x7f060086;
    public static int prc_icon=0x7f060087;
    public static int scene_accept_show_ok_icon=0x7f060088;
    public static int scene_charge_show_fail_bg=0x7f060089;
    public static int scene_common_notice_bg=0x7f06008a;
    public static int scene_common_ok_btn=0x7f06008b;
    public static int scene_common_qr_btn=0x7f06008c;
    public static int scene_dental_about_0=0x7f06008d;
    public static int scene_dental_about_button_1=0x7f0600a1;
    public static int scene_dental_about_button_2=0x7f0600a2;
    public static int scene_guide_call_icon=0x7f06008e;
    public static int scene_guide_no_confirm_cancel_btn=0x7f06008f;
    public static int scene_guide_no_confirm_start_btn=0x7f060090;
    public static int scene_guide_no_confirm_warning_text=0x7f060091;
    public static int scene_home_about_button_1=0x7f060092;
    public static int scene_home_about_button_2=0x7f060093;
    public static int scene_init_show_fail_bg=0x7f060094;
    public static int scene_init_start_bg=0x7f060095;
    public static int scene_phone_input_list_bar=0x7f060096;
    public static int scene_phone_input_list_bg=0x7f060097;
    public static int scene_phone_input_list_empty_bg=0x7f060098;
    public static int scene_phone_input_list_no_item_btn=0x7f060099;
    public static int scene_phone_input_list_ok_btn=0x7f06009a;
    public static int scene_phone_input_list_radio=0x7f06009f;
    public static int scene_qr_input_bg=0x7f06009b;
    public static int scene_qr_input_frame=0x7f06009c;
    public static int scene_rest=0x7f06009d;
    public static int scene_rest_charging=0x7f06009e;

    private drawable() {}
  }

  public static final class font {
    public static int minsans_black=0x7f070000;
    public static int minsans_bold=0x7f070001;
    public static int minsans_extrabold=0x7f070002;
    public static int minsans_extralight=0x7f070003;
    public static int minsans_light=0x7f070004;
    public static int minsans_medium=0x7f070005;
    public static int minsans_regular=0x7f070006;
    public static int minsans_semibold=0x7f070007;
    public static int minsans_thin=0x7f070008;

    private font() {}
  }

  public static final class mipmap {
    public static int ic_launcher=0x7f0c0000;
    public static int ic_launcher_background=0x7f0c0001;
    public static int ic_launcher_foreground=0x7f0c0002;
    public static int ic_launcher_round=0x7f0c0003;

    private mipmap() {}
  }

  public static final class raw {
    public static int move_mp4=0x7f0d0000;

    private raw() {}
  }

  public static final class string {
    public static int app_name=0x7f0e001c;

    private string() {}
  }

  public static final class style {
    public static int Theme_Prc2=0x7f0f0111;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules=0x7f110000;
    public static int data_extraction_rules=0x7f110001;
    public static int file_provider_files=0x7f110002;

    private xml() {}
  }
}
