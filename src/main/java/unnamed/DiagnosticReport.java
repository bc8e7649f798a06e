/*
 * Builds HTML diagnostic and status reports and mails them together with the MessageLog text. The
 * reports cover the app's two DM80 connections, the user, phone settings, the app version and
 * memory and storage figures, one label per line ended by <BR/>, with <HR/> rules between
 * sections. Each send method takes the user name from UserSession, the phone number from the
 * default SharedPreferences key setting_phone, and a timestamp, and puts all three in the subject
 * of a Mailer before calling send. Three of the send methods then build a second Mailer that sends
 * a file attachment and deletes the file afterwards. Every send and sendAttachment call is wrapped
 * in its own try block, so Mailer failures never reach the caller.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.Collection;
import java.util.Date;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;

/**
 * The report fields are filled only by the full constructor. None of the static methods below read
 * or write them, so the mailing and report-building paths need no instance.
 */
public class DiagnosticReport {

	public AppIcon clock;

	public String applicationMode;

	public Collection entries;

	public String dm1Name;

	public String dm1Status;

	public String dm2Name;

	public String dm2Status;

	public String phoneNumber;

	public int phoneFlag;

	public String title;

	public String userName;

	/**
	 * Create diagnostic report.
	 * 
	 * @param userName
	 *            User name.
	 * @param title
	 *            Title.
	 * @param dm1Name
	 *            DM80-1 name.
	 * @param dm1Status
	 *            DM80-1 status.
	 * @param dm2Name
	 *            DM80-2 name.
	 * @param dm2Status
	 *            DM80-2 status.
	 * @param phoneFlag
	 *            Phone flag.
	 * @param phoneNumber
	 *            Phone number.
	 * @param applicationMode
	 *            Application mode.
	 * @param clock
	 *            Clock.
	 * @param entries
	 *            Log message entries.
	 * 
	 */
	public DiagnosticReport(String userName, String title, String dm1Name,
			String dm1Status, String dm2Name, String dm2Status, int phoneFlag,
			String phoneNumber, String applicationMode, AppIcon clock,
			Collection entries) {

		this.userName = userName;
		this.title = title;
		this.dm1Name = dm1Name;
		this.dm1Status = dm1Status;
		this.dm2Name = dm2Name;
		this.dm2Status = dm2Status;
		this.phoneFlag = phoneFlag;
		this.phoneNumber = phoneNumber;
		this.applicationMode = applicationMode;
		this.clock = clock;
		this.entries = entries;
	}

	/**
	 * Leaves every field at its Java default: null references and phoneFlag 0.
	 */
	public DiagnosticReport() {
	}

	/**
	 * Sends two mails in sequence. The first has the device report plus the message log as its
	 * HTML body; the second carries only the file picture.jpg from the app's files folder. Each
	 * send has its own try block, so a failed first mail still lets the attachment mail go out.
	 * Both failures are swallowed without any logging.
	 */
	public static void sendLogMail(AppProvider appProvider) {
		// Prepare mail.
		String username = "";
		UserSession session = UserSession.getInstance();
		// Falls back to "N/A" only when there is no session or no user. A user whose name is null
		// still takes the first branch, and string concatenation then renders the subject part as
		// "null".
		if (session != null && session.user != null) {
			username = session.user.name;
		} else {
			username = "N/A";
		}
		// The time is taken once, so both mails sent by this call carry the same time in their
		// subject.
		String timestamp = AppIcon.formatTime(AppIcon.now());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		// An unset phone preference gives an empty string, so the subject then shows "telnr: "
		// with nothing after it.
		String telNr = preferences.getString("setting_phone", "").trim();
		// buildDeviceReport runs outside any try block. Its exceptions, such as a
		// ClassCastException when appProvider is not an Activity, reach the caller before any mail
		// is sent.
		String message = DiagnosticReport.buildDeviceReport(appProvider);
		message += MessageLog.getLogText();
		// The resource log_mail_recipient supplies both the Mailer's first argument and the from
		// address. The resource log_mail_sender supplies the second argument.
		String mailUser = ApplicationState.getContext().getString(
				R.string.log_mail_recipient);
		String mailPwd = ApplicationState.getContext().getString(
				R.string.log_mail_sender);
		Mailer mail = new Mailer(mailUser, mailPwd);
		mail.subject = "App-logg user: " + username + " telnr: " + telNr + " Tid: "
				+ timestamp;
		// The report and log already contain <BR/> and <HR/> markup, so only the outer html and
		// body tags are added here.
		mail.body = "<html><body>" + message + "</body></html>";
		mail.from = mailUser;
		String[] toArr = { "first.recipient@support.example",
				"second.recipient@support.example" }; // This is an array, so you can send more emails
		mail.to = toArr;

		try {
			mail.send();
		} catch (Exception e) {
		}

		try {
			mail = new Mailer(mailUser, "MAIL_PASSWORD_PLACEHOLDER");
			mail.subject = "App-logg user: " + username + " telnr: " + telNr
					+ " Tid: " + timestamp;
			mail.from = mailUser;
			String[] toArr3 = { "first.recipient@support.example",
					"second.recipient@support.example" }; // This is an array, so you can send more emails
			mail.to = toArr3;
			// Fixed name in the app's files folder; the device report itself never writes
			// this file.
			String filename = ApplicationState.getContext().getFilesDir()
					.toString() + "/picture.jpg";
			// The attachment mail has the fixed body "N/A" and repeats the first mail's subject,
			// including the same timestamp.
			mail.body = "N/A";
			mail.sendAttachment(filename);
			// Delete the file after sending it
			File file = new File(filename);
			// The delete result is ignored. An exception from sendAttachment skips this line and
			// leaves the file in place.
			file.delete();

		} catch (Exception e) {
		}

	}

