/*
 * Keeps lock-user messages as one serialized file each in a private app directory whose name the
 * caller passes to every method, so one instance can serve several directories. Each file is named
 * after the message's queue time in milliseconds, so later code finds a message's file again from
 * the message alone. saveMessage writes a file, the load methods deserialize every file in the
 * directory, and the delete methods load everything, pick matches and remove them one file at a
 * time. All methods lock on the instance, and because Java monitors are reentrant the nested calls
 * from one method into another do not deadlock.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.LoggConsumer;
import se.evvitor.sttmobile.data.LastusedLockUserMessage;

public final class LastusedLockUserMessageStorage {

	/**
	 * Two messages queued in the same millisecond map to the same name, so saving the second
	 * overwrites the first; for example, a queue time of 1234 ms gives the file name "1234".
	 */
	private static String getMessageFileName(LastusedLockUserMessage message) {
		return String.valueOf(message.getTimeWhenPutIntoQueue().getTime());
	}

	/**
	 * getDir creates the directory when it does not exist yet, so callers never see a missing
	 * directory.
	 */
	private static File getDirectory(String directoryName) {
		return ApplicationState.getContext().getDir(directoryName, Context.MODE_PRIVATE);
	}

	/**
	 * createNewFile leaves an existing file untouched and creates an empty one otherwise, so this
	 * is used both to open a file for writing and to find one for deletion.
	 */
	public File getMessageFile(LastusedLockUserMessage message, String directoryName) throws IOException {
		File dir = getDirectory(directoryName);
		File file = new File(dir, getMessageFileName(message));
		file.createNewFile();
		return file;
	}

	/**
	 * Closing the ObjectOutputStream also closes fileOut on success; on a write failure the stream
	 * is closed and the partly written file is deleted before the exception reaches the outer
	 * catch, which only logs it.
	 */
	public final void saveMessage(LastusedLockUserMessage message, String directoryName) {
		synchronized (this) {
			try {
				File file = getMessageFile(message, directoryName);
				FileOutputStream fileOut = new FileOutputStream(file);
				try {
					ObjectOutputStream out = new ObjectOutputStream(fileOut);
					out.writeObject(message);
					out.close();
				} catch (IOException writeEx) {
					fileOut.close();
					file.delete();
					throw writeEx;
				}
			} catch (IOException ex) {
				MessageLog.logError("Failed to save lastlockusers message.", ex);
			}
		}
	}

	/**
	 * Because getMessageFile creates an empty file when none exists, delete normally succeeds and
	 * the error is logged only when the file system refuses the removal.
	 */
	private void deleteMessageFile(LastusedLockUserMessage message, String directoryName) {
		synchronized (this) {
			try {
				File fileToDelete = getMessageFile(message, directoryName);
				if (fileToDelete.delete() == false) {
					MessageLog.logError("Failed to delete lastlockusers message file.", null);
				}
			} catch (IOException ex) {
				MessageLog.logError("Failed to delete lastlockusers message file.", ex);
			}
		}
	}

	/**
	 * Matching uses the consumer's equals method, so every stored message whose consumer compares
	 * equal is removed.
	 */
	private void deleteMessagesForConsumer(LoggConsumer informationObject, String directoryName) {
		synchronized (this) {
			try {
				Vector messages = loadAllMessages(directoryName);

				if (messages.size() > 0) {
					Iterator iter = messages.iterator();
					while (iter.hasNext()) {
						LastusedLockUserMessage element = (LastusedLockUserMessage) iter.next();

						if (element.consumer.equals(informationObject)) {
							deleteMessageFile(element, directoryName);
						}
					}
				}
			} catch (Exception ex) {
				MessageLog.logError("Failed to delete lastlockusers message file.", ex);
			}
		}
	}

	/**
	 * Any failure on any file, whether I/O, deserialization or a cast, stops the loop, logs the
	 * error and wipes the whole directory; the messages read before the failure are still
	 * returned.
	 */
	private Vector loadAllMessages(String directoryName) {
		synchronized (this) {
			File f;
			String s[];
			File file;
			ObjectInputStream in;
			LastusedLockUserMessage message;
			Vector v = new Vector();
			try {
				f = getDirectory(directoryName);
				s = f.list();
				for (int i = 0; i < s.length; i++) {
					file = new File(f, s[i]);
					FileInputStream fileIn = new FileInputStream(file);
					try {
						in = new ObjectInputStream(fileIn);

						message = (LastusedLockUserMessage) in.readObject();
						v.addElement(message);
					} finally {
						fileIn.close();
					}
				}
			} catch (Exception ex) {
				MessageLog.logError("Failed to load all lastlockusers messages.", ex);
				deleteAllMessages(directoryName);
			}
			return v;
		}
	}

	/**
	 * Returns only each message's consumer, inserting each at index 0, so the result is in reverse
	 * of the order File.list returns; unlike loadAllMessages, a failure only logs and deletes
	 * nothing.
	 */
	public final Vector loadConsumerMessages(String directoryName) {
		synchronized (this) {
			File f;
			String s[];
			File file;
			ObjectInputStream in;
			LastusedLockUserMessage message;
			Vector v = new Vector();
			try {
				f = getDirectory(directoryName);
				s = f.list();
				for (int i = 0; i < s.length; i++) {
					file = new File(f, s[i]);
					FileInputStream fileIn = new FileInputStream(file);
					try {
						in = new ObjectInputStream(fileIn);

						message = (LastusedLockUserMessage) in.readObject();
						v.add(0, message.consumer);
					} finally {
						fileIn.close();
					}
				}
			} catch (Exception ex) {
				MessageLog.log("Failed to load all lastlockusers messages2: " + ex);
			}
			return v;
		}
	}

	/**
	 * Each file is deleted on its own, so one failure does not stop the rest; the log line is
	 * written once per file.
	 */
	private void deleteAllMessages(String directoryName) {
		synchronized (this) {
			File f;
			String s[];
			f = getDirectory(directoryName);
			s = f.list();
			for (int i = 0; i < s.length; i++) {
				try {
					MessageLog.log("Removing all lastlockusers messages...");
					File file = new File(f, s[i]);
					file.delete();
				} catch (Exception ex) {
					MessageLog.logError("Failed to remove all lastlockusers messages.", ex);
				}
			}
		}
	}

	/**
	 * Messages strictly older than the given date are removed; one queued at exactly that
	 * millisecond is kept.
	 */
	public final void deleteMessagesBefore(Date date, String directoryName) {
		synchronized (this) {
			try {
				Vector messages = loadAllMessages(directoryName);

				if (messages.size() > 0) {
					Iterator iter = messages.iterator();
					while (iter.hasNext()) {
						LastusedLockUserMessage element = (LastusedLockUserMessage) iter.next();

						if (element.getTimeWhenPutIntoQueue().getTime() < date.getTime()) {
							deleteMessageFile(element, directoryName);
						}
					}
				}
			} catch (Exception ex) {
				MessageLog.logError("Failed to delete lastlockusers message file.", ex);
			}
		}
	}

}
