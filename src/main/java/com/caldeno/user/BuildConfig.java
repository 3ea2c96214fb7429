package com.caldeno.user;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.caldeno.user";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "caldeno";
  public static final int VERSION_CODE = 76;
  public static final String VERSION_NAME = "1.5.3";
  public static final String serverUrl = "https://api.orderapp.example";
  public static final String paymentServiceUrl = "https://payment-service.orderapp.example";
  public static final boolean SHOW_REWARDS = false;
  public static final boolean SHOW_LOGO_TITLE = false;
  public static final boolean SHOW_POWERED_BY = true;
  public static final boolean SQUARE_CONNECTED = false;
  public static final String GOOGLE_MAP_KEY_1 = "UVVsNllWTjVRV2cyTmxWWVVGTjRORmRqWVhoV1RVaFNhbDlFVjAxbFpVbGxSazFZZW5NNA==";
  public static final String GCM_CLIENT_ID = "YOUR_GCM_CLIENT_ID";
  public static final String APP_COUNTRY_CODE = "US";
}