	/**
	 * Follows the same two-mail flow as sendLogMail, but the subject parameter never becomes the
	 * mail subject. It is inserted into the body as a "Reason to mail" line between the device
	 * report and the log. A failed first send is printed with its stack trace. The attachment mail
	 * goes to a different recipient pair and uses the log_mail_sender resource, unlike
	 * sendLogMail.
	 */
	public static void sendLogMailWithReason(AppProvider appProvider,
			String subject) {
		// Prepare mail.
		String username = "";
		UserSession session = UserSession.getInstance();
		if (session != null && session.user != null) {
			username = session.user.name;
		} else {
			username = "N/A";
		}
		String timestamp = AppIcon.formatTime(AppIcon.now());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		String telNr = preferences.getString("setting_phone", "").trim();
		StringBuilder message = new StringBuilder();
		message.append("<html><body>");
		message.append(DiagnosticReport.buildDeviceReport(appProvider));
		// Placed after the report's closing <HR/> and before the log text. For example, subject
		// "crash" yields "Reason to mail : crash" followed by a line break.
		message.append("Reason to mail : " + subject + "\n<BR/>");

		message.append(MessageLog.getLogText()).append("</body></html>");

		String mailUser = ApplicationState.getContext().getString(
				R.string.log_mail_recipient);
		String mailPwd = ApplicationState.getContext().getString(
				R.string.log_mail_sender);
		Mailer mail = new Mailer(mailUser, mailPwd);
		mail.subject = "App-logg user: " + username + " telnr: " + telNr + " Tid: "
				+ timestamp;
		mail.body = message.toString();
		mail.from = mailUser;
		String[] toArr = { "first.recipient@support.example",
				"second.recipient@support.example" }; // This is an array, so you can send more emails
		mail.to = toArr;

		try {
			mail.send();
		} catch (Exception e) {
			System.out.println("mail sending failed: " + e);
			e.printStackTrace();
		}

		try {
			mail = new Mailer(mailUser, mailPwd);
			mail.subject = "App-logg user: " + username + " telnr: " + telNr
					+ " Tid: " + timestamp;
			mail.from = mailUser;

			String[] toArr3 = { "first.recipient@reports.example",
					"second.recipient@reports.example" }; // This is an array, so you can send more emails
			mail.to = toArr3;
			String filename = ApplicationState.getContext().getFilesDir()
					.toString() + "/picture.jpg";
			mail.body = "N/A";
			mail.sendAttachment(filename);
			// Delete the file after sending it
			if (filename != null) {
				File file = new File(filename);
				file.delete();
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Returns only the message log text; no device fields are added.
	 */
	public static String getDeviceInfo() {
		return MessageLog.getLogText();
	}

	/**
	 * Builds the log report.
	 * 
	 * @param appProvider
	 *            Provider of the application; must be an Activity.
	 * @return The log report.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public static String buildDeviceReport(AppProvider appProvider) {

		// Appends label and value lines in a fixed order: both DM80 connections, phone and user,
		// first login time, a rule, then version, time, memory and storage, and a closing rule.
		// appProvider.getApp(), its dm80Client, both connections, the user and the settings are
		// dereferenced without null checks, so all must be present. appProvider is cast to
		// Activity for the version lookups.
		StringBuilder sb = new StringBuilder();

		// Only getDisplayName() is used from these settings, and it is reported under the "Phone
		// No" label.
		CredentialPair deviceData = SettingsStorage.getInstance().getSettings();

		// Retrieve the logging time.
		SharedPreferences mSharedPreference1 = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		// A default of 0 means the key was never stored, and the first-login line is then left
		// out. Any other value is passed to new Date as epoch milliseconds.
		Long lastLogginTiming = mSharedPreference1.getLong(
				"logginTime", 0);

		// Append device data to report.
		sb.append("DM80-1: ");
		sb.append(appProvider.getApp().dm80Client.primaryConnection.serverAddress)
				.append("<BR/>");
		sb.append("DM80-1 Connected: ");
		// isConnected() is appended as a boolean, so this line reads true or false.
		sb.append(appProvider.getApp().dm80Client.primaryConnection.isConnected())
				.append("<BR/>");

		sb.append("DM80-2: ");
		sb.append(appProvider.getApp().dm80Client.secondaryConnection.serverAddress)
				.append("<BR/>");
		sb.append("DM80-2 Connected: ");
		sb.append(appProvider.getApp().dm80Client.secondaryConnection.isConnected())
				.append("<BR/>");

		sb.append("Phone No: ").append(deviceData.getDisplayName())
				.append("<BR/>");
		sb.append("User: ").append(appProvider.getApp().getUser().name)
				.append("<BR/>");
		if (lastLogginTiming != 0)
			sb.append("First logged in: ")
					.append(DateUtils.formatDateTime(new Date(lastLogginTiming)))
					.append("<BR/>");
		sb.append("<HR/>");
		sb.append("Application Version: ")
				.append(getAppVersion((Activity) appProvider))
				.append("<BR/>");
		sb.append("Svn revision: ")
				.append(getAppRevision((Activity) appProvider))
				.append("<BR/>");
		sb.append("Phone Time: ").append(DateUtils.formatDateTime(AppIcon.now()))
				.append("<BR/>");
		// These Runtime figures describe this process's Java heap in bytes, not device RAM.
		sb.append("Total Phone Memory: ")
				.append(Runtime.getRuntime().totalMemory()).append("<BR/>");
		sb.append("Free Phone Memory: ")
				.append(Runtime.getRuntime().freeMemory()).append("<BR/>");
		sb.append("Phone Model: ").append(Build.MODEL).append("<BR/>");
		sb.append("Android Version: ").append(Build.VERSION.SDK_INT)
				.append("<BR/>");
		// The application mode line appears only in this report; buildStatusReport and
		// sendStatusMail do not include it.
		sb.append("CareApp mode: ")
				.append(appProvider.getApp().settings.applicationMode)
				.append("<BR/>");
		// File.getFreeSpace, getTotalSpace and getUsableSpace exist only from API level 9, so on
		// API 8 and below all five storage lines are omitted.
		if (Build.VERSION.SDK_INT > 8) {
			sb.append("Free Memory: ")
					.append(Environment.getRootDirectory().getFreeSpace())
					.append("<BR/>");
			sb.append("Card Free Memory: ")
					.append(Environment.getExternalStorageDirectory()
							.getFreeSpace()).append("<BR/>");

			sb.append("Data partition Total Memory in bytes: ")
					.append(Environment.getDataDirectory().getTotalSpace())
					.append("<BR/>");
			sb.append("Data partition Usable Memory in bytes: ")
					.append(Environment.getDataDirectory().getUsableSpace())
					.append("<BR/>");
			// Integer division truncates, so 5,000,000,000 usable bytes becomes 5,000,000,000 /
			// 1,048,576 = 4768 MB. getUsableSpace is queried again here, so this figure can differ
			// slightly from the byte line above.
			sb.append("Data partition Usable Memory in MB: ")
					.append(Environment.getDataDirectory().getUsableSpace()
							/ (1024 * 1024)).append("<BR/>");

		}

		sb.append("<HR/>");

		return sb.toString();
	}

	/**
	 * Builds the status report.
	 * 
	 * @param connectionMgr
	 *            Connection manager of the DM80 devices, may be null.
	 * @param context
	 *            Context used for the application version.
	 * @return The status report.
	 */
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" })
	public static String buildStatusReport(
			DualConnectionManager connectionMgr, Context context) {

		// Produces the same layout as buildDeviceReport with three differences. Connection lines
		// appear only when connectionMgr is non-null, phone and user lines are skipped when their
		// source is null, and there is no application mode line. Version and revision come from
		// the given context, and a null context yields "N/A" for both.
		StringBuilder sb = new StringBuilder();

		CredentialPair deviceData = SettingsStorage.getInstance().getSettings();

		// Retrieve the logging time.
		SharedPreferences mSharedPreference1 = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		Long lastLogginTiming = mSharedPreference1.getLong(
				"logginTime", 0);

		// A non-null manager is still assumed to have both its primary and secondary connections
		// set.
		if (connectionMgr != null) {
			// Append device data to report.
			sb.append("DM80-1: ");
			sb.append(connectionMgr.primaryConnection.serverAddress).append(
					"<BR/>");
			sb.append("DM80-1 Connected: ");
			sb.append(connectionMgr.primaryConnection.isConnected()).append(
					"<BR/>");

			sb.append("DM80-2: ");
			sb.append(connectionMgr.secondaryConnection.serverAddress).append(
					"<BR/>");
			sb.append("DM80-2 Connected: ");
			sb.append(connectionMgr.secondaryConnection.isConnected()).append(
					"<BR/>");
		}
		if (deviceData != null)
			sb.append("Phone No: ").append(deviceData.getDisplayName())
					.append("<BR/>");
		// Instance, user and name must all be non-null for the user line to appear, so a missing
		// session simply drops the line.
		if (UserSession.getInstance() != null
				&& UserSession.getInstance().user != null
				&& UserSession.getInstance().user.name != null)
			sb.append("User: ").append(UserSession.getInstance().user.name)
					.append("<BR/>");
		if (lastLogginTiming != 0)
			sb.append("First logged in: ")
					.append(DateUtils.formatDateTime(new Date(lastLogginTiming)))
					.append("<BR/>");
		sb.append("<HR/>");
		// Uses getAppVersionName rather than getAppVersion, so any Context works here, not only an
		// Activity.
		sb.append("Application Version: ").append(getAppVersionName(context))
				.append("<BR/>");
		sb.append("Svn revision: ").append(getAppRevision(context))
				.append("<BR/>");

		sb.append("Phone Time: ").append(DateUtils.formatDateTime(AppIcon.now()))
				.append("<BR/>");
		sb.append("Total Phone Memory: ")
				.append(Runtime.getRuntime().totalMemory()).append("<BR/>");
		sb.append("Free Phone Memory: ")
				.append(Runtime.getRuntime().freeMemory()).append("<BR/>");
		sb.append("Phone Model: ").append(Build.MODEL).append("<BR/>");
		sb.append("Android Version: ").append(Build.VERSION.SDK_INT)
				.append("<BR/>");
		if (Build.VERSION.SDK_INT > 8) {
			sb.append("Free Memory: ")
					.append(Environment.getRootDirectory().getFreeSpace())
					.append("<BR/>");
			sb.append("Card Free Memory: ")
					.append(Environment.getExternalStorageDirectory()
							.getFreeSpace()).append("<BR/>");

			sb.append("Data partition Total Memory in bytes: ")
					.append(Environment.getDataDirectory().getTotalSpace())
					.append("<BR/>");
			sb.append("Data partition Usable Memory in bytes: ")
					.append(Environment.getDataDirectory().getUsableSpace())
					.append("<BR/>");
			sb.append("Data partition Usable Memory in MB: ")
					.append(Environment.getDataDirectory().getUsableSpace()
							/ (1024 * 1024)).append("<BR/>");

		}

		sb.append("<HR/>");

		return sb.toString();
	}

	/**
	 * Returns the application version name.
	 * 
	 * @param activity
	 * @return the application version name. If the activity is null, "N/A".
	 */
	public static CharSequence getAppVersion(Activity activity) {
		// Has three outcomes: "N/A" for a null activity, "Okänd version." when the package lookup
		// throws NameNotFoundException, and otherwise the package's versionName.
		CharSequence appVersionTxt = "N/A";
		if (activity != null) {
			appVersionTxt = "Okänd version.";
			PackageInfo packageInfo;
			try {
				packageInfo = activity.getPackageManager().getPackageInfo(
						activity.getPackageName(), 0);
				appVersionTxt = packageInfo.versionName;
			} catch (NameNotFoundException e) {
			}
		}
		return appVersionTxt;
	}

	/**
	 * Returns application revision (version code) for the given context.
	 * 
	 * @param context
	 * @return application revision. If the context is null, "N/A".
	 */
	public static CharSequence getAppRevision(Context context) {
		CharSequence appVersionTxt = "N/A";
		if (context != null) {
			appVersionTxt = "Okänd revision.";
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				// versionCode is an int turned into text by concatenation, so 42 becomes "42". A
				// failed lookup leaves "Okänd revision.".
				appVersionTxt = "" + packageInfo.versionCode;
			} catch (NameNotFoundException e) {
			}
		}
		return appVersionTxt;
	}

	/**
	 * Returns the application version name.
	 * 
	 * @param context
	 * @return the application version name. If the context is null, "N/A".
	 */
	public static CharSequence getAppVersionName(Context context) {
		// Gives the same three outcomes as getAppVersion, but takes any Context instead of
		// requiring an Activity.
		CharSequence appVersionTxt = "N/A";
		if (context != null) {
			appVersionTxt = "Okänd version.";
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				appVersionTxt = packageInfo.versionName;
			} catch (NameNotFoundException e) {
			}
		}
		return appVersionTxt;
	}

	/**
	 * Sends status mail.
	 * 
	 * @param connectionMgr
	 *            Connection manager of the DM80 devices, may be null.
	 * @param context
	 *            Context used for the application version.
	 */
	public static void sendStatusMail(DualConnectionManager connectionMgr,
			Context context) {
		// Prepare mail.
		String username = "";
		// Sends one mail only, with no attachment. Its body rebuilds the sections of
		// buildStatusReport step by step instead of calling it, so a layout change in one must be
		// copied to the other to keep both reports alike.
		UserSession session = UserSession.getInstance();
		if (session != null && session.user != null) {
			username = session.user.name;
		} else {
			username = "N/A";
		}
		String timestamp = AppIcon.formatTime(AppIcon.now());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		String telNr = preferences.getString("setting_phone", "").trim();
		StringBuilder message = new StringBuilder();
		message.append("<html><body>");

		StringBuilder sb = new StringBuilder();

		CredentialPair deviceData = SettingsStorage.getInstance().getSettings();

		// Retrieve the logging time.
		SharedPreferences mSharedPreference1 = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		Long lastLogginTiming = mSharedPreference1.getLong(
				"logginTime", 0);

		if (connectionMgr != null) {
			// Append device data to report.
			sb.append("DM80-1: ");
			sb.append(connectionMgr.primaryConnection.serverAddress).append(
					"<BR/>");
			sb.append("DM80-1 Connected: ");
			sb.append(connectionMgr.primaryConnection.isConnected()).append(
					"<BR/>");

			sb.append("DM80-2: ");
			sb.append(connectionMgr.secondaryConnection.serverAddress).append(
					"<BR/>");
			sb.append("DM80-2 Connected: ");
			sb.append(connectionMgr.secondaryConnection.isConnected()).append(
					"<BR/>");
		}
		if (deviceData != null)
			sb.append("Phone No: ").append(deviceData.getDisplayName())
					.append("<BR/>");
		if (UserSession.getInstance() != null
				&& UserSession.getInstance().user != null
				&& UserSession.getInstance().user.name != null)
			sb.append("User: ").append(UserSession.getInstance().user.name)
					.append("<BR/>");
		if (lastLogginTiming != 0)
			sb.append("First logged in: ")
					.append(DateUtils.formatDateTime(new Date(lastLogginTiming)))
					.append("<BR/>");
		sb.append("<HR/>");
		sb.append("Application Version: ").append(getAppVersionName(context))
				.append("<BR/>");
		sb.append("Svn revision: ").append(getAppRevision(context))
				.append("<BR/>");

		sb.append("Phone Time: ").append(DateUtils.formatDateTime(AppIcon.now()))
				.append("<BR/>");
		sb.append("Total Phone Memory: ")
				.append(Runtime.getRuntime().totalMemory()).append("<BR/>");
		sb.append("Free Phone Memory: ")
				.append(Runtime.getRuntime().freeMemory()).append("<BR/>");
		sb.append("Phone Model: ").append(Build.MODEL).append("<BR/>");
		sb.append("Android Version: ").append(Build.VERSION.SDK_INT)
				.append("<BR/>");
		if (Build.VERSION.SDK_INT > 8) {
			sb.append("Free Memory: ")
					.append(Environment.getRootDirectory().getFreeSpace())
					.append("<BR/>");
			sb.append("Card Free Memory: ")
					.append(Environment.getExternalStorageDirectory()
							.getFreeSpace()).append("<BR/>");

			sb.append("Data partition Total Memory in bytes: ")
					.append(Environment.getDataDirectory().getTotalSpace())
					.append("<BR/>");
			sb.append("Data partition Usable Memory in bytes: ")
					.append(Environment.getDataDirectory().getUsableSpace())
					.append("<BR/>");
			sb.append("Data partition Usable Memory in MB: ")
					.append(Environment.getDataDirectory().getUsableSpace()
							/ (1024 * 1024)).append("<BR/>");

		}

		sb.append("<HR/>");

		// The final body is the html and body tags around the status sections, followed directly
		// by the log text with no separator.
		message.append(sb.toString()).append(MessageLog.getLogText())
				.append("</body></html>");

		String mailUser = ApplicationState.getContext().getString(
				R.string.log_mail_recipient);
		String mailPwd = ApplicationState.getContext().getString(
				R.string.log_mail_sender);
		Mailer mail = new Mailer(mailUser, mailPwd);
		mail.subject = "App-logg user: " + username + " telnr: " + telNr + " Tid: "
				+ timestamp;
		mail.body = message.toString();
		mail.from = mailUser;
		String[] toArr = { "first.recipient@support.example",
				"second.recipient@support.example" };
		mail.to = toArr;

		try {
			// Any send failure is discarded without logging, so the caller cannot tell whether the
			// mail was delivered.
			mail.send();
		} catch (Exception e) {
		}
	
	}



	/**
	 * Sends the log mail, then a second mail with the given file attached.
	 * 
	 * @param appProvider
	 *            Provider of the application; must be an Activity.
	 * @param reason
	 *            path of the file to attach, deleted after sending
	 * 
	 */
	public static void sendMailWithReason(AppProvider appProvider, String reason) {
		// Prepare mail.
		String username = "";
		// Works like sendLogMail, except that the second mail attaches the file at the path given
		// in reason and goes to the reports recipient pair. Both Mailers use the log_mail_sender
		// resource.
		UserSession session = UserSession.getInstance();
		if (session != null && session.user != null) {
			username = session.user.name;
		} else {
			username = "N/A";
		}
		String timestamp = AppIcon.formatTime(AppIcon.now());
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(ApplicationState.getContext());
		String telNr = preferences.getString("setting_phone", "").trim();
		String message = DiagnosticReport.buildDeviceReport(appProvider);
		message += MessageLog.getLogText();
		String mailUser = ApplicationState.getContext().getString(
				R.string.log_mail_recipient);
		String mailPwd = ApplicationState.getContext().getString(
				R.string.log_mail_sender);
		Mailer mail = new Mailer(mailUser, mailPwd);
		mail.subject = "App-logg user: " + username + " telnr: " + telNr + " Tid: "
				+ timestamp;
		mail.body = "<html><body>" + message + "</body></html>";
		mail.from = mailUser;
		String[] toArr = { "first.recipient@support.example",
				"second.recipient@support.example" }; // This is an array, so you can send more emails
		mail.to = toArr;

		try {
			mail.send();
		} catch (Exception e) {
		}

		try {
			mail = new Mailer(mailUser, mailPwd);
			mail.subject = "App-logg user: " + username + " telnr: " + telNr
					+ " Tid: " + timestamp;
			mail.from = mailUser;
			String[] toArr3 = { "first.recipient@reports.example",
					"second.recipient@reports.example" }; // This is an array, so you can send more emails
			mail.to = toArr3;
			// If sendAttachment throws, the catch below skips the delete, and the file at this
			// path stays on disk.
			String filename = reason;
			mail.body = "N/A";
			mail.sendAttachment(filename);
			// Delete the file after sending it
			if (filename != null) {
				File file = new File(filename);
				file.delete();
			}

		} catch (Exception e) {
		}

	}

}
