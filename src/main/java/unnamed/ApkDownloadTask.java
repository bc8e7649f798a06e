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
    final HomeActivity activity;

    private ApkDownloadTask(HomeActivity homeactivity)
    {
        super();
        activity = homeactivity;
    }

    public ApkDownloadTask(HomeActivity homeactivity, byte byte0)
    {
        this(homeactivity);
    }

    protected final Object doInBackground(Object aobj[])
    {
        String as[] = (String[])aobj;
        return downloadFile(as);
    }

    protected final void onPostExecute(Object obj)
    {
        byte flag = 0;
        activity.dismissDialog(4);
        String s = HomeActivity.getApkFile(activity);
        String s2 = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File afile[] = (new File(s2)).listFiles();
        if(afile != null)
        {
            for(int i = 0; i < afile.length; i++)
                if(afile[i].getName().equals(s))
                {
                    flag = 1;
                    break;
                }

        }
        if(flag != 0 && obj != null)
        {
            HomeActivity.refresh(activity);
            String s1 = Environment.getExternalStorageDirectory() + "/appdownload/" + HomeActivity.getApkFile(activity);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(s1)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    protected final void onProgressUpdate(Object aobj[])
    {
        String as[] = (String[])aobj;
        HomeActivity.getDownloadDialog(activity).setProgress(Integer.parseInt(as[0]));
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        activity.showDialog(4);
    }

    private String downloadFile(String... as)
    {
        InputStream bufferedinputstream = null;
        OutputStream outputstream = null;
        try
        {
            URL url = new URL(as[0]);
            URLConnection urlconnection = url.openConnection();
            urlconnection.connect();
            int i = urlconnection.getContentLength();
            bufferedinputstream = new BufferedInputStream(url.openStream());
            String s = Environment.getExternalStorageDirectory() + "/appdownload/";
            File file = new File(s);
            if(!file.exists())
            {
                file.mkdirs();
            } else
            {
                // Remove earlier downloads before saving the new file
                clearDownloadDir();
            }
            File file1 = new File(file, HomeActivity.getApkFile(activity));
            outputstream = new FileOutputStream(file1);
            byte abyte0[] = new byte[1024];
            long l = 0L;
            int j;
            while((j = bufferedinputstream.read(abyte0)) != -1) 
            {
                l += j;
                if(i > 0)
                {
                    String as1[] = new String[1];
                    as1[0] = "" + (int)((100L * l) / (long)i);
                    publishProgress(as1);
                }
                outputstream.write(abyte0, 0, j);
            }
            outputstream.flush();
            outputstream.close();
            bufferedinputstream.close();
            return file1.getPath();
        }
        catch(Exception exception1)
        {
            MessageLog.log((new StringBuilder()).append("exception when download: ").append(exception1.getMessage()).toString());
            activity.runOnUiThread(new ErrorDialogRunnable(this));
        }
        finally
        {
            try { if(outputstream != null) outputstream.close(); } catch(IOException ioexception) { }
            try { if(bufferedinputstream != null) bufferedinputstream.close(); } catch(IOException ioexception) { }
        }
        return null;
    }

    private void updateProgress(String... as)
    {
        HomeActivity.getDownloadDialog(activity).setProgress(Integer.parseInt(as[0]));
    }

    private void installDownloadedApk()
    {
        boolean flag = false;
        activity.dismissDialog(4);
        String s = HomeActivity.getApkFile(activity);
        String s2 = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File afile[] = (new File(s2)).listFiles();
        if(afile != null)
        {
            for(int i = 0; i < afile.length; i++)
                if(afile[i].getName().equals(s))
                {
                    flag = true;
                    break;
                }

        }
        if(flag)
        {
            HomeActivity.refresh(activity);
            String s1 = Environment.getExternalStorageDirectory() + "/appdownload/" + HomeActivity.getApkFile(activity);
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(s1)), "application/vnd.android.package-archive");
            activity.startActivity(intent);
        }
    }

    private static boolean apkExists(String s)
    {
        boolean flag = false;
        String s1 = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File afile[] = (new File(s1)).listFiles();
        if(afile != null)
        {
            for(int i = 0; i < afile.length; i++)
            {
                if(!afile[i].getName().equals(s))
                    continue;
                flag = true;
                break;
            }

        }
        return flag;
    }

    private static void clearDownloadDir()
    {
        String s = Environment.getExternalStorageDirectory().getPath() + "/appdownload/";
        File afile[] = (new File(s)).listFiles();
        if(afile != null && afile.length > 0)
        {
            for(int i = 0; i < afile.length; i++)
                afile[i].delete();

        }
    }
}
