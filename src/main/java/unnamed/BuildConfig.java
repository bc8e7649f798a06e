package unnamed;

public final class BuildConfig {
  private static String appPackage = "se.evvitor.sttmobile";

  private static String versionName = "3.11.16";

  private static int versionCode = 3011016;

  private static String environment = "production";

  private static String buildType = "release";

  private static int buildNumber = 3835;

  private static boolean debugEnabled = false;

}
