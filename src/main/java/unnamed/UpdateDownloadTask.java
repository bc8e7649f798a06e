/*
 * Downloads an update package in the background and then hands it to the system installer.
 * onPreExecute shows dialog 4. doInBackground streams the URL passed as the first parameter into
 * the file named by getUpdateFileName, inside an appdownload folder on external storage, emptying
 * that folder first and publishing percentage progress, which onProgressUpdate passes to the
 * download progress dialog. onPostExecute dismisses dialog 4. When the file exists and a path was
 * returned, it then cancels the online connection, starts data removal on a new thread, logs out
 * and launches the install intent. A failed download instead shows dialog 5 on the UI thread.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Async task to download the package update
 */

public final class UpdateDownloadTask extends AsyncTask
{
    /**
     * Activity that owns the dialogs and the app object; package-visible so ShowDialogRunnable can
     * reach it.
     */
    final LockHomeActivity activity;

    private UpdateDownloadTask(LockHomeActivity activity)
    {
        this.activity = activity;
    }

    /**
     * The byte argument is ignored; the call forwards to the private constructor.
     */
    public UpdateDownloadTask(LockHomeActivity activity, byte unused)
    {
        this(activity);
    }

    protected final Object doInBackground(Object params[])
    {
        // Only the first string is used, as the download URL.
        String urls[] = (String[]) params;
        String downloadDir = "";
        InputStream inputstream = null;
        OutputStream outputstream = null;
        try
        {
            URL url = new URL(urls[0]);
            URLConnection urlconnection = url.openConnection();
            urlconnection.connect();
            // getContentLength returns -1 when the length is unknown; progress is then not
            // published, but the download still goes on.
            int contentLength = urlconnection.getContentLength();
            inputstream = new BufferedInputStream(url.openStream());
            downloadDir = Environment.getExternalStorageDirectory() + "/appdownload/";
            File file = new File(downloadDir);
            // An existing folder is emptied, so it holds only the newly downloaded file
            // afterwards.
            if (!file.exists())
                file.mkdirs();
            else
                clearDownloadDir();
            file = new File(file, LockHomeActivity.getUpdateFileName(activity));
            outputstream = new FileOutputStream(file);
            byte buffer[] = new byte[1024];
            long totalRead = 0L;
            int bytesRead;
            while ((bytesRead = inputstream.read(buffer)) != -1) 
            {
                totalRead += bytesRead;
                // Example: a contentLength of 2048 and a totalRead of 1024 give 100*1024/2048 =
                // 50. The multiplication is done in long so large files don't overflow int before
                // the division.
                if (contentLength > 0)
                    publishProgress(new String[] { "" + (int) ((100L * totalRead) / (long) contentLength)});
                outputstream.write(buffer, 0, bytesRead);
            }
            outputstream.flush();
            outputstream.close();
            inputstream.close();
            // The returned path tells onPostExecute the download succeeded; the exception path
            // returns null.
            return file.getPath();
        }
        catch (Exception e)
        {
            // Any exception is logged and dialog 5 is shown. The dialog call is posted to the UI
            // thread because this method runs in the background.
            MessageLog.log((new StringBuilder("exception when download: ")).append(e.getMessage()).toString());
            activity.runOnUiThread(new ShowDialogRunnable(this));
        }
        finally
        {
            // Closes whichever streams were opened, ignoring close errors, on both success and
            // failure.
            try { if (outputstream != null) outputstream.close(); } catch (IOException ioexception) { }
            try { if (inputstream != null) inputstream.close(); } catch (IOException ioexception) { }
        }
        return null;
    }

    protected final void onPostExecute(Object result)
    {
        // Dialog 4 is dismissed in every case, including after a failed download.
        activity.dismissDialog(4);
        String apkName = LockHomeActivity.getUpdateFileName(activity);
        boolean apkFound = false;
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        // The file's presence is checked by scanning the folder for the exact update file name.
        File files[] = new File(downloadDir).listFiles();
        if (files != null)
        {
        	for (int i = 0; i < files.length; i++)
        	{
                File file = files[i];
                if (file.getName().equals(apkName))
                {
                    apkFound = true;
                    break;
                }
        	}
        }

        // Installation starts only when the file is in the folder and the download returned a
        // path; otherwise the method just closes the progress dialog.
        if (apkFound && result != null)
        {
        	String apkPath = Environment.getExternalStorageDirectory() + "/appdownload/" + LockHomeActivity.getUpdateFileName(activity);
        	// This indeterminate dialog is shown and then dismissed within this same method, once
        	// logout has been called.
        	final ProgressDialog pd = ProgressDialog.show(activity, "", activity.getString(R.string.sttlive_is_exiting), true);
            activity.getApp().cancelConnectOnline();

            // Data removal runs on its own thread, so it can still be running when the installer
            // starts.
            new Thread(new RemoveDataRunnable(activity)).start();

            activity.getApp().logout(new CleanupCallbacks(activity));

        	if (pd != null)
            {
            	try
                {
            		if (pd.isShowing())
            			pd.dismiss();
                }
            	catch (Exception e)
            	{

                }
            }
    
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The intent points at the file with the package-archive MIME type so the system
            // installer handles it; NEW_TASK starts it in its own task.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
        }
    }

    /**
     * The progress strings from doInBackground are parsed back to int for the dialog.
     */
    protected final void onProgressUpdate(Object params[])
    {
        String values[] = (String[]) params;
        LockHomeActivity.getDownloadProgressDialog(activity).setProgress(Integer.parseInt(values[0]));
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        activity.showDialog(4);
    }

    /**
     * Same as onProgressUpdate, but takes varargs.
     */
    private void updateProgress(String... values)
    {
        LockHomeActivity.getDownloadProgressDialog(activity).setProgress(Integer.parseInt(values[0]));
    }

    /**
     * True when the download folder holds a file with exactly this name. A missing folder gives
     * false, because listFiles returns null.
     */
    private static boolean hasDownloadedFile(String fileName)
    {
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = new File(downloadDir).listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                File file = files[i];
                if (file.getName().equals(fileName))
                    return true;
            }
        }
        return false;
    }

    /**
     * Same install sequence as onPostExecute, but without checking a download result.
     */
    private void installDownloadedApk()
    {
        activity.dismissDialog(4);
        String apkName = LockHomeActivity.getUpdateFileName(activity);
        boolean apkFound = false;
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = new File(downloadDir).listFiles();
        if (files != null)
        {
        	for (int i = 0; i < files.length; i++)
        	{
                File file = files[i];
                if (file.getName().equals(apkName))
                {
                    apkFound = true;
                    break;
                }
        	}
        }
        if (apkFound)
        {
        	String apkPath = Environment.getExternalStorageDirectory() + "/appdownload/" + LockHomeActivity.getUpdateFileName(activity);
        	
        	final ProgressDialog pd = ProgressDialog.show(activity, "", activity.getString(R.string.sttlive_is_exiting), true);
            activity.getApp().cancelConnectOnline();

            new Thread(new RemoveDataRunnable(activity)).start();

            activity.getApp().logout(new CleanupCallbacks(activity));

        	if (pd != null)
            {
            	try
                {
            		if (pd.isShowing())
            			pd.dismiss();
                }
            	catch (Exception e)
            	{

                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
            return;
        }
    }

    /**
     * Deletes every entry directly inside the download folder; File.delete does not remove
     * subfolders that are not empty.
     */
    private static void clearDownloadDir()
    {
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = new File(downloadDir).listFiles();
        if (files != null && files.length > 0)
        {
            for (int i = 0; i < files.length; i++)
                files[i].delete();

        }
    }
}
