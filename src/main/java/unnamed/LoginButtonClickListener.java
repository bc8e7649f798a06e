/*
 * Handles a press of the login button. It starts a thread that sends a login request, hides the
 * keyboard and checks that the user name, password, the setting_dm80_1 value and the phone setting
 * are non-empty, showing a separate error code for the first missing one. With everything present
 * and a network connection, it arms a 180-second timeout message, stores the user name and split
 * password forms in a private preferences file, and starts the session manager's login with a
 * LoginCallback. Without a network it logs out with an EmptyLoginCallback and shows error 5.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.data.User;

public final class LoginButtonClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	public LoginButtonClickListener(final LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		// Send login
		final Thread thread = new Thread(new RemoteLoginRunnable(this));
		thread.start();

		final EditText username = (EditText)this.activity.findViewById(R.id.login_username);
		final EditText password = (EditText)this.activity.findViewById(R.id.login_password);

		final InputMethodManager imm = (InputMethodManager)this.activity.getSystemService("input_method");
		// Flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS.
		imm.hideSoftInputFromWindow(username.getWindowToken(), 2);

		final String userNameText = username.getText().toString();
		final String passwordText = password.getText().toString();
		// Missing preferences default to empty strings and are trimmed, so a value of only spaces
		// counts as empty below.
		String phoneNumberText = this.activity.preferences.getString("setting_phone", "");
		phoneNumberText = phoneNumberText.trim();
		String dm80code = this.activity.preferences.getString("setting_dm80_1", "");
		dm80code = dm80code.trim();
		// Checks run in the order user name, password, dm80 code, phone, and only the first
		// failure is shown; e.g. an empty user name and an empty password give error 7 only.
		if(userNameText == null || userNameText.length() <= 0)
		{
			this.activity.showLoginError(7);
		}
		else if(passwordText == null || passwordText.length() <= 0)
		{
			this.activity.showLoginError(6);
		}
		else if(dm80code == null || dm80code.length() <= 0)
		{
			this.activity.showLoginError(8);
		}
		else if(phoneNumberText == null || phoneNumberText.length() <= 0)
		{
			this.activity.showLoginError(9);
		}
		else
		{
			// The user name is saved before the network check, so it is kept even when no login is
			// started.
			UserNameStore.saveUserName(userNameText, this.activity.getApplicationContext());
			if(username != null && password != null)
			{
				User user = null;
				if(userNameText != null && userNameText.length() > 0)
				{
					user = new User();
					user.name = userNameText;
				}

				if(user != null)
				{
					// The password is kept in two forms: a hash in password and an RSA-encrypted
					// form in pwd2, which becomes the text "null" if encryption throws.
					user.password = RsaHelper.md5Hex(passwordText);
					String pwd = "null";
					try
					{
						pwd = RsaHelper.rsaEncrypt(passwordText);
					}
					catch(Exception ex)
					{
						pwd = "null";
					}
					user.pwd2 = pwd;
					// If the session manager is flagged as logging out, the client's connections
					// are started again before the new login.
					if(this.activity.getSessionManager().loggingOut)
					{
						this.activity.getSessionManager().getDm80Client().startConnections();
					}

					if(this.activity.getSessionManager().isNetworkConnected())
					{
						// Message 100 fires after 180000 ms (3 minutes) and goes to LoginHandler;
						// LoginSuccessRunnable and LoginErrorRunnable remove it when login ends
						// first.
						final Message new_msg = LoginActivity.getTimeoutHandler(this.activity).obtainMessage(100);
						LoginActivity.getTimeoutHandler(this.activity).sendMessageDelayed(new_msg, 180000L);
						this.activity.showLoginError(11);

						final SessionManager sessionManager = this.activity.getSessionManager();
						sessionManager.clearUser();
						final SharedPreferences settings = sessionManager.context.getSharedPreferences("logginfile", Context.MODE_PRIVATE);
						final SharedPreferences.Editor editor = settings.edit();
						editor.putString("username", user.name);
						// Each stored value is split at half its length and each half is trimmed,
						// e.g. a 7-character string gives halves of 3 and 4 characters, and the
						// text "null" gives "nu" and "ll".
						final String SubPassword1 = user.password.substring(0, user.password.length() / 2);
						final String SubPassword2 = user.password.substring(user.password.length() / 2, user.password.length());
						editor.putString("passwordFirst", SubPassword1.trim());
						editor.putString("passwordSecond", SubPassword2.trim());

						final String subRSA1 = user.pwd2.substring(0, user.pwd2.length() / 2);
						final String subRSA2 = user.pwd2.substring(user.pwd2.length() / 2, user.pwd2.length());
						editor.putString("firstRSA", subRSA1.trim());
						editor.putString("secondRSA", subRSA2.trim());

						// Team and personnel ids are reset to empty for the new user.
						editor.putString("teamIdfirst", "");
						editor.putString("teamIdsecond", "");
						editor.putString("PersonelIdfirst", "");
						editor.putString("PersonelIdsecond", "");
						editor.commit();

						// Start the login on the session manager
						final SessionManager loginManager = this.activity.getSessionManager();
						final LoginCallback callback = new LoginCallback(this);
						// Session state is reset for a fresh login: pending retries and the
						// scheduled send-message alarm are cancelled, and the callback and user
						// are set before login(true) is called.
						RfidMessageStorage.clearStatus();
						loginManager.userSwitched = true;
						loginManager.loginListener = callback;
						loginManager.settings.user = user;
						loginManager.loggingOut = false;
						SessionManager.getDm80Client().cancelRetries();
						if(SessionManager.alarmManager != null && loginManager.sendMessageIntent != null)
						{
							SessionManager.alarmManager.cancel(loginManager.sendMessageIntent);
						}
						loginManager.login(true);
					}
					else
					{
						this.activity.getSessionManager().logout(new EmptyLoginCallback(this));
						this.activity.showLoginError(5);
					}
				}
			}
		}
	}

}
