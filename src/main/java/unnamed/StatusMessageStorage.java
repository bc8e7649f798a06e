/*
 * Queues StatusMessage objects on disk as one serialized file each, named by the time the message
 * was put into the queue, in a private app directory. Callers save a message, later load all
 * pending ones, and delete each by the same time key. Each method synchronizes on the instance.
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
import se.evvitor.sttmobile.data.StatusMessage;

public final class StatusMessageStorage {
	private String storageDirName = "StatusMessage";

	private static String timeKey(StatusMessage request) {
		return String.valueOf((request.getTimeWhenPutIntoQueue().getTime()));
	}

	private File getStorageDir() {
		return ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
	}

	/**
	 * The queue time must not change between save and delete, because a different time points at a
	 * different file. createNewFile makes an empty file when none exists.
	 */
	public File getMessageFile(StatusMessage message) throws IOException {
		File dir = getStorageDir();
		File file = new File(dir, String.valueOf((message.getTimeWhenPutIntoQueue().getTime())));
		file.createNewFile();
		return file;
	}

	public final void saveMessage(StatusMessage request) {
		synchronized (this) {
			try {
				File file = getMessageFile(request);
				ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
				oos.writeObject(request);
				oos.close();
			}
			catch (IOException e) {
				MessageLog.logError("Failed to save status message.", e);
			}
		}
	}

	public final void deleteMessage(StatusMessage request) {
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
	 * One unreadable file makes the whole load fail. Every stored file is then removed, and only
	 * messages read before the failure are returned.
	 */
	public final Vector loadAllMessages() {
		synchronized (this) {
			Vector result = new Vector<StatusMessage>();
			try {
				File dir = getStorageDir();
				String[] files = dir.list();
				for (String s : files) {
					File file = new File(dir, s);
					FileInputStream fis = new FileInputStream(file);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						result.addElement((StatusMessage) ois.readObject());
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

	/**
	 * Each file is deleted on its own, so one failure is logged and the rest are still tried.
	 */
	public final void removeAllMessages() {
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
