package com.taltevo.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final int NAMESPACE = 999965;
  public static final String SCHEME = "zl-999965";
  public static final String REALM = "Android_CShiDai";
  public static final String FLAVOR = "flavorKaiTaiCShiDai";
  public static final int VERSION_CODE = 2018052119;
  public static final String VERSION_NAME = "5.5.0";
  public static final boolean COPYRIGHT_INSERT_YEAR = Boolean.parseBoolean("true");
  public static final boolean SUPPORT_COPYRIGHT = Boolean.parseBoolean("true");
  public static final String COPYRIGHT_TEXT = " © 2014 - %1$d Appvendor. All Rights Reserved.";
  public static final boolean SUPPORT_FOREIGN_PHONE = Boolean.parseBoolean("false");
  public static final boolean ACLINK_LINGLING = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.taltevo.android.kaitai.cshidai";
  public static final String BUILD_TYPE = "release";
  public static final String CORE_SERVER = "https://core.appvendor.example";
  public static final String PAY_SERVER = "https://pay.appvendor.example/EDS_PAY";
  public static final String SCENE_COMMUNITY_NAME = "小区";
  public static final String LOCALE = "zh_CN";
  public static final String COMBOS = "launchpad%infomation_flow%account";
  public static final String MAJOR = "5";
  public static final String MINOR = "5";
  public static final String REVISION = "0";
}
