/*
 * Persists SmsInfoMessage objects with Java serialization, one file per message in a private app
 * directory, named by the message's queue time in milliseconds. Each method locks on the instance,
 * so saves, deletes, loads and bulk removal do not interleave. Two messages queued in the same
 * millisecond map to one file, and the later save overwrites the earlier.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.SmsInfoMessage;

public final class SmsReceiverStorage {
	private String storageDirName = "SmsReceiverStorage";

	private static String timeKey(SmsInfoMessage request) {
		return String.valueOf((request.getTimeWhenPutIntoQueue().getTime()));
	}

	private File getStorageDir() {
		return ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
	}

	/**
	 * Creates the file empty if it is absent, so a real file is returned even for a message never
	 * saved.
	 */
	public File getMessageFile(SmsInfoMessage message) throws IOException {
		File dir = getStorageDir();
		File file = new File(dir, String.valueOf((message.getTimeWhenPutIntoQueue().getTime())));
		file.createNewFile();
		return file;
	}

	public final void saveMessage(SmsInfoMessage request) {
		synchronized (this) {
			try {
				File file = getMessageFile(request);
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
				try {
					oos.writeObject(request);
				}
				finally {
					oos.close();
				}
			}
			catch (IOException e) {
				MessageLog.logError("Failed to save status message.", e);
			}
		}
	}

	/**
	 * delete returns false rather than throwing when the file cannot be removed, so that case is
	 * logged separately.
	 */
	private void deleteMessage(SmsInfoMessage request) {
		synchronized (this) {
			try {
				File file = getMessageFile(request);
				boolean success = file.delete();
				if (!success)
					MessageLog.logError("Failed to delete status message file.", null);
			}
			catch (IOException e) {
				MessageLog.logError("Failed to delete status message file.", e);
			}
		}
	}

	/**
	 * Any failure while reading, such as a file that is not a serialized message, stops the scan.
	 * It then deletes every file in the directory and returns the messages read so far.
	 */
	private Vector loadAllMessages() {
		synchronized (this) {
			Vector result = new Vector<SmsInfoMessage>();
			try {
				File dir = getStorageDir();
				String[] files = dir.list();
				for (String s : files) {
					File file = new File(dir, s);
					FileInputStream fis = new FileInputStream(file);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						SmsInfoMessage smsInfoMessage = (SmsInfoMessage) ois.readObject();
						result.addElement(smsInfoMessage);
						ois.close();
					}
					finally {
						fis.close();
					}
				}
			}
			catch (Exception e) {
				MessageLog.logError("Failed to load all status messages.", e);
				removeAllMessages();
			}
			return result;
		}
	}

	private void removeAllMessages() {
		synchronized (this) {
			File dir = getStorageDir();
			String[] files = dir.list();
			for (String s : files) {
				File file;
				try {
					MessageLog.log("Removing all status messages...");
					file = new File(dir, s);
					file.delete();
				}
				catch (Exception e) {
					MessageLog.logError("Failed to remove all status messages.", e);
				}
			}
		}
	}
}
