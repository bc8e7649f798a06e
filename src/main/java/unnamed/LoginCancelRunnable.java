/*
 * Runnable posted by LoginCancelPostListener. When run, it reports the dialog cancellation to the
 * stored LoginActivity through onDialogCancelled with code 2.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginCancelRunnable implements Runnable
{
	private LoginCancelPostListener listener;
	private LoginActivity activity;
	
	LoginCancelRunnable(LoginCancelPostListener listener, LoginActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public final void run()
	{
		this.activity.onDialogCancelled(2);
	}
}
