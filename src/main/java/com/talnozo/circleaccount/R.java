package com.talnozo.circleaccount;

/**
 * Resource identifiers.
 */
public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}
    public static int ic_launcher_background = 0x7f040008;
    public static int ic_launcher_foreground = 0x7f040009;
    public static int ic_logo = 0x7f04000a;
  }

  public static final class mipmap {
    private mipmap() {}
    public static int ic_launcher = 0x7f080000;
    public static int ic_launcher_round = 0x7f080001;
  }

  public static final class string {
    private string() {}
    public static int app_name = 0x7f090002;
    public static int jpush_appkey_value = 0x7f090015;
    public static int jpush_channel_value = 0x7f090016;
  }

  public static final class xml {
    private xml() {}
    public static int backup_rules = 0x7f0c0000;
    public static int data_extraction_rules = 0x7f0c0001;
    public static int network_security_config = 0x7f0c0002;
  }

  public static final class color {
    private color() {}
    public static int bg_primary = 0x7f02000e;
    public static int bg_secondary = 0x7f02000f;
    public static int bg_tertiary = 0x7f020010;
    public static int bg_card = 0x7f02000d;
    public static int border = 0x7f020012;
    public static int text_primary = 0x7f020021;
    public static int text_secondary = 0x7f020022;
    public static int text_tertiary = 0x7f020023;
    public static int text_muted = 0x7f020020;
    public static int accent_green = 0x7f020004;
    public static int accent_green_deep = 0x7f020005;
    public static int accent_pink = 0x7f020007;
    public static int accent_purple = 0x7f020008;
    public static int accent_blue = 0x7f020002;
    public static int accent_red = 0x7f020009;
    public static int accent_orange = 0x7f020006;
    public static int accent_amber = 0x7f020000;
    public static int accent_amber_text = 0x7f020001;
    public static int accent_rose = 0x7f02000a;
    public static int primary = 0x7f020018;
    public static int primary_deep = 0x7f02001c;
    public static int primary_deepest = 0x7f02001d;
    public static int primary_bg = 0x7f020019;
    public static int primary_dark = 0x7f02001a;
    public static int primary_darker = 0x7f02001b;
    public static int black = 0x7f020011;
    public static int divider = 0x7f020015;
    public static int text_dark = 0x7f02001f;
    public static int accent_emerald = 0x7f020003;
    public static int primary_tint = 0x7f02001e;
    public static int white = 0x7f020026;
  }

  public static final class style {
    private style() {}
    public static int Theme_Circleaccount = 0x7f0a000b;
  }
}
