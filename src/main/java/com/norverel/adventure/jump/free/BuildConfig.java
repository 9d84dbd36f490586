package com.norverel.adventure.jump.free;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.superjump.jump.adventure.freejump";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "release_game";
  public static final int VERSION_CODE = 303925;
  public static final String VERSION_NAME = "1.0.3";
  public static final boolean LOG_DEBUG = Boolean.parseBoolean("false");
}
