/*
 * Holds status messages waiting to go to the server. Each enqueued message is written to its own
 * file and inserted into an in-memory Vector kept in send-time order, and the stored files are
 * loaded into that Vector at construction. sendPending hands the first entries, at most 20, to a
 * BatchSendTask. That task deletes the same number of head entries and their files once it is sent
 * or cancelled, using the shared batchCount.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import se.evvitor.sttmobile.data.StatusMessage;

public final class StatusMessageQueue {
	private static final int MAX_BATCH_SIZE = 20;
	StatusMessageStorage store = new StatusMessageStorage();

	Vector queue;

	/**
	 * Size of the last batch built; BatchSendTask reads it to know how many head entries to
	 * delete.
	 */
	int batchCount = 0;
	
	private Date lastSendTime;

	 private SessionManager app;

	/**
	 * Constructor.
	 * 
	 * @param app Currently executing SessionManager.
	 */
	public StatusMessageQueue(SessionManager app) {
		this.app = app;
		// Load already waiting messages.
		queue = store.loadAllMessages();
	}

	/**
	 * Enqueues a status message and saves it to storage.
	 */
	public final void enqueue(StatusMessage message) {
		// Bail out if we have no queue.
		if (queue == null)
			return;
		message.setWhenPutIntoQueueTime();
		// The file is written before the message enters the Vector; a failed write is only logged,
		// and the message is still queued in memory without a stored copy.
		synchronized (store) {
			try {
				File file = store.getMessageFile(message);
				ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file));
				try {
					stream.writeObject(message);
				} finally {
					stream.close();
				}
			} catch (IOException e) {
				MessageLog.logError("Failed to save status message.", e);
			}
		}
		synchronized (queue) {
			this.insertSorted(message); // Add the message to queue.
		}
	}

	public final void sendPending() {
	
		if ((app.isLoggedIn()) && (queue != null)) {
			if (queue.size() > 0) {
				// The batch is capped at MAX_BATCH_SIZE: with 35 queued, batchCount is 20 and
				// entries 0 to 19 go out; with 7 queued, all 7 do.
				if (queue.size() > MAX_BATCH_SIZE) {
					batchCount = MAX_BATCH_SIZE;
				} else {
					batchCount = queue.size();
				}
				
				StatusMessageXml[] messages = new StatusMessageXml[batchCount];

				for (int i = 0; i < batchCount; i++) {
					messages[i] = new StatusMessageXml((StatusMessage) queue.get(i));
				}
				
				// Entries are not removed here; BatchSendTask removes them when the send completes
				// or is cancelled.
				app.getOnlineConnection().send(new BatchSendTask(this, messages));
			}
		}
	}

	/**
	 * Adds a status message to the queue, sorted according to the time it is
	 * to be sent.
	 * 
	 * @param message Message to add.
	 */
	private void insertSorted(StatusMessage message) {
		// ********************************
		// INSERTION SORT
		// ********************************
		// Insert object sorted.
		int index = 0;
		
		Enumeration enumeration = queue.elements();
		
		while (enumeration.hasMoreElements()) {
			// Inserts before the first entry whose send time is strictly later, so equal times
			// keep enqueue order; with times 10, 20, 20, 30 a new 20 lands at index 3.
			if(((StatusMessage) enumeration.nextElement()).getTimeToSend().getTime() > message.getTimeToSend().getTime()){
				queue.insertElementAt(message,index);
				return;
			}
			index++;
		}			
		queue.addElement(message);
	}

	private int size() {
		int s = queue.size();
		return s;
	}
	private void sendBatch() {
		if ((app.isLoggedIn()) && (queue != null)) {

			if (queue.size() > 0) {
				if (queue.size() > MAX_BATCH_SIZE) {
					batchCount = MAX_BATCH_SIZE;
				} else {
					batchCount = queue.size();
				}
				StatusMessageXml[] messages = new StatusMessageXml[batchCount];

				for (int i = 0; i < batchCount; i++) {
					messages[i] = new StatusMessageXml((StatusMessage) queue.get(i));
				}
				
				app.getOnlineConnection().send(new BatchSendTask(this, messages));
				// Unlike sendPending, this empties the whole Vector right after handing the batch
				// over.
				queue.removeAllElements();
			}
		}
	}

	public final void clearStored() {
		// Only the stored files are removed; the in-memory Vector is left as it is.
		store.removeAllMessages();
	}

	private void loadStored() {
		
		Vector stored = store.loadAllMessages();
		int number = stored.size();
		if (number > 0) {
			for (int i = 0; i < number; i++) {
				StatusMessage m = (StatusMessage) stored.elementAt(i);
				// Messages not already in the Vector, as judged by equals, are appended at the end
				// rather than inserted by send time.
				if (!queue.contains(m))
					queue.add(m);
			}
		}
	}
}
