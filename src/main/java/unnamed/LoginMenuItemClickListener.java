/*
 * Maps the login screen's quick-action menu items to screens. Ids 1, 2 and 3 open the main wizard,
 * user selection and about screens. Id 4 opens the mail screen only when the network is connected,
 * and any other id does nothing.
 */
package unnamed;

import android.content.Intent;
import android.view.WindowManager;

import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.activity.AboutActivity;
import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.MailActivity;
import se.evvitor.sttmobile.activity.UserSelectionActivity;
import se.evvitor.sttmobile.wizard.MainActivity;

public final class LoginMenuItemClickListener implements QuickAction.OnActionItemClickListener
{
	private LoginActivity activity;

	public LoginMenuItemClickListener(final LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final QuickAction quickAction, final int pos, final int actionId)
	{
		if(actionId == 1)
		{
			final Intent intent = new Intent(this.activity, MainActivity.class);
			this.activity.startActivity(intent);
		}
		else if(actionId == 2)
		{
			final Intent intent = new Intent(this.activity, UserSelectionActivity.class);
			this.activity.startActivity(intent);
		}
		else if(actionId == 3)
		{
			final Intent intent = new Intent(this.activity, AboutActivity.class);
			this.activity.startActivity(intent);
		}
		else if(actionId == 4 && this.activity.getSessionManager().isNetworkConnected())
		{
			// 8192 is FLAG_SECURE; it is cleared while mail data is prepared and the mail screen
			// is started, then set again on the login window.
			this.activity.getWindow().clearFlags(8192);
			LoginActivity.prepareMail(this.activity);
			final Intent mailIntent = new Intent(this.activity, MailActivity.class);
			this.activity.startActivity(mailIntent);
			this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
}
