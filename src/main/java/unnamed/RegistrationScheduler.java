/*
 * Queues registration messages in RegistrationStorage and sends them one at a time through the
 * dm80 client. queueMessage saves a message, and one second later sendNext runs on the main
 * thread, loads a stored message and sends it with a RegistrationSendCallback. scheduledTime holds
 * back a second send while one is pending; the callback clears it and reschedules sendNext on the
 * Timer, after shortDelay on ack or nack and after longDelay on cancel. Each schedule call cancels
 * the previous timer task, so only one timer retry waits at a time. The class also holds static
 * string helpers.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.data.RegistrationMessage;

public class RegistrationScheduler {

	/**
	 * A single Timer thread runs RetryTask and ScheduledRetryTask, so sendNext also runs off the
	 * main thread.
	 */
	private Timer timer;
	/**
	 * The one pending timer retry, replaced on each schedule call and null after cancelRetryTask.
	 */
	private TimerTask retryTask;
	
	/**
	 * 3*60*1000 = 180000 ms, the three-minute wait used by scheduleRetryDefault.
	 */
	private long longDelay;
	/**
	 * 2000 ms wait after an ack or nack; package-private so RegistrationSendCallback can read it.
	 */
	long shortDelay;
	
	/**
	 * Bound to the main looper, so the queued checks run sendNext on the main thread.
	 */
	private Handler handler;
	
	/**
	 * Package-private so RegistrationSendCallback can delete a message once it is acknowledged.
	 */
	RegistrationStorage messageStore;
	
	private SessionManager controller;
	
	public RegistrationScheduler(SessionManager sessionManager, Context context) {
		this.timer = new Timer();
		this.longDelay = 3*60*1000;
		this.shortDelay = 2000;
		this.handler = new Handler(Looper.getMainLooper());
		this.scheduledTime = null;
		this.messageStore = new RegistrationStorage(context);
		this.controller = sessionManager;
	}


	public final void queueMessage(RegistrationMessage message){
		// The message is stored before any send. Only an ack deletes it, so after a nack or cancel
		// it stays to be sent again.
		messageStore.saveRegistration(message);
		handler.postDelayed(new RetryRunnable(this),1000);
		
	}
	
	 private void removeById(long id) {
		 messageStore.deleteRegistration(id);
	}
	
	/**
	 * Non-null while a send is in flight. While it lies in the future, sendNext defers to
	 * scheduleRetryDefault instead of sending again. The callback resets it to null on every
	 * outcome.
	 */
	Date scheduledTime;
	
	public final void sendNext(){
		
		// A null result means the store is empty. Nothing is sent or rescheduled, so the loop
		// stops until the next queueMessage.
		RegistrationMessage loadedMessage = messageStore.loadRegistration();
		
		if(loadedMessage != null){
			if(scheduledTime != null){
				if(scheduledTime.getTime() >= AppIcon.now().getTime() ){
					MessageLog.log("The RegistrationMessage was scheduled to be sent later.");
					scheduleRetryDefault();
					return;
				}
			}
			
			// Marks the send as pending until the time that AppIcon.addSeconds computes from now.
			scheduledTime = AppIcon.addSeconds(AppIcon.now(), 2000);
			
			// The loaded message goes in twice: once as the message to send, and once as the one
			// whose id an ack deletes.
			SessionManager.getDm80Client().sendMessage(new RegistrationSendCallback(this, loadedMessage, loadedMessage));
		
		}
	}

	/**
	 * Cancelling first keeps at most one retry queued on the timer.
	 */
	final void scheduleRetryAfter(long schedulemsec) {
		cancelRetryTask();
		retryTask = new RetryTask(this);
		timer.schedule(retryTask, schedulemsec);
	}

	final void scheduleRetryDefault() {
		cancelRetryTask();
		retryTask = new ScheduledRetryTask(this);
		timer.schedule(retryTask, longDelay);
	}

	/**
	 * TimerTask.cancel stops the task if it has not run yet; the Timer thread itself stays alive
	 * for later schedules.
	 */
	private void cancelRetryTask() {
		if (retryTask != null) {
			retryTask.cancel();
			retryTask = null;
		}
	}
	

	/**
	 * Posts the same one-second main-thread check that queueMessage posts.
	 */
	private void postDelayedCheck() {
		handler.postDelayed(new RetryRunnable(this), 1000);
		
	}

	/**
	 * This constructor leaves timer, handler, store and controller null and both delays zero, so
	 * the scheduling methods need the other constructor.
	 */
	public RegistrationScheduler() {
	}

	
	/**
	 * Literal replacement with no regex. search must be non-empty, or indexOf keeps matching at the
	 * same position. Example: ("a.b.c", ".", "/") gives "a/b/c".
	 */
	private static String replaceAll(String subject, String search, String replacement) {
		StringBuilder buffer = new StringBuilder();
		
		int prev = 0;
		int pos  = subject.indexOf(search);
		
		int searchLength = search.length();

		while (pos != -1)
		{
			buffer.append(subject.substring(prev, pos)).append(replacement);
			// prev skips past the whole match, so matches never overlap: ("aaa", "aa", "b") gives
			// "ba".
			prev = pos + searchLength;
			pos  = subject.indexOf(search, prev);
		}

		buffer.append(subject.substring(prev, subject.length()));
		
		return buffer.toString();
		}

	/**
	 * A negative width pads on the left and a positive one on the right, to |width| characters.
	 * Example: (7, -3, "0") gives "007". Longer input is returned unchanged.
	 */
	private static String pad(Object subject, int width, String filler) {
		String buffer = new String();

	int	padding = Math.abs(width) - subject.toString().length();

	String response = subject.toString();

	if( padding > 0) {
	for( int i = 0; i < padding; i++ ) {

			// The whole filler is added once per missing character, so a longer filler overshoots
			// |width|: (7, 3, "ab") gives "7abab".
			buffer = buffer+filler;
	}

	if( width < 0)
		response = buffer+response;  // left pad
	else
		response += buffer;       // right pad
	}     

	return response;
	}

	/**
	 * Joins the elements' string forms with joint, and an empty vector gives "". The first element
	 * is appended even when null, and later nulls are skipped: [a, null, b] with "," gives "a,b",
	 * while [null, b] gives "null,b".
	 */
	private static String join(Vector pieces, String joint) {

		StringBuilder buffer = new StringBuilder();

		Enumeration en = pieces.elements();

		while (en.hasMoreElements()) {
		
			Object o = en.nextElement();
			
			buffer.append(o);
		
			while (en.hasMoreElements())
				{
				o = en.nextElement();
				
				if(o != null)
					{
				buffer.append(joint);
				buffer.append(o);
					}
				}
		}
		return buffer.toString();
	}

	
