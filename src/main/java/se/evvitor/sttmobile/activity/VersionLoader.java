package se.evvitor.sttmobile.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.log.EventLog;

public class VersionLoader {

	/**
	 * EQUAL, NEWER and OLDER are 0, 1 and -1, so an Integer.signum result can be returned as is.
	 * ERROR is 2, outside that range.
	 */
	public static final int VERSION_ERROR = 2;
	public static final int VERSION_EQUAL = 0;
	public static final int VERSION_NEWER = 1;
	public static final int VERSION_OLDER = -1;

	private Context mContext;

	public VersionLoader(Context c) {
		mContext = c;
	}

	public CharSequence getVersionName() {
		String versionName = "";
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = mContext.getString(R.string.unknown_version);
		}
		return versionName;
	}

	/**
	 * Returns 0 if the package cannot be found.
	 */
	public int getVersionCode() {
		int versionCode = 0;
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			versionCode = pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Can never happen you are!
			EventLog.add("exception: " + e);
		}
		return versionCode;
	}

	/**
	 * For example, name "2.3.1" with code 45 gives "2.3.1_rev45".
	 */
	public String getVersionNameAndCode() {
		String name = getVersionName().toString() + "_rev" + getVersionCode();
		return name;
	}

	public String stripRevision(String version) {
		if (version != null) {
			final String revId = "_rev";
			int revIndex = version.indexOf(revId);
			// A "_rev" at index 0 does not count as a suffix, and the string is returned whole.
			if (revIndex > 0) {
				version = version.substring(0, revIndex);
			}
		}

		return version;
	}

	public int getRevision(String version) {
		int revision = 0;
		if (version != null) {
			final String revId = "_rev";
			int revIndex = version.indexOf(revId);
			if (revIndex > 0) {
				// For example, "2.3_rev45" gives 45. A string without a suffix gives 0. A
				// non-numeric suffix such as "2.3_revx" gives -1.
				String s = version.substring(revIndex + revId.length());
				try {
					revision = Integer.parseInt(s);
				} catch (NumberFormatException e) {
					EventLog.add("exception: " + e);
					revision = -1;
				}
			}
		}

		return revision;
	}

	/**
	 * Valid means dot-separated digits after the suffix is stripped, such as "2.10.3" or
	 * "2.3_rev45". Null, "2.3_revx" and "2.3-beta" are all invalid.
	 */
	public boolean isVersionValid(String version) {
		boolean result = true;

		if (getRevision(version) == -1) {
			result = false;
		}

		String s = stripRevision(version);
		if (s == null) {
			result = false;
		} else if (!s.matches("[0-9]+(\\.[0-9]+)*")) {
			result = false;
		}

		return result;
	}

	/**
	 * Compares local version with the provided one.
	 * 
	 * @param newVersion
	 *            String from server
	 * @return VERSION_ERROR if either of the version strings is invalid;
	 *         VERSION_EQUAL if the versions are equal; VERSION_NEWER if
	 *         newVersion is newer than the local version; VERSION_OLDER if
	 *         newVersion is older than the local version
	 */
	public int compareVersions(String newVersion) {
		int result = VERSION_EQUAL;
		int newRev = 0;

		String currVersion = getVersionName().toString();

		if (isVersionValid(currVersion) == false || isVersionValid(newVersion) == false) {
			result = VERSION_ERROR;
		}

		if (result != VERSION_ERROR) {
			newRev = getRevision(newVersion);
			String s = stripRevision(newVersion);

			String[] vals1 = currVersion.split("\\.");
			String[] vals2 = s.split("\\.");

			int i = 0;
			// set index to first non-equal ordinal or length of shortest
			// version string
			while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
				i++;
			}

			// The first differing part is compared as a number, so "2.10" is newer than "2.9".
			// When one version is a prefix of the other, the longer one wins: "2.3.1" counts as
			// newer than "2.3".
			if (i < vals1.length && i < vals2.length) {
				try {
					int diff = Integer.valueOf(vals2[i]).compareTo(Integer.valueOf(vals1[i]));
					result = Integer.signum(diff);
				} catch (NumberFormatException e) {
					// Can never happen you are!
					EventLog.add("exception: " + e);
				}
			} else {
				result = Integer.signum(vals2.length - vals1.length);
			}
		}

		// On a tie, the server revision is compared with the local versionCode. A server string
		// without "_rev" has revision 0, so it rates as older unless versionCode is also 0.
		if (result == VERSION_EQUAL) {
			// If the version string is the same, compare the revision numbers
			int currRev = getVersionCode();
			result = Integer.signum(newRev - currRev);
		}

		return result;
	}

	public String getApkName(String version) {
		return "CareApp_" + version + ".apk";
	}
}
