package com.zenmevia.thagyanahlann;

public final class R {
  private R() {}

  public static final class string {

    private string() {}

    public static final int action_settings = 0x7f10001b;

    public static final int app_name = 0x7f10001d;

    public static final int currenttime = 0x7f100038;

    public static final int fulltime = 0x7f10003d;

    public static final int interstitial_ad_sample = 0x7f100040;

    public static final int interstitial_ad_unit_id = 0x7f100041;

    public static final int list = 0x7f100043;

    public static final int more_song = 0x7f100071;

    public static final int music_player = 0x7f100096;

    public static final int next_level = 0x7f100097;

    public static final int nextsong = 0x7f100098;

    public static final int playsong = 0x7f1000a5;

    public static final int prevsong = 0x7f1000a6;

    public static final int song_request = 0x7f1000af;

    public static final int splashHeading = 0x7f1000b0;

    public static final int start_level = 0x7f1000b1;

    public static final int ulaygyi = 0x7f1000b3;
  }

  public static final class style {

    private style() {}

    public static final int Button_White = 0x7f110111;

    public static final int Theme_Thingyanahlann = 0x7f11023f;
  }

  public static final class color {

    private color() {}

    public static final int black = 0x7f050021;

    public static final int blue = 0x7f050022;

    public static final int ic_launcher_background = 0x7f05006f;

    public static final int purple_200 = 0x7f05024c;

    public static final int purple_500 = 0x7f05024d;

    public static final int purple_700 = 0x7f05024e;

    public static final int teal_200 = 0x7f05025c;

    public static final int teal_700 = 0x7f05025d;

    public static final int white = 0x7f050263;
  }

  public static final class dimen {
    private dimen() {}

    public static final int activity_horizontal_margin = 0x7f060052;

    public static final int activity_vertical_margin = 0x7f060053;
  }

  public static final class drawable {
    private drawable() {}

    public static final int abimg = 0x7f070056;
    public static final int circle = 0x7f070063;
    public static final int download = 0x7f07007c;
    public static final int ic_baseline_cloud_download_24 = 0x7f07007f;
    public static final int ic_launcher_foreground = 0x7f070082;

    public static final int loading = 0x7f07008a;
    public static final int p10 = 0x7f0700b4;
    public static final int play = 0x7f0700b5;

    public static final int rectangle = 0x7f0700b6;
    public static final int thingyan = 0x7f0700b9;
  }

  public static final class id {
    private id() {}

    public static final int adView = 0x7f080043;

    public static final int btnDownload = 0x7f080060;

    public static final int btnPlay = 0x7f080061;
    public static final int currentTime = 0x7f080080;
    public static final int fullTime = 0x7f0800b5;

    public static final int layout = 0x7f0800d6;

    public static final int listview_background_shape = 0x7f0800df;
    public static final int lv = 0x7f0800e0;
    public static final int mainImageView1 = 0x7f0800e1;
    public static final int mainRelativeLayout = 0x7f0800e2;
    public static final int mainTextView1 = 0x7f0800e3;
    public static final int moresong = 0x7f080101;
    public static final int next = 0x7f080123;
    public static final int onlineLayout = 0x7f08012c;
    public static final int play = 0x7f08013b;
    public static final int prev = 0x7f08013e;

    public static final int request = 0x7f080144;

    public static final int sb1 = 0x7f08014f;
    public static final int select = 0x7f080161;
    public static final int songRequest = 0x7f080170;

    public static final int splashImageView1 = 0x7f080173;

    public static final int splashImageView2 = 0x7f080174;

    public static final int tv1 = 0x7f0801ba;
    public static final int visualizer = 0x7f0801c6;
  }

  public static final class layout {
    private layout() {}

    public static final int activity_main = 0x7f0b001c;
    public static final int custom_list = 0x7f0b0020;

    public static final int listitem = 0x7f0b0030;
    public static final int online_main = 0x7f0b0065;
    public static final int splash = 0x7f0b0069;
  }

  public static final class menu {
    private menu() {}

    public static final int menu_main = 0x7f0c0002;
  }

  public static final class mipmap {
    private mipmap() {}

    public static final int ic_launcher = 0x7f0d0000;
    public static final int ic_launcher_foreground = 0x7f0d0001;
    public static final int ic_launcher_round = 0x7f0d0002;
  }

    public static final class raw {
    private raw() {}
    public static final int p1 = 0x7f0f0000;
    public static final int p10 = 0x7f0f0001;
    public static final int p2 = 0x7f0f0002;
    public static final int p3 = 0x7f0f0003;
    public static final int p4 = 0x7f0f0004;
    public static final int p5 = 0x7f0f0005;
    public static final int p6 = 0x7f0f0006;
    public static final int p7 = 0x7f0f0007;
    public static final int p8 = 0x7f0f0008;
    public static final int p9 = 0x7f0f0009;
  }
}
