package se.evvitor.sttmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.R;

import unnamed.LoginActivityCallback;
import unnamed.LoginButtonClickListener;
import unnamed.LoginHandler;
import unnamed.LoginMenuItemClickListener;
import unnamed.LoginRefreshRunnable;
import unnamed.MessageDialogFragment;
import unnamed.MessageLog;
import unnamed.NoopLoginCallback;
import unnamed.LoginMenuButtonClickListener;
import unnamed.SessionManager;

/**
 * The launcher: user name and password, login against the DM80 server, then the team selection
 * and the home screen of the application mode.
 */
public class LoginActivity extends SttMobileActivity {

    // Quick action item ids, as LoginMenuItemClickListener reads them
    private static final int WIZARD_ID = 1;
    private static final int USER_SELECTION_ID = 2;
    private static final int ABOUT_ID = 3;
    private static final int MAIL_ID = 4;

    private static final int ACTIVITY_TEAM_SELECTION = 1;
    private static final int MSG_LOGIN_TIMEOUT = 100;
    private static final int DIALOG_PROGRESS = 11;
    private static final String DIALOG_TAG = "dialog";
    private static final String PROGRESS_TAG = "progress";

    public SharedPreferences preferences;
    private Handler timeoutHandler;
    private EditText userNameField;
    private EditText passwordField;

    public static Handler getTimeoutHandler(LoginActivity activity) {
        return activity.timeoutHandler;
    }

    /**
     * Closes the login progress; callers run on any thread.
     */
    public static void dismissProgress(final LoginActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Fragment progress = activity.getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG);
                if (progress instanceof DialogFragment) {
                    ((DialogFragment) progress).dismiss();
                }
            }
        });
    }

    public static boolean isLoginInProgress(LoginActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(PROGRESS_TAG) != null;
    }

    /**
     * Saves a screenshot of this screen to the app's files folder for MailActivity.
     */
    public static void prepareMail(LoginActivity activity) {
        String path = activity.getFilesDir().toString() + "/" + "picture" + ".jpg";
        View rootView = activity.getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = rootView.getDrawingCache();
        if (drawingCache != null) {
            Bitmap bitmap = Bitmap.createBitmap(drawingCache);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(new File(path));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
                fos.flush();
            } catch (IOException e) {
                MessageLog.logError("Failed to save the screenshot.", e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        MessageLog.logError("Failed to save the screenshot.", e);
                    }
                }
            }
        }
        rootView.setDrawingCacheEnabled(false);
    }

    /**
     * Checks in on the online server; runs on the login thread.
     */
    public static void sendLoginRequest(LoginActivity activity) throws IOException {
        activity.getSessionManager().loginOnline();
    }

    public SessionManager getSessionManager() {
        return getApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        timeoutHandler = new LoginHandler(this);

        userNameField = (EditText) findViewById(R.id.login_username);
        passwordField = (EditText) findViewById(R.id.login_password);
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new LoginButtonClickListener(this));

        QuickAction quickAction = new QuickAction(this, 1);
        quickAction.addActionItem(new ActionItem(WIZARD_ID, getString(R.string.menu_settings), getResources().getDrawable(R.drawable.settings)));
        quickAction.addActionItem(new ActionItem(USER_SELECTION_ID, getString(R.string.username), getResources().getDrawable(R.drawable.work)));
        quickAction.addActionItem(new ActionItem(ABOUT_ID, getString(R.string.txt_info), getResources().getDrawable(R.drawable.pin)));
        quickAction.addActionItem(new ActionItem(MAIL_ID, getString(R.string.menuMailtome), getResources().getDrawable(R.drawable.messages_large)));
        quickAction.setOnActionItemClickListener(new LoginMenuItemClickListener(this));
        ImageView menuImage = (ImageView) findViewById(R.id.login_menu);
        menuImage.setOnClickListener(new LoginMenuButtonClickListener(this, quickAction));

        java.util.Vector names = unnamed.UserNameStore.loadUserNames(false, this);
        if (names != null && names.size() > 0) {
            userNameField.setText((String) names.firstElement());
        }
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String userName = intent.getStringExtra("userName");
        if (userName != null) {
            userNameField.setText(userName);
            passwordField.setText("");
        }
        if (intent.getBooleanExtra("SHOW_INVALID_SESSION", false)) {
            intent.removeExtra("SHOW_INVALID_SESSION");
            showDialogFragment(2, DIALOG_TAG);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_TEAM_SELECTION && resultCode == RESULT_OK) {
            Intent intent;
            if (getSessionManager().settings.isLockMode()) {
                intent = new Intent(this, LockHomeActivity.class);
            } else {
                intent = new Intent(this, HomeActivity.class);
            }
            startActivity(intent);
            finish();
        }
    }

    /**
     * Shows the message for a login error code: the codes of the session's login replies and of
     * the checks of the login button.
     */
    public void showLoginError(int code) {
        switch (code) {
            case 6:
                passwordField.setError(getText(R.string.password));
                return;
            case 7:
                userNameField.setError(getText(R.string.username));
                return;
            case 8:
                Toast.makeText(this, R.string.login_no_server, Toast.LENGTH_LONG).show();
                return;
            case 9:
                Toast.makeText(this, R.string.login_no_phone, Toast.LENGTH_LONG).show();
                return;
            case 11:
                showDialogFragment(DIALOG_PROGRESS, PROGRESS_TAG);
                return;
            case 3:
                // Bad credentials
                showDialogFragment(8, DIALOG_TAG);
                return;
            case 14:
                // No permissions
                showDialogFragment(9, DIALOG_TAG);
                return;
            default:
                showDialogFragment(code, DIALOG_TAG);
                return;
        }
    }

    private void showDialogFragment(int id, String tag) {
        MessageDialogFragment.newInstance(id).show(getSupportFragmentManager(), tag);
    }

    /**
     * Stops a running login: no timeout any more, and the session logs out.
     */
    public void cancelLogin() {
        timeoutHandler.removeMessages(MSG_LOGIN_TIMEOUT);
        getSessionManager().loginListener = null;
        getSessionManager().logout(new LoginActivityCallback(this));
    }

    public void onDialogCancelled(int code) {
        timeoutHandler.removeMessages(MSG_LOGIN_TIMEOUT);
        getSessionManager().loginListener = null;
        getSessionManager().logout(new NoopLoginCallback(this));
    }

    public void onLoggedOut() {
        passwordField.setText("");
        new Thread(new LoginRefreshRunnable(this)).start();
    }

    @Override
    protected void onDestroy() {
        timeoutHandler.removeMessages(MSG_LOGIN_TIMEOUT);
        super.onDestroy();
    }
}
