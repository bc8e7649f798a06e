package unnamed;

import android.content.Context;

/**
 * Version data of this build, plus comparison of strings shaped like "3.11.16_rev3835" against it.
 */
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
    // Yields "3.11.16_rev3835", the form that stripRevision and parseRevision take apart.
    return "3.11.16".toString() + "_rev" + 3835;
  }
  
  /**
   * Cuts at "_rev" only when it is not at index 0, so "_rev5" comes back unchanged; null stays
   * null.
   */
  private static String stripRevision(String version)
  {
    if (version != null)
    {
      int i = version.indexOf("_rev");
      if (i > 0) {
        version = version.substring(0, i);
      }
    }
    return version;
  }
  
  /**
   * Returns 0 without a "_rev" suffix, or -1 when the tail is not an int, e.g. "3.11.16_rev".
   */
  private static int parseRevision(String version)
  {
    int i = 0;
    if (version != null)
    {
      int j = version.indexOf("_rev");
      if (j > 0)
      {
        String str = version.substring(j + "_rev".length());
        try
        {
          i = Integer.parseInt(str);
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
          i = -1;
        }
      }
    }
    return i;
  }
  
  /**
   * Needs a revision other than -1 and a name of dot-separated digits: "3.11" passes, "3.11."
   * fails.
   */
  private boolean isValidVersion(String version)
  {
	  	boolean str1 = (parseRevision(version) != -1);
	    version = stripRevision(version);
	    if ((version == null) || (!version.matches("[0-9]+(\\.[0-9]+)*")))
	    	return false;
	    return str1;
  }
  
  /**
   * Returns 1 if version is newer than this build, -1 if older, 0 if equal, 2 if either is
   * invalid. "3.12" gives 1, "3.11" gives -1, and a bare "3.11.16" has revision 0 and so gives -1.
   */
  public final int compareWith(String version)
  {
    int i = 0;
    String str1 = "3.11.16".toString();
    int j;
    if ((isValidVersion(str1)) && (isValidVersion(version))) {
      j = 0;
    } else {
      j = 2;
    }
    int m;
    if (j != 2)
    {
      m = parseRevision(version);
      version = stripRevision(version);
      String[] currentParts = str1.split("\\.");
      String[] otherParts = version.split("\\.");
      // skip the leading parts that are equal
      while ((i < currentParts.length) && (i < otherParts.length) && (currentParts[i].equals(otherParts[i]))) {
        i++;
      }
      if ((i < currentParts.length) && (i < otherParts.length))
      {
        try
        {
          // Parts that differ only as text, like "011" and "11", compare equal here and leave j at
          // 0.
          j = Integer.signum(Integer.valueOf(otherParts[i]).compareTo(Integer.valueOf(currentParts[i])));
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
        }
      }
      else
      {
        j = Integer.signum(otherParts.length - currentParts.length);
      }
    }
    else
    {
      m = 0;
    }
    // equal version names are decided by the revision
    return j == 0 ? Integer.signum(m - 3835) : j;
  }
  
  /**
   * Returns the sign of version2 minus version1, or 2 if either is invalid; revisions never count.
   */
  public final int compareVersions(String version1, String version2)
  {
    int i = 0;
    int j;
    if ((isValidVersion(version1)) && (this.isValidVersion(version2)))
    {
      j = 0;
    }
    else
    {
      j = 2;
    }
    if (j != 2)
    {
      version1 = stripRevision(version1);
      version2 = stripRevision(version2);
      String[] parts1 = version1.split("\\.");
      String[] parts2 = version2.split("\\.");
      // skip the leading parts that are equal
      while ((i < parts1.length) && (i < parts2.length) && (parts1[i].equals(parts2[i]))) {
        i++;
      }
      if ((i < parts1.length) && (i < parts2.length))
      {
        try
        {
          j = Integer.signum(Integer.valueOf(parts2[i]).compareTo(Integer.valueOf(parts1[i])));
        }
        catch (NumberFormatException e)
        {
          MessageLog.log("exception: " + e);
        }
      }
      else
      {
        j = Integer.signum(parts2.length - parts1.length);
      }
    }
    return j;
  }
  
  public static String getApkFileName(String version)
  {
    return "CareApp_" + version + ".apk";
  }
}
