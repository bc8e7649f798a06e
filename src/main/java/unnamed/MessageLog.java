/*
 * Keeps the latest log messages in memory, at most 200, and also passes each one to Crashlytics.
 * The static log and logError calls go through one lazily created instance to append2. That method
 * prefixes the time, links a new LogEntry after the tail and, once the count passes the limit,
 * moves the head on to drop the oldest message. getLogText and toString walk the chain from the
 * head and join the messages with <br/>.
 */
package unnamed;

import android.os.Environment;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;
import se.evvitor.sttmobile.util.StringUtil;

public final class MessageLog {

	private static int limit = 20000;

	private String newLogFileName;
	private static LogEntry head;
	private LogEntry tail;
	private int maxSize;
	private static boolean verbose;
	private static boolean enabled = false;
	private static int size = 0;
        
        private String logFileName;
        private static boolean persistent;
	
  private static MessageLog instance = null;
	/**
	 * Creates the single instance on first call, sized for 200 entries.
	 */
	private static MessageLog get() {
		if (instance == null) {
			int logSize = 200;
			instance = new MessageLog(logSize);			
		}
		return instance;
	}

	private MessageLog(int size0){
          

          logFileName = "logfile_" + AppIcon.formatDateTimeKey(AppIcon.now()) +".txt";
          newLogFileName = "newlogfile_" + AppIcon.formatDateTimeKey(AppIcon.now()) +".txt";
		size = 0;
		maxSize = size0;
	}

	private static void setEnabled(boolean enabled0) {
	}

	/**
	 * A given throwable is reported to Crashlytics on its own; the message is logged either way.
	 */
	public static void logError(String s, Throwable exp) {
		if (exp != null) {
			Crashlytics.getInstance().core.logException(exp);
		}
		get().append2(s);
	}
	
     
	public static void log(String s) {
		get().append2(s);
	}
	/**
	 * With maxSize 200, the 201st message lifts size to 201, so size goes back to 200 and the head
	 * moves one entry on before the new entry goes after the tail, leaving 200 entries.
	 */
	private synchronized void append2(String s) {
		try {
			s = AppIcon.formatTime(AppIcon.now()) + ": " + s;
			Crashlytics.getInstance().core.log(s);
			size++;
			
			if (head == null) {
				head = new LogEntry(this, null, null, s);
				tail = head;
			} else {
				if (size > maxSize) {
					size--;
					head = head.next;
				}
				LogEntry last = new LogEntry(this, tail, null, s);
				tail = last;
			}
		} catch (Exception exp) {
			Crashlytics.logException(exp);
		}
	}
        
        private static void writeToFile(String text){
          try{
              File root = Environment.getExternalStorageDirectory();
              if (root.canRead()){
                File gpxfile = new File(root, "LogFile_NEW.txt");
                FileWriter gpxwriter = new FileWriter(gpxfile,true);

                gpxwriter.append(text);
                gpxwriter.append(System.getProperty("line.separator"));
                gpxwriter.flush();
                gpxwriter.close();


                }
          }
          catch(IOException e)
          {
           System.out.println("errorMessage, reading: "+e.getMessage());
          } 
      }

	public static String getLogText() {
		String text = StringUtil.join(getEntries(), "<br/>");
		return text;
	}

	private static Vector getEntries() {
		Vector res = new Vector(size);
		LogEntry cur = head;
		while (cur != null) {
			res.addElement(cur.message);
			cur = cur.next;
		}
		return res;
	}

	@Override
	public synchronized String toString() {
		String s = StringUtil.join(getEntries(), "<br/>");
		return s;
	}

}
