package unnamed;

import android.view.View;

import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.activity.LoginActivity;

public final class LoginMenuButtonClickListener implements View.OnClickListener
{
	private QuickAction quickAction;
	private LoginActivity activity;

	public LoginMenuButtonClickListener(final LoginActivity activity, final QuickAction quickAction)
	{
		this.quickAction = quickAction;
	}

	@Override
	public final void onClick(final View v)
	{
		this.quickAction.show(v);
	}
}
