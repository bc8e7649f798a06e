/*
 * Keeps a bounded in-memory log of timestamped lines as a doubly linked list, reached through one
 * lazily created shared instance capped at 200 entries. The static add and addError go through
 * addLogEntry, which links each new line in at the newest end and unlinks the oldest once the cap
 * is passed. getEntryStrings walks back from the oldest entry, so getLog returns lines in the
 * order they were added, joined with <br/>.
 */
package se.evvitor.sttmobile.log;

import java.util.Vector;

import se.evvitor.sttmobile.util.CalendarUtil;
import se.evvitor.sttmobile.util.StringUtil;

/** Log box used to keep log of important events. If enabled the users can
    use the log to send information about errors they experience to
    support. */
public class EventLog {
  /**
   * Oldest kept entry; it is static so the static readers can start their walk here without an
   * instance.
   */
  static Entry lastEntry;
  Entry firstEntry;
  static boolean extraDebuggingEnabled = false;
  
  static boolean mailHasBeenSent = false;
  static EventLog eventLog = null;
  static boolean printLog = true;
  static int entryCount = 0;
  int maxEntryCount;
  
  static final int LOG_SIZE_LIMIT = 20000;

  String LogFile = "logfile_" + CalendarUtil.getDateTimeString() + ".txt"; 
  String LogFile2 = "newlogfile_" + CalendarUtil.getDateTimeString() + ".txt"; 

  public EventLog(int max) { 
    entryCount = 0; 
    maxEntryCount = max; 
  }
  
  public static void enableExtraDebugging(boolean enable) {
    extraDebuggingEnabled = enable;
  }
  
  public static EventLog getInstance() {
    if (eventLog == null)
      eventLog = new EventLog(200);
    return eventLog;
  }

  /**
   * The throwable only reaches the stack trace output; just str is written to the log.
   */
  public static void addError(final String str, final Throwable throwable) {

    if (throwable != null) {
      throwable.printStackTrace();   
    }
    if (printLog) {
      getInstance().addLogEntry(str);
      System.out.println(str); 
    }
  }

  public static void add(String str) {
    if (printLog) {
      getInstance().addLogEntry(str);
    }
  }

  public synchronized void addLogEntry(String str) {
    if (!printLog)
      return;
    
    try {
      StringBuffer sb = new StringBuffer(CalendarUtil.getTimeString());
      sb.append(": ");
      sb.append(str);
      str = sb.toString();

      if (printLog) {
        System.out.println(str); 
      }
      entryCount++;
      if (lastEntry == null)
        firstEntry = lastEntry = new Entry(null, null, str);
      else {
        // drop the oldest entry when the limit is exceeded
        if (entryCount > maxEntryCount) {          
          // With the cap of 200, the 201st line raises the count to 201; it drops back to 200 as
          // the oldest entry is cut off, and then the new one is linked in.
          entryCount--;
          lastEntry.prevEntry.nextEntry = null;
          lastEntry = lastEntry.prevEntry;
        }
        firstEntry = new Entry(firstEntry, null, str);
      }
    } catch (Exception e) {
    }
  }
  
  public static String getLog() {
    return StringUtil.join(getEntryStrings(), "<br/>");
  }
  
  public static Vector<String> getEntryStrings() {
    Vector<String> v = new Vector<String>(entryCount);
    
    // prevEntry points toward newer entries, so this walk runs from oldest to newest.
    for (Entry se = lastEntry; se != null; se = se.prevEntry)
      v.addElement(se.str);
    
    return v;
  }

  public synchronized String toString() {
    return StringUtil.join(getEntryStrings(), "<br/>");   
  }

  class Entry {
    Entry nextEntry;
    Entry prevEntry;
    String str;

    Entry(Entry nextEntry, Entry prevEntry, String str) {
      this.nextEntry = nextEntry;
      this.prevEntry = prevEntry;
      this.str = str;

      if (nextEntry != null)
        nextEntry.prevEntry = this;
      if (prevEntry != null)
        prevEntry.nextEntry = this;
    }
  }     
}
