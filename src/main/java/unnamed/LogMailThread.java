/*
 * Background thread started when the lock's log transfer ends. It builds a subject from the
 * session user name, the stored phone setting and the current time, mails the device report with
 * the message log, then mails the log file as an attachment and deletes it. Failures of either
 * send are ignored, and the thread then dismisses the progress dialog and finishes the activity.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.R;

final class LogMailThread extends Thread
{
	private GattBroadcastReceiver receiver;
	private String logPath;

	LogMailThread(GattBroadcastReceiver receiver, String logPath)
	{
		super();
		this.receiver = receiver;
		this.logPath = logPath;
	}

	public final void run()
	{
		LockChainActivity activity = this.receiver.activity;
		
		String path = this.logPath;
		
		UserSession session = UserSession.getInstance();
		String userName = "";
		// userName stays empty when there is no session or no user.
		if(session != null && session.user != null)
		{
			userName = session.user.name;
		}
		String time = AppIcon.formatTime(AppIcon.now());
		
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext());
		String phoneNumber = myPrefs.getString("setting_phone", "").trim();

		String deviceinfo = DiagnosticReport.buildDeviceReport((AppProvider)activity);
		String log = MessageLog.getLogText();					

		String address = ApplicationState.getContext().getString(R.string.log_mail_recipient);
		String user = ApplicationState.getContext().getString(R.string.log_mail_sender);
		Mailer mailer = new Mailer(address, user);
		mailer.subject = "Acme-logg user: "+userName+" telnr: "+phoneNumber+""+time;	
		mailer.body = "<html><body>"+deviceinfo+log+"</body></html>";	
		mailer.from = address;	
		mailer.to = new String[] { "",""};
		try {
			mailer.send();
		} catch(Exception e) {}

		try
		{
			mailer = new Mailer(address, user);
			mailer.subject = "Acme-logg user: "+userName+" telnr: "+phoneNumber+""+time;
			mailer.from = address;	
			mailer.to = new String[] { "",""};
			mailer.body = "";
			mailer.sendAttachment(path);
			if(path != null)
			{
				File file2 = new File(path);
				// Deletion comes after sendAttachment in the same try, so the file is kept when
				// that send throws.
				file2.delete();
			}
		}
		catch(Exception e) {}


		{
			this.receiver.activity.progressDialog.dismiss();
		}		
		this.receiver.activity.finish();
	}
}
