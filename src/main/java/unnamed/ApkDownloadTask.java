/*
 * Downloads an APK from a URL into the external storage folder /appdownload/ and then opens the
 * system package installer on it. onPreExecute shows a progress dialog on the home activity.
 * doInBackground runs downloadFile, which streams the file and publishes percent strings that
 * onProgressUpdate writes into HomeActivity's download dialog. onPostExecute dismisses the dialog
 * and launches the installer only when the download returned a path and a file with the name from
 * HomeActivity.getApkFile is in the folder. On failure, downloadFile logs the error and posts
 * ErrorDialogRunnable to the UI thread.
 */
package unnamed;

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

import se.evvitor.sttmobile.activity.HomeActivity;

public final class ApkDownloadTask extends AsyncTask
{
    /**
     * Package-visible so that ErrorDialogRunnable can reach the activity and show the error
     * dialog.
     */
    final HomeActivity activity;

    private ApkDownloadTask(HomeActivity homeActivity)
    {
        super();
        activity = homeActivity;
    }

    public ApkDownloadTask(HomeActivity homeActivity, byte unused)
    {
        this(homeActivity);
    }

    /**
     * Runs on the worker thread. The execute arguments must arrive as a String[] whose first
     * element is the URL. The returned path, or null on failure, becomes onPostExecute's result.
     */
    protected final Object doInBackground(Object params[])
    {
        String urls[] = (String[])params;
        return downloadFile(urls);
    }

    protected final void onPostExecute(Object result)
    {
        byte apkFound = 0;
        activity.dismissDialog(4);
        String apkName = HomeActivity.getApkFile(activity);
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        // listFiles returns null when the folder does not exist, which leaves apkFound at 0 and
        // skips the install.
        File files[] = (new File(downloadDir)).listFiles();
        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
                if(files[i].getName().equals(apkName))
                {
                    apkFound = 1;
                    break;
                }

        }
        // Both checks matter. A download that throws midway can leave a partial file with the
        // right name, and its null result keeps that file from being installed.
        if(apkFound != 0 && result != null)
        {
            HomeActivity.refresh(activity);
            String apkPath = Environment.getExternalStorageDirectory() + "/appdownload/" + HomeActivity.getApkFile(activity);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The VIEW action with the package-archive MIME type passes the file URI to the
            // installer. NEW_TASK starts it in its own task.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    protected final void onProgressUpdate(Object params[])
    {
        String values[] = (String[])params;
        // values[0] is the percent string built in downloadFile, parsed back into the dialog's
        // progress value.
        HomeActivity.getDownloadDialog(activity).setProgress(Integer.parseInt(values[0]));
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        // This is the same dialog id that onPostExecute dismisses, so each run shows the dialog
        // once and hides it once.
        activity.showDialog(4);
    }

    private String downloadFile(String... urls)
    {
        InputStream bufferedinputstream = null;
        OutputStream outputstream = null;
        try
        {
            URL url = new URL(urls[0]);
            URLConnection urlconnection = url.openConnection();
            urlconnection.connect();
            // The length comes from this connection, while the bytes are read from a separate
            // stream opened by url.openStream(). A value of -1 (no length sent) turns off progress
            // updates below.
            int contentLength = urlconnection.getContentLength();
            bufferedinputstream = new BufferedInputStream(url.openStream());
            String downloadDir = Environment.getExternalStorageDirectory() + "/appdownload/";
            File dir = new File(downloadDir);
            // A new folder is created; an existing one is emptied first, so only the new APK
            // remains in it.
            if(!dir.exists())
            {
                dir.mkdirs();
            } else
            {
                // Remove earlier downloads before saving the new file
                clearDownloadDir();
            }
            File apkFile = new File(dir, HomeActivity.getApkFile(activity));
            outputstream = new FileOutputStream(apkFile);
            byte buffer[] = new byte[1024];
            long totalRead = 0L;
            int bytesRead;
            while((bytesRead = bufferedinputstream.read(buffer)) != -1) 
            {
                totalRead += bytesRead;
                if(contentLength > 0)
                {
                    String progress[] = new String[1];
                    // The product is computed in long so 100 * totalRead cannot overflow. Example:
                    // 524288 bytes read of 2097152 gives 52428800 / 2097152 = 25.
                    progress[0] = "" + (int)((100L * totalRead) / (long)contentLength);
                    publishProgress(progress);
                }
                outputstream.write(buffer, 0, bytesRead);
            }
            // The streams are closed before returning, so the file is complete on disk when
            // onPostExecute scans the folder.
            outputstream.flush();
            outputstream.close();
            bufferedinputstream.close();
            return apkFile.getPath();
        }
        catch(Exception e)
        {
            // A bad URL, a network error or a file error all end here. The error dialog has to be
            // posted with runOnUiThread because this code runs on the worker thread.
            MessageLog.log((new StringBuilder()).append("exception when download: ").append(e.getMessage()).toString());
            activity.runOnUiThread(new ErrorDialogRunnable(this));
        }
        finally
        {
            // Close failures are swallowed, so an exception partway through still releases both
            // streams before null is returned.
            try { if(outputstream != null) outputstream.close(); } catch(IOException ioexception) { }
            try { if(bufferedinputstream != null) bufferedinputstream.close(); } catch(IOException ioexception) { }
        }
        return null;
    }

    private void updateProgress(String... values)
    {
        HomeActivity.getDownloadDialog(activity).setProgress(Integer.parseInt(values[0]));
    }

    /**
     * Performs the same install step as onPostExecute but relies only on the folder scan, with no
     * download result to check.
     */
    private void installDownloadedApk()
    {
        boolean apkFound = false;
        activity.dismissDialog(4);
        String apkName = HomeActivity.getApkFile(activity);
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = (new File(downloadDir)).listFiles();
        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
                if(files[i].getName().equals(apkName))
                {
                    apkFound = true;
                    break;
                }

        }
        if(apkFound)
        {
            HomeActivity.refresh(activity);
            String apkPath = Environment.getExternalStorageDirectory() + "/appdownload/" + HomeActivity.getApkFile(activity);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    /**
     * Scans the folder for an exact name match. Returns false when the folder is missing or empty.
     */
    private static boolean apkExists(String fileName)
    {
        boolean found = false;
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = (new File(downloadDir)).listFiles();
        if(files != null)
        {
            for(int i = 0; i < files.length; i++)
            {
                if(!files[i].getName().equals(fileName))
                    continue;
                found = true;
                break;
            }

        }
        return found;
    }

    /**
     * Deletes each entry that listFiles returns, ignoring each delete's result.
     */
    private static void clearDownloadDir()
    {
        String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File files[] = (new File(downloadDir)).listFiles();
        if(files != null && files.length > 0)
        {
            for(int i = 0; i < files.length; i++)
                files[i].delete();

        }
    }
}
