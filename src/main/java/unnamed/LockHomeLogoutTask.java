package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoginActivity;

/**
 * Async task that clears the data in the background and returns to the login screen
 */
public final class LockHomeLogoutTask extends AsyncTask
{
    private LockHomeActivity activity;
    
    private LockHomeLogoutTask(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    LockHomeLogoutTask(LockHomeActivity activity, byte unused)
    {
        this(activity);
    }
    
    protected final Object doInBackground(Object[] params)
    {
        LockHomeActivity.performLogout(this.activity);
        return Integer.valueOf(1);
    }
    
    protected final void onPostExecute(Object result)
    {
        LockHomeActivity.getLogoutProgressDialog(this.activity).dismiss();
        this.activity.startActivity(new Intent(this.activity, LoginActivity.class).addFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK));
        this.activity.finish();
    }
    
    protected final void onPreExecute()
    {
        super.onPreExecute();
        this.activity.showDialog(30);
    }

    private Integer performLogout()
    {
        LockHomeActivity.performLogout(activity);
        return Integer.valueOf(1);
    }

    private void returnToLogin()
    {
        LockHomeActivity.getLogoutProgressDialog(activity).dismiss();

        activity.startActivity(new Intent(activity, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        activity.finish();
    }
}
