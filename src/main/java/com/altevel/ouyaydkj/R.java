package com.altevel.ouyaydkj;

/**
 * Wrapper class for the application resources.
 */
public final class R {
  
  /**
   * Wrapper class that contains the boolean resources.
   * 
   */
  public static final class bool {
    public static final int ga_autoActivityTracking = 0x7f060000;
    
    public static final int ga_reportUncaughtExceptions = 0x7f060001;
    
    public static final int ga_debug = 0x7f060002;
  }
  
  
  /**
   * Wrapper class that contains the resources from the <code>strings.xml</code>.
   * 
   */
  public static final class string {
    public static final int ga_trackingId = 0x7f050000;
    
    public static final int ga_sampleFrequency = 0x7f050001;

	public static final int swf_launcher_name = 0x7f050003;

    public static final int app_name = 0x7f050002;

    public static final int episode_id = 0x7f050004;

    public static final int purchase_manager = 0x7f050005;

    public static final int pause_screen_name = 0x7f050016;

    public static final int flash_error_email = 0x7f050015;

    public static final int flash_error_button_quit = 0x7f050014;

    public static final int flash_error_button_email = 0x7f050013;

    public static final int flash_error_message = 0x7f050012;

    public static final int flash_error_title = 0x7f050011;

    public static final int internet_connection_error_button_back_to_login = 0x7f050010;

    public static final int internet_connection_error_button_wifi_settings = 0x7f05000f;

    public static final int internet_connection_error_button_cancel = 0x7f05000e;

    public static final int internet_connection_error_button_ok = 0x7f05000d;

    public static final int internet_connection_error_message = 0x7f05000c;

    public static final int internet_connection_error_title = 0x7f05000b;

    public static final int controller_connection_error_button_ok = 0x7f05000a;

    public static final int controller_connection_error_message = 0x7f050009;

    public static final int controller_connection_error_title = 0x7f050008;

    public static final int EmailSignupUrl = 0x7f050007;

    public static final int ServerConfig = 0x7f050006;
  }
  

  public static final class integer {
    public static final int AssetsExtraSpace = 0x7f070000;
  }
  
  /**
   * Wrapper class that contains the resources from the <code>main.xml</code>.
   * 
   */
  public static final class layout {
    public static final int main = 0x7f030000;
  }


  public static final class drawable {
	public static final int facebook_button_image = 0x7f020000;
	public static final int guestmode_button_image = 0x7f020001;
	public static final int ic_launcher = 0x7f020002;
	public static final int kp_activity_indicator = 0x7f020003;
	public static final int kp_notification_bg = 0x7f020004;
	public static final int loading = 0x7f020005;
	public static final int login_arrow_left = 0x7f020006;
	public static final int login_arrow_right = 0x7f020007;
	public static final int login_bgnew = 0x7f020008;
	public static final int login_fb_bttn = 0x7f020009;
	public static final int login_fb_bttn_pressed = 0x7f02000a;
	public static final int login_guest_bttn = 0x7f02000b;
	public static final int login_guest_bttn_pressed = 0x7f02000c;
	public static final int login_head = 0x7f02000d;
	public static final int ouya_icon = 0x7f02000e;
  }

  public static final class raw {
	public static final int bumper_cookie = 0x7f040000;
	public static final int bumper_dummy = 0x7f040001;
	public static final int bumper_order = 0x7f040002;
	public static final int bumper_trash = 0x7f040003;
	public static final int jackheadintro = 0x7f040004;
	public static final int jaround = 0x7f040005;
	public static final int key = 0x7f040006;
	public static final int logos = 0x7f040007;
	public static final int q1 = 0x7f040008;
	public static final int q10 = 0x7f040009;
	public static final int q10a = 0x7f04000a;
	public static final int q1a = 0x7f04000b;
	public static final int q2 = 0x7f04000c;
	public static final int q2a = 0x7f04000d;
	public static final int q2b = 0x7f04000e;
	public static final int q3 = 0x7f04000f;
	public static final int q4 = 0x7f040010;
	public static final int q5 = 0x7f040011;
	public static final int q6 = 0x7f040012;
	public static final int q6a = 0x7f040013;
	public static final int q7 = 0x7f040014;
	public static final int q8 = 0x7f040015;
	public static final int q9 = 0x7f040016;
	public static final int q9a = 0x7f040017;
  }

  public static final class attr {
  }
}
