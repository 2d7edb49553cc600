package com.zalratec.disha.locator;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "in.pmgdisha.app.locator";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "productionpvt";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.0.1-prodpvt";
  public static final String AREA_CSV_URL = "https://storage.example/documents/area-master/AREA_DATA.csv";
  public static final String TC_CSV_URL = "https://storage.example/documents/tclocatorsheet";
}
