package com.dradanor.WAStickerapps;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fendenix.emoticonos";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.fendenix.emoticonos.stickercontentprovider";
  public static final int VERSION_CODE = 25;
  public static final String VERSION_NAME = "5.0.0";
}
