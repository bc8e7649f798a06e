/*
 * Holds the app's fixed version name 3.11.16, revision 3835 and code 3011016, and compares version
 * strings of dot-separated numbers with an optional _rev suffix. stripRevision and parseRevision
 * split that suffix off, and isValidVersion needs both halves to parse. The comparisons return 1
 * when the other or second version is newer, -1 when older, 0 when equal and 2 when a string is
 * invalid.
 */
package unnamed;

import android.content.Context;

public final class VersionInfo
{
  private static int sentinelValue = -1;
  private static int zeroValue;
  private static int oneValue = 1;
  private static int twoValue = 2;
  
  private Context context;
  
  public VersionInfo(Context context)
  {
  }
  
  public static CharSequence getVersionName()
  {
    return "3.11.16";
  }
  
  public static int getRevision()
  {
    return 3835;
  }
  
  private static int getVersionCode()
  {
    return 3011016;
  }
  
  public final String getFullVersion()
  {
    return "3.11.16".toString() + "_rev" + 3835;
  }
  
  private static String stripRevision(String version)
  {
    if (version != null)
    {
      int revIndex = version.indexOf("_rev");
      // revIndex must be positive, so a string without _rev, or one that starts with it, is
      // returned unchanged.
      if (revIndex > 0) {
        version = version.substring(0, revIndex);
      }
    }
    return version;
  }
  
  private static int parseRevision(String version)
  {
    int revision = 0;
    if (version != null)
    {
      int revIndex = version.indexOf("_rev");
      if (revIndex > 0)
      {
        // Example: 3.11.16_rev42 yields revision 42, a string without _rev yields 0, and a
        // non-numeric suffix yields -1, which marks the string invalid.
        String revisionText = version.substring(revIndex + "_rev".length());
        try
        {
          revision = Integer.parseInt(revisionText);
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
          revision = -1;
        }
      }
    }
    return revision;
  }
  
  private boolean isValidVersion(String version)
  {
	  	boolean hasValidRevision = (parseRevision(version) != -1);
	    version = stripRevision(version);
	    // The part before _rev must be digits separated by single dots, so 3.11 passes but 3..11
	    // and 3.11. fail.
	    if ((version == null) || (!version.matches("[0-9]+(\\.[0-9]+)*")))
	    	return false;
	    return hasValidRevision;
  }
  
  public final int compareWith(String version)
  {
    int partIndex = 0;
    String currentVersion = "3.11.16".toString();
    int result;
    if ((isValidVersion(currentVersion)) && (isValidVersion(version))) {
      result = 0;
    } else {
      result = 2;
    }
    int revision;
    if (result != 2)
    {
      // Only the other string's revision is used; e.g. 3.11.16_rev3900 matches every part and
      // returns signum(3900 - 3835) = 1.
      revision = parseRevision(version);
      version = stripRevision(version);
      String[] currentParts = currentVersion.split("\\.");
      String[] otherParts = version.split("\\.");
      // skip the leading parts that are equal
      while ((partIndex < currentParts.length) && (partIndex < otherParts.length) && (currentParts[partIndex].equals(otherParts[partIndex]))) {
        partIndex++;
      }
      // Both indices are in range only when a part differs; e.g. 3.11.16 against 3.12 stops at
      // index 1, compares 12 with 11 and gives 1.
      if ((partIndex < currentParts.length) && (partIndex < otherParts.length))
      {
        try
        {
          // Parts that differ only as text, like "011" and "11", compare equal here and leave result at
          // 0.
          result = Integer.signum(Integer.valueOf(otherParts[partIndex]).compareTo(Integer.valueOf(currentParts[partIndex])));
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
        }
      }
      else
      {
        result = Integer.signum(otherParts.length - currentParts.length);
      }
    }
    else
    {
      revision = 0;
    }
    // equal version names are decided by the revision
    return result == 0 ? Integer.signum(revision - 3835) : result;
  }
  
  /**
   * Unlike compareWith, the _rev suffixes are checked but then dropped, so 1.2_rev5 and 1.2_rev9
   * compare as 0.
   */
  public final int compareVersions(String version1, String version2)
  {
    int partIndex = 0;
    int result;
    if ((isValidVersion(version1)) && (this.isValidVersion(version2)))
    {
      result = 0;
    }
    else
    {
      result = 2;
    }
    if (result != 2)
    {
      version1 = stripRevision(version1);
      version2 = stripRevision(version2);
      String[] parts1 = version1.split("\\.");
      String[] parts2 = version2.split("\\.");
      // skip the leading parts that are equal
      while ((partIndex < parts1.length) && (partIndex < parts2.length) && (parts1[partIndex].equals(parts2[partIndex]))) {
        partIndex++;
      }
      if ((partIndex < parts1.length) && (partIndex < parts2.length))
      {
        try
        {
          result = Integer.signum(Integer.valueOf(parts2[partIndex]).compareTo(Integer.valueOf(parts1[partIndex])));
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
        }
      }
      else
      {
        result = Integer.signum(parts2.length - parts1.length);
      }
    }
    return result;
  }
  
  public static String getApkFileName(String version)
  {
    // Example: 3.11.16 gives CareApp_3.11.16.apk.
    return "CareApp_" + version + ".apk";
  }
}
