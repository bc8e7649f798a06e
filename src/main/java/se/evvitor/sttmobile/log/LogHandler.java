/*
 * Builds HTML status reports about the device, the app and the logged-in user and sends them by
 * email through Mail, signing in with the username and password string resources. Each send method
 * first fills a subject from the logged-in user's name, the setting_phone preference and the
 * current time. It then forms the body from gatherLogData when an ActivityWithSession is
 * available, or from gatherData when only a proxy and Context are, followed by the EventLog text
 * or the BLEValues log. Each send call sits in its own try that ignores any Exception, so a failed
 * send is never reported to the caller. Three methods also mail a file as an attachment and delete
 * it afterwards.
 */
package se.evvitor.sttmobile.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.Date;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.Dm80ProxyWithDualConnections;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.ActivityWithSession;
import se.evvitor.sttmobile.data.StoredSettings;
import se.evvitor.sttmobile.storage.BLEValues;
import se.evvitor.sttmobile.storage.LoggedInUser;
import unnamed.SettingsStorage;
import se.evvitor.sttmobile.util.CalendarUtil;

/**
 * Holds only static methods and no fields, so no state carries over between calls.
 */
public class LogHandler {
	/**
	 * Sends the device report and the event log, then a second mail carrying picture.jpg from
	 * the app's files folder. The two sends are independent: a failure in the first does not stop the
	 * second.
	 */
	public static void sendLogAsMail(ActivityWithSession activity) {

		// Falls back to N/A when nobody is logged in or the user object is unset.
		LoggedInUser loggedInUser = LoggedInUser.getInstance();
		String user = "N/A";
		if (loggedInUser != null && loggedInUser.user != null) {
		  user = loggedInUser.user.name;
		}
		
		String date = CalendarUtil.getTimeString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		// Empty when the preference is unset; trimmed before it goes into the subject.
		String PhoneNumber = settings.getString("setting_phone", "").trim();

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		// Device report first, then the event log, all inside one html and body pair so the mail
		// body is a single HTML page.
		sb.append(gatherLogData(activity));
		sb.append(getEntries("<br/>"));
		sb.append("</body></html>");

		// The account name also serves as the sender address below.
		String username = ApplicationState.getContext().getString(R.string.username);
		String password = ApplicationState.getContext().getString(R.string.password);

		Mail logMail = new Mail(username, password);
		// With no user and no stored phone, the subject reads STT-logg user: N/A telnr:  Tid:
		// followed by the time string.
		logMail.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
		logMail.set_body(sb.toString());
		logMail.set_from(username);
		logMail.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

		try {
			logMail.send();
		} catch (Exception e) {
		}
		
		try {
			Mail logMailWithPicture = new Mail(username, "PASSWORD_PLACEHOLDER");
			logMailWithPicture.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
			logMailWithPicture.set_from(username);
			logMailWithPicture.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

			String filename = ApplicationState.getContext().getFilesDir().toString() + "/picture.jpg";

			logMailWithPicture.set_body("N/A");
			// The file is deleted only if this call returns without throwing; otherwise it is left
			// in place.
			logMailWithPicture.sendAttcahment(filename);
			File f = new File(filename);
			// File.delete signals a missing file by returning false, which is ignored here.
			f.delete();

		} catch (Exception ex) {
		}

	}

	/**
	 * Same flow as sendLogAsMail, except that the user's reason is placed between the device
	 * report and the event log, and the picture mail goes to a different recipient pair.
	 */
	public static void sendLogAsMailWithText(ActivityWithSession activity, String usertext) {

		LoggedInUser loggedInUser = LoggedInUser.getInstance();
		String user = "N/A";
		if (loggedInUser != null && loggedInUser.user != null) {
		  user = loggedInUser.user.name;
		}
		
		String date = CalendarUtil.getTimeString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		String PhoneNumber = settings.getString("setting_phone", "").trim();

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append(gatherLogData(activity));
		// The newline only changes the HTML source; the <BR/> gives the visible break before the
		// log entries.
		sb.append("Reason to mail : ").append(usertext).append("\n").append("<BR/>");
		sb.append(getEntries("<br/>"));
		sb.append("</body></html>");

		String username = ApplicationState.getContext().getString(R.string.username);
		String password = ApplicationState.getContext().getString(R.string.password);

		Mail logMail = new Mail(username, password);
		logMail.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
		logMail.set_body(sb.toString());
		logMail.set_from(username);
		logMail.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

		try {
			logMail.send();
		} catch (Exception e) {
		}
		
		try {
			Mail logMailWithPicture = new Mail(username, password);

			logMailWithPicture.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
			logMailWithPicture.set_from(username);
			// Unlike the log mail above, the picture goes to a second recipient pair.
			logMailWithPicture.set_to(new String[] { "log.recipient1@company-b.example", "log.recipient2@company-b.example" });

			String filename = ApplicationState.getContext().getFilesDir().toString() + "/picture.jpg";

			logMailWithPicture.set_body("N/A");
			// As in sendLogAsMail, deletion follows only a send that did not throw.
			logMailWithPicture.sendAttcahment(filename);
			if((filename!=null) ){	
				File f = new File(filename);
				if(f!=null){
					f.delete();
				}
			}

		} catch (Exception ex) {
		}

	}

