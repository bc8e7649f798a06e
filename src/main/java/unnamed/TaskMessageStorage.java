/*
 * Stores TaskMessage objects as serialized files, one per message, named by queue time in
 * milliseconds inside a private app directory. Unlike the other message stores, these methods take
 * no lock, so concurrent callers must coordinate among themselves.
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
import se.evvitor.sttmobile.data.TaskMessage;

public final class TaskMessageStorage {
	private String storageDirName = "TaskMessage";

	private static String timeKey(TaskMessage request) {
		return String.valueOf((request.getTimeWhenPutIntoQueue().getTime()));
	}

	public File getStorageDir() {
		return ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
	}

	/**
	 * Creates an empty file when none exists for the key, so deleteMessage always has a file to
	 * remove. Messages queued in the same millisecond share one file.
	 */
	public File getMessageFile(TaskMessage message) throws IOException {
		File dir = getStorageDir();
		File file = new File(dir, String.valueOf((message.getTimeWhenPutIntoQueue().getTime())));
		file.createNewFile();
		return file;
	}

	/**
	 * An existing file for the same key is overwritten. Closing the object stream also closes fos,
	 * and the finally block closes fos again when writing fails.
	 */
	public final void saveMessage(TaskMessage request) {
		try {
			File file = getMessageFile(request);
			FileOutputStream fos = new FileOutputStream(file);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(request);
				oos.close();
			}
			finally {
				fos.close();
			}
		}
		catch (IOException e) {
			MessageLog.logError("Failed to save task message.", e);
		}
	}

	public final void deleteMessage(TaskMessage request) {
		try {
			File file = getMessageFile(request);
			boolean success = file.delete();
			if (!success)
				MessageLog.logError("Failed to delete task message file.", null);
		}
		catch (IOException e) {
			MessageLog.logError("Failed to delete task message file.", e);
		}
	}

	/**
	 * A file that can't be read is logged and skipped; the others are still loaded. The files are
	 * left in place.
	 */
	public final Vector loadAllMessages() {
		Vector result = new Vector<TaskMessage>();
		try {
			File dir = getStorageDir();
			String[] files = dir.list();
			for (String s : files) {
				File file = new File(dir, s);
				try {
					FileInputStream fis = new FileInputStream(file);
					try {
						ObjectInputStream ois = new ObjectInputStream(fis);
						result.addElement((TaskMessage) ois.readObject());
						ois.close();
					}
					finally {
						fis.close();
					}
				}
				catch (Exception e) {
					MessageLog.logError("Failed to load task message " + s + ".", e);
				}
			}
		}
		catch (Exception e) {
			// Reached only for failures outside the per-file reads, such as listing the directory;
			// the messages collected so far are still returned.
			MessageLog.logError("Failed to load all task messages.", e);
		}
		return result;
	}

	/**
	 * Deletes every file in the directory, logging and moving past any deletion that throws.
	 */
	public final void removeAllMessages() {
		File dir = getStorageDir();
		String[] files = dir.list();
		for (String file : files) {
			File file1;
			try {
				MessageLog.log("Removing all tasks...");
				file1 = new File(dir, file);
				file1.delete();
			}
			catch (Exception e) {
				MessageLog.logError("Failed to remove all tasks.", e);
			}
		}
	}
}
