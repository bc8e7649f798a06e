/*
 * Handles the delayed login timeout message 100 for the login screen. If login is still in
 * progress it shows error 2; otherwise it reposts the same message to check again after 10
 * seconds, as long as the handler exists. Other message codes get default Handler handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import se.evvitor.sttmobile.activity.LoginActivity;

public final class LoginHandler extends Handler
{
	private LoginActivity activity;

	public LoginHandler(final LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void handleMessage(final Message aMessage)
	{
		switch(aMessage.what)
		{
			case 100:
			{
				if(LoginActivity.isLoginInProgress(this.activity))
				{
					this.activity.showLoginError(2);
					break;
				}

				if(LoginActivity.getTimeoutHandler(this.activity) != null)
				{
					final Message new_msg = LoginActivity.getTimeoutHandler(this.activity).obtainMessage(100);
					LoginActivity.getTimeoutHandler(this.activity).sendMessageDelayed(new_msg, 10000L);
					break;
				}
				break;
			}
			default:
			{
				super.handleMessage(aMessage);
				break;
			}
		}
	}
}
