package uni.UNI6FB700B;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "uni.UNI6FB700B";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20015;
  public static final String VERSION_NAME = "2.0.15";
}