private static String joinReversed(Vector pieces, String joint) {

	StringBuilder buffer = new StringBuilder();

	int i = pieces.size();

	while (i > 0)
	{
	buffer.append(pieces.elementAt(i--));
	
	while (i > 0)
	{
	buffer.append(joint);
	buffer.append(pieces.elementAt(i--));
	}
	
	i--;
	}

	return buffer.toString();
}
	
	
/**
 * Trims the input and splits it at each delimiter. A blank input gives an empty array. Pieces
 * before a delimiter are trimmed but the final piece is not, and a trailing delimiter adds no
 * empty piece. Example: split(" a , b ,", ',') gives ["a", "b"], and split("a , b", ',') gives
 * ["a", " b"].
 */
public static String[] split(String subject, char delimeter) {
	
	subject = subject.trim();
	
	if (subject.length() == 0)
		return new String[] {};

	int len = subject.length();
	
	int nDelims = 1;
	
	// A delimiter in the last position is not counted, because no piece follows it.
	for (int charIndex = 0; charIndex < len; charIndex++)
		if (delimeter == subject.charAt(charIndex) && charIndex != len - 1)
			nDelims++;
	
	String[] res = new String[nDelims];
	int delimIndex = 0;
	int pieceIndex = 0;
	
	int delimIndexPlus = 0;
	for (int i = 0; i < len; i++)
	{
		if (delimeter == subject.charAt(i))
			{
			delimIndex = i;
			res[pieceIndex++] = subject.substring(delimIndexPlus, i).trim();
			delimIndexPlus = i + 1;
		}
	}
	
	// the last piece is kept unless the string ended with the delimiter
	if (delimeter != subject.charAt(len - 1))
		res[pieceIndex] = subject.substring(delimIndexPlus, len);
	
	return res;
	}
		
	private static boolean containsIgnoreCase(String in, String what) {
		// A null in gives false rather than throwing.
		if (in == null)
			return false;
		
		return in.toLowerCase().indexOf(what) != -1;
		}
	
	/**
	 * Keeps at most chars characters; a shorter string comes back whole, so ("abc", 5) gives
	 * "abc".
	 */
	private static String truncate(String target, int chars) {
		
		return target.substring(0, Math.min(target.length(), chars));
		
		}	
	
	/**
	 * With no dot, lastIndexOf gives -1 and the whole string is returned: "a.b.C" gives "C", and
	 * "abc" gives "abc".
	 */
	public static String afterLastDot(String in){
		return in.substring(in.lastIndexOf('.')+1);
		}
	
	/**
	 * Applies the same cut to the class name. A nested class keeps its $ part, so "x.Outer$Inner"
	 * gives "Outer$Inner".
	 */
	private static String simpleName(Class desired) {
		String	whole	= desired.getName();
			
			return whole.substring(whole.lastIndexOf('.')+1);

	}




}
