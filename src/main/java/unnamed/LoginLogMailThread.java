package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.SttMobileActivity;

public final class LoginLogMailThread extends Thread
{
	private LoginActivity loginActivity;
	private SttMobileActivity sttActivity;

	public LoginLogMailThread(final LoginActivity activity, final SttMobileActivity sttActivity)
	{
		super();
		this.loginActivity = activity;
		this.sttActivity = sttActivity;
	}

	@Override
	public final void run()
	{
		DiagnosticReport.sendLogMail((AppProvider)this.sttActivity);
		if(LoginActivity.isLoginInProgress(this.loginActivity))
		{
			LoginActivity.dismissProgress(this.loginActivity);
		}
	}
}