	/**
	 * sDelimiter is not used: EventLog.getLog always joins entries with <br/>, which matches what
	 * every caller here passes.
	 */
	private static String getEntries(String sDelimiter) {
		String logString = EventLog.getLog();
		return logString;
	}

	/**
	 * Returns an HTML fragment of <BR/>-ended lines in two sections, each closed by <HR/>: first
	 * the DM80 links, phone number, user and first login time, then app and device details. It
	 * calls activity.session() and reads the stored settings without null checks, so both must be
	 * present; gatherData covers the case with no activity.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public static String gatherLogData(ActivityWithSession activity) {
		StringBuffer sb = new StringBuffer();

		final StoredSettings storedSettings = SettingsStorage.get().getStoredSettings();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());

		// 0 is the default when the logginTime key is absent, and it suppresses the First logged
		// in line further down.
		Long loginTime = sharedPref.getLong("logginTime", 0);

		sb.append("DM80-1: ").append(activity.session().getDm80Facade().getPrimaryAddress()).append("<BR/>");
		sb.append("DM80-1 Connected: ").append(activity.session().getDm80Facade().getPrimaryConnectionStatus()).append("<BR/>");
		sb.append("DM80-2: ").append(activity.session().getDm80Facade().getSecondaryAddress()).append("<BR/>");
		sb.append("DM80-2 Connected: ").append(activity.session().getDm80Facade().getSecondaryConnectionStatus()).append("<BR/>");

		// This number comes from StoredSettings, not from the setting_phone preference used in the
		// mail subject.
		sb.append("Phone No: ").append(storedSettings.getPhoneNumber()).append("<BR/>");

		sb.append("User: ").append(activity.session().getUserName()).append("<BR/>");

		if (!(loginTime == 0)) {
			sb.append("First logged in: ").append(CalendarUtil.getFormattedDateTime(new Date(loginTime))).append("<BR/>");
		}
		sb.append("<HR/>");
		// The cast makes the Activity overload of getVersionName the one called, and throws
		// ClassCastException if the ActivityWithSession is not an Activity.
		sb.append("Application Version: ").append(getVersionName((Activity) activity)).append("<BR/>");
		sb.append("Svn revision: ").append(getSvnRevisionName((Activity) activity)).append("<BR/>");
		sb.append("Phone Time: ").append(CalendarUtil.getFormattedDateTime(CalendarUtil.getTime())).append("<BR/>");
		// Runtime figures describe the Java heap of this process in bytes, not the phone's total
		// memory.
		sb.append("Total Phone Memory: ").append(Runtime.getRuntime().totalMemory()).append("<BR/>");
		sb.append("Free Phone Memory: ").append(Runtime.getRuntime().freeMemory()).append("<BR/>");
		sb.append("Phone Model: ").append(android.os.Build.MODEL).append("<BR/>");
		sb.append("Android Version: ").append(android.os.Build.VERSION.SDK_INT).append("<BR/>");

		sb.append("CareApp mode: ").append(activity.session().getSettings().applicationMode).append("<BR/>");
		// getFreeSpace, getTotalSpace and getUsableSpace on File exist only from API level 9,
		// hence the guard on SDK_INT above 8 and the NewApi lint suppression.
		if (android.os.Build.VERSION.SDK_INT > 8) {
			sb.append("Free Memory: ").append(Environment.getRootDirectory().getFreeSpace()).append("<BR/>");
			sb.append("Card Free Memory: ").append(Environment.getExternalStorageDirectory().getFreeSpace()).append("<BR/>");
			sb.append("Data partition Total Memory in bytes: ").append(Environment.getDataDirectory().getTotalSpace()).append("<BR/>");
			sb.append("Data partition Usable Memory in bytes: ").append(Environment.getDataDirectory().getUsableSpace()).append("<BR/>");
			// Integer division by 1024 × 1024 truncates, e.g. 1572864 bytes gives 1.
			sb.append("Data partition Usable Memory in MB: ").append(Environment.getDataDirectory().getUsableSpace() / 1048576).append("<BR/>");
		}

		sb.append("<HR/>");
		return sb.toString();
	}

	/**
	 * Builds the same report as gatherLogData minus the application mode, taking data from the
	 * proxy and LoggedInUser instead of a session. Each source is null-checked and its lines are
	 * left out when missing, so it works without an activity; a null context only turns the
	 * version lines into N/A.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public static String gatherData(Dm80ProxyWithDualConnections proxy, Context context) {
		StringBuffer sb = new StringBuffer();

		final StoredSettings storedSettings = SettingsStorage.get().getStoredSettings();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());

		Long loginTime = sharedPref.getLong("logginTime", 0);

		if (proxy != null) {
			sb.append("DM80-1: ").append(proxy.getPrimaryAddress()).append("<BR/>");
			sb.append("DM80-1 Connected: ").append(proxy.getPrimaryConnectionStatus()).append("<BR/>");
			sb.append("DM80-2: ").append(proxy.getSecondaryAddress()).append("<BR/>");
			sb.append("DM80-2 Connected: ").append(proxy.getSecondaryConnectionStatus()).append("<BR/>");
		}
		if (storedSettings != null) {
			sb.append("Phone No: ").append(storedSettings.getPhoneNumber()).append("<BR/>");
		}
		if (LoggedInUser.getInstance() != null) {
			if (LoggedInUser.getInstance().user != null) {
				if (LoggedInUser.getInstance().user.name != null) {
					sb.append("User: ").append(LoggedInUser.getInstance().user.name).append("<BR/>");
				}
			}
		}
		if (!(loginTime == 0)) {
			sb.append("First logged in: ").append(CalendarUtil.getFormattedDateTime(new Date(loginTime))).append("<BR/>");
		}
		sb.append("<HR/>");
		// context is typed as Context, so the Context overload of getVersionName is used.
		sb.append("Application Version: ").append(getVersionName(context)).append("<BR/>");
		sb.append("Svn revision: ").append(getSvnRevisionName(context)).append("<BR/>");
		sb.append("Phone Time: ").append(CalendarUtil.getFormattedDateTime(CalendarUtil.getTime())).append("<BR/>");
		sb.append("Total Phone Memory: ").append(Runtime.getRuntime().totalMemory()).append("<BR/>");
		sb.append("Free Phone Memory: ").append(Runtime.getRuntime().freeMemory()).append("<BR/>");
		sb.append("Phone Model: ").append(android.os.Build.MODEL).append("<BR/>");
		sb.append("Android Version: ").append(android.os.Build.VERSION.SDK_INT).append("<BR/>");

		if (android.os.Build.VERSION.SDK_INT > 8) {
			sb.append("Free Memory: ").append(Environment.getRootDirectory().getFreeSpace()).append("<BR/>");
			sb.append("Card Free Memory: ").append(Environment.getExternalStorageDirectory().getFreeSpace()).append("<BR/>");
			sb.append("Data partition Total Memory in bytes: ").append(Environment.getDataDirectory().getTotalSpace()).append("<BR/>");
			sb.append("Data partition Usable Memory in bytes: ").append(Environment.getDataDirectory().getUsableSpace()).append("<BR/>");
			sb.append("Data partition Usable Memory in MB: ").append(Environment.getDataDirectory().getUsableSpace() / 1048576).append("<BR/>");
		}

		sb.append("<HR/>");
		return sb.toString();
	}

	/**
	 * Gives N/A for a null activity, Okänd version. when the package lookup throws
	 * NameNotFoundException, and otherwise the versionName from the package manager.
	 */
	private static CharSequence getVersionName(Activity activity) {
		String appversion = "N/A";
		if (activity != null) {
			appversion = "Okänd version.";
			String packageName = activity.getPackageName();
			PackageInfo info;
			try {
				info = activity.getPackageManager().getPackageInfo(packageName, 0);
				appversion = info.versionName;
			} catch (NameNotFoundException e) {
			}
		}
		return appversion;
	}

