/*
 * Background thread that sends a diagnostic mail from the mail screen and then closes that screen.
 * It builds an HTML body from a device report, the reason the user typed and the message log. It
 * sends that body with a subject carrying the user name, the phone setting and a formatted
 * timestamp. It then sends a second mail with the saved picture file attached and deletes the file
 * once that send returns. Exceptions from both sends are caught, so the progress dialog is
 * dismissed and the screen finished either way.
 */
package unnamed;

import android.app.ProgressDialog;
import android.preference.PreferenceManager;

import java.io.File;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.MailActivity;
import se.evvitor.sttmobile.R;

public final class MailSendThread extends Thread
{
	private MailActivity  mailActivity;
	private MailActivity  activity;
	private ProgressDialog progressDialog;

	public MailSendThread(final MailActivity mailActivity, final MailActivity activity, final ProgressDialog progressDialog)
	{
		super();
		this.mailActivity = mailActivity;
		this.activity = activity;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run()
	{
		final String reasonToMail = MailActivity.getReasonField(this.mailActivity).getText().toString();
		final UserSession instance = UserSession.getInstance();
		// "N/A" is used when there is no session or no user in it.
		String userName = "N/A";
		if(instance != null && instance.user != null)
		{
			userName = instance.user.name;
		}
		final String tds = AppIcon.formatKey(AppIcon.currentDateTimeKey());
		String phone = PreferenceManager.getDefaultSharedPreferences(ApplicationState.getContext()).getString("setting_phone", "");
		phone = phone.trim();
		final StringBuilder msg = new StringBuilder();
		msg.append("<html><body>");
		msg.append(DiagnosticReport.buildDeviceReport((AppProvider)this.activity));
		msg.append("Reason to mail : ").append(reasonToMail).append("\n<BR/>");
		msg.append(MessageLog.getLogText());
		msg.append("</body></html>");
		final String machineName = ApplicationState.getContext().getString(R.string.log_mail_recipient);
		final String senderName = ApplicationState.getContext().getString(R.string.log_mail_sender);
		Mailer m = new Mailer(machineName, senderName);
		m.subject = "Acme-logg user: " + userName + " telnr: " + phone + " Tid: " + tds;
		m.body = msg.toString();
		m.from = machineName;
		m.to = new String[] { "log.recipient1@company.example", "log.recipient2@company.example" };
		try
		{
			m.send();
		}
		catch(Exception e)
		{
			System.out.println("mail sending failed: " + e);
			e.printStackTrace();
		}

		try
		{
			m = new Mailer(machineName, senderName);
			m.subject = "Acme-logg user: " + userName + " telnr: " + phone + " Tid: " + tds;
			m.from = machineName;
			m.to = new String[] { "log.recipient1@group.example", "log.recipient2@group.example" };
			// The attachment path is fixed as the app files directory plus /picture.jpg; the file
			// is deleted only if sendAttachment returns without throwing.
			final String filepath = ApplicationState.getContext().getFilesDir().toString() + "/" + "picture" + ".jpg";
			m.body = "N/A";
			m.sendAttachment(filepath);
			if(filepath != null)
			{
				new File(filepath).delete();
			}
		}
		catch(Exception ex) { }
		this.progressDialog.dismiss();
		this.mailActivity.finish();
	}
}
