/*
 * Runs on the UI thread after a successful login. It records the login time, cancels the pending
 * timeout message, closes the progress indicator and then picks the next screen from the session
 * settings. Lock admin mode always opens team selection. Action mode, alarm mode with lock support
 * and lock mode open team selection only when connected, and otherwise only mark the session
 * inactive. Any other case opens the home screen and finishes the login screen.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Vector;

import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.TeamSelectionActivity;

final class LoginSuccessRunnable implements Runnable
{
	private LoginCallback owner;

	LoginSuccessRunnable(final LoginCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		final SharedPreferences.Editor editor = this.owner.owner.activity.preferences.edit();
		final Calendar calendar = Calendar.getInstance();
		// Stored as epoch milliseconds under logginTime; commit writes the value synchronously
		// before navigation starts.
		editor.putLong("logginTime", calendar.getTimeInMillis());
		editor.commit();
		// Removing message 100 stops LoginHandler from reporting a timeout after this success.
		if(LoginActivity.getTimeoutHandler(this.owner.owner.activity) != null)
		{
			LoginActivity.getTimeoutHandler(this.owner.owner.activity).removeMessages(100);
		}
		LoginActivity.dismissProgress(this.owner.owner.activity);

		// Start the appropriate activity based on
		// the app settings.
		if(this.owner.owner.activity.getSessionManager().settings.isLockAdminMode())
		{
			final Intent intent = new Intent(this.owner.owner.activity, TeamSelectionActivity.class);
			// When exactly one team exists, its id is passed as the TeamId extra; with zero or
			// several teams no extra is set.
			final Vector list = this.owner.owner.activity.getSessionManager().getTeamList();
			if(list.size() == 1)
			{
				intent.putExtra("TeamId", ((NamedItem)list.firstElement()).id);
			}
			// The screen is started for a result with request code 1 and the login screen is not
			// finished, so it receives the outcome.
			this.owner.owner.activity.startActivityForResult(intent, 1);
		}
		else if(this.owner.owner.activity.getSessionManager().settings.isActionMode())
		{
			if(this.owner.owner.activity.getSessionManager().connected)
			{
				this.owner.owner.activity.getSessionManager().active = true;
				final Intent intent = new Intent(this.owner.owner.activity, TeamSelectionActivity.class);
				final Vector list = this.owner.owner.activity.getSessionManager().getTeamList();
				if(list.size() == 1)
				{
					intent.putExtra("TeamId", ((NamedItem)list.firstElement()).id);
				}
				this.owner.owner.activity.startActivityForResult(intent, 1);
			}
			else
			{
				// When not connected, no screen is opened; only the active flag is cleared.
				this.owner.owner.activity.getSessionManager().active = false;
			}
		}
		else if(this.owner.owner.activity.getSessionManager().settings.isAlarmMode() && this.owner.owner.activity.getSessionManager().settings.lockSupportEnabled)
		{
			if(this.owner.owner.activity.getSessionManager().connected)
			{
				this.owner.owner.activity.getSessionManager().active = true;
				final Intent intent = new Intent(this.owner.owner.activity, TeamSelectionActivity.class);
				final Vector list = this.owner.owner.activity.getSessionManager().getTeamList();
				if(list.size() == 1)
				{
					intent.putExtra("TeamId", ((NamedItem)list.firstElement()).id);
				}
				this.owner.owner.activity.startActivityForResult(intent, 1);
			}
			else
			{
				this.owner.owner.activity.getSessionManager().active = false;
			}
		}
		else if(this.owner.owner.activity.getSessionManager().settings.isLockMode())
		{
			if(this.owner.owner.activity.getSessionManager().connected)
			{
				this.owner.owner.activity.getSessionManager().active = true;
				final Intent intent = new Intent(this.owner.owner.activity, TeamSelectionActivity.class);
				final Vector list = this.owner.owner.activity.getSessionManager().getTeamList();
				if(list.size() == 1)
				{
					intent.putExtra("TeamId", ((NamedItem)list.firstElement()).id);
				}
				this.owner.owner.activity.startActivityForResult(intent, 1);
			}
			else
			{
				this.owner.owner.activity.getSessionManager().active = false;
			}
		}
		else if(this.owner.owner.activity.getSessionManager().settings.isLockMode())
		{
			final Intent intent = new Intent(this.owner.owner.activity, LockHomeActivity.class);
			this.owner.owner.activity.startActivity(intent);
			this.owner.owner.activity.finish();
		}
		else
		{
			// The home screen replaces the login screen, which is finished so that back does not
			// return to it.
			final Intent intent = new Intent(this.owner.owner.activity, HomeActivity.class);
			this.owner.owner.activity.startActivity(intent);
			this.owner.owner.activity.finish();
		}
	}
}