	/**
	 * Reports the package's versionCode, turned into a string by concatenating it with an empty
	 * string; N/A and Okänd revision. cover a null context and a failed lookup.
	 */
	private static CharSequence getSvnRevisionName(Context context) {
		String appversion = "N/A";
		if (context != null) {
			appversion = "Okänd revision.";
			String packageName = context.getPackageName();
			PackageInfo info;
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
				appversion = "" + info.versionCode;
			} catch (NameNotFoundException e) {
			}
		}
		return appversion;
	}
	
	/**
	 * Context version of the Activity overload above, with the same fallbacks; gatherData relies
	 * on it.
	 */
	private static CharSequence getVersionName(Context context) {
		String appversion = "N/A";
		if (context != null) {
			appversion = "Okänd version.";
			String packageName = context.getPackageName();
			PackageInfo info;
			try {
				info = context.getPackageManager().getPackageInfo(packageName, 0);
				appversion = info.versionName;
			} catch (NameNotFoundException e) {
			}
		}
		return appversion;
	}

	/**
	 * Mails gatherData's report plus the event log as a single message with no attachment. proxy
	 * and context may each be null because gatherData checks them, though the preferences still
	 * come from ApplicationState's context.
	 */
	public static void sendLogToPhone(Dm80ProxyWithDualConnections proxy, Context context) {

		LoggedInUser loggedInUser = LoggedInUser.getInstance();
		String user = "N/A";
		if (loggedInUser != null && loggedInUser.user != null) {
		  user = loggedInUser.user.name;
		}
		
		String date = CalendarUtil.getTimeString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		String PhoneNumber = settings.getString("setting_phone", "").trim();

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append(gatherData(proxy, context));
		sb.append(getEntries("<br/>"));
		sb.append("</body></html>");

		String username = ApplicationState.getContext().getString(R.string.username);
		String password = ApplicationState.getContext().getString(R.string.password);

		Mail logMail = new Mail(username, password);
		logMail.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
		logMail.set_body(sb.toString());
		logMail.set_from(username);
		logMail.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

		try {
			logMail.send();
		} catch (Exception e) {
		}

	}

	/**
	 * Like sendLogToPhone, but the part after the report is the BLEValues log instead of the event
	 * log.
	 */
	public static void sendBLELogToPhone(Dm80ProxyWithDualConnections proxy, Context context) {

		LoggedInUser loggedInUser = LoggedInUser.getInstance();
		String user = "N/A";
		if (loggedInUser != null && loggedInUser.user != null) {
		  user = loggedInUser.user.name;
		}
		
		String date = CalendarUtil.getTimeString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		String PhoneNumber = settings.getString("setting_phone", "").trim();

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append(gatherData(proxy, context));
		String log = BLEValues.getLog();
		// TextUtils.isEmpty is true for both null and an empty string, so either gives the No lock
		// running text.
		if (TextUtils.isEmpty(log)) {
			sb.append("No lock running");
		} else {
			sb.append(log);
		}

		sb.append("</body></html>");

		String username = ApplicationState.getContext().getString(R.string.username);
		String password = ApplicationState.getContext().getString(R.string.password);

		Mail logMail = new Mail(username, password);
		logMail.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
		logMail.set_body(sb.toString());
		logMail.set_from(username);
		logMail.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

		try {
			logMail.send();
		} catch (Exception e) {
		}

	}

	/**
	 * Sends the report and event log, then mails the given file as an attachment to the second
	 * recipient pair and deletes it. The deletion runs only when the attachment send returns
	 * normally, and the null check guards the deletion alone.
	 */
	public static void sendLogLock(ActivityWithSession activity, String filename) {
		LoggedInUser loggedInUser = LoggedInUser.getInstance();
		String user = "N/A";
		if (loggedInUser != null && loggedInUser.user != null) {
		  user = loggedInUser.user.name;
		}
		
		String date = CalendarUtil.getTimeString();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		String PhoneNumber = settings.getString("setting_phone", "").trim();

		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		sb.append(gatherLogData(activity));
		sb.append(getEntries("<br/>"));
		sb.append("</body></html>");

		String username = ApplicationState.getContext().getString(R.string.username);
		String password = ApplicationState.getContext().getString(R.string.password);

		Mail logMail = new Mail(username, password);
		logMail.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
		logMail.set_body(sb.toString());
		logMail.set_from(username);
		logMail.set_to(new String[] { "log.recipient1@company-a.example", "log.recipient2@company-a.example" });

		try {
			logMail.send();
		} catch (Exception e) {
		}

		// Runs even when the first send failed, because that failure was swallowed above.
		try {
			Mail logMailWithFile = new Mail(username, password);
			logMailWithFile.set_subject("STT-logg user: " + user + " telnr: " + PhoneNumber + " Tid: " + date);
			logMailWithFile.set_from(username);
			logMailWithFile.set_to(new String[] { "log.recipient1@company-b.example", "log.recipient2@company-b.example" });

			logMailWithFile.set_body("N/A");
			logMailWithFile.sendAttcahment(filename);

			/** Deleting temporary files */
			if((filename!=null) ){	
				File f = new File(filename);
				if(f!=null){
					f.delete();
				}
			}

		} catch (Exception ex) {
		}
	}

}
