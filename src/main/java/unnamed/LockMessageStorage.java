/*
 * Keeps lock messages as one serialized file each in the fixed private directory "LockMessage",
 * naming each file after the message's queue time in milliseconds so that saveMessage and
 * deleteMessage reach the same file. loadAllMessages reads every file back and, on the first
 * failure, logs it and clears the whole directory. Unlike the lock-user message storage, no method
 * here synchronizes, so callers on several threads must coordinate themselves.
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
import se.evvitor.sttmobile.data.LockMessage;

public final class LockMessageStorage {
    private String directoryName = "LockMessage";

    /**
     * Messages with the same queue millisecond share a file, so a later save replaces the earlier
     * one.
     */
    private static String getMessageFileName(LockMessage message) {
        return String.valueOf(message.getTimeWhenPutIntoQueue().getTime());
    }

    private File getDirectory() {
        return ApplicationState.getContext().getDir(directoryName, Context.MODE_PRIVATE);
    }

    /**
     * Creates an empty file when none exists, which both saving and deleting rely on to get a File
     * back.
     */
    public File getMessageFile(LockMessage message) throws IOException {
        File dir = getDirectory();
        File file = new File(dir, getMessageFileName(message));
        file.createNewFile();
        return file;
    }

    /**
     * The finally block closes fileOut even if serialization fails, but a partly written file
     * stays on disk.
     */
    public final void saveMessage(LockMessage message) {
        try {
            File file = getMessageFile(message);
            FileOutputStream fileOut = new FileOutputStream(file);
            try {
                ObjectOutputStream out = new ObjectOutputStream(fileOut);

                out.writeObject(message);
                out.close();
            } finally {
                fileOut.close();
            }
        } catch (IOException ex) {
            MessageLog.logError("Failed to save lock message. " + ex, ex);
        }
    }

    /**
     * Since getMessageFile creates the file first, a false return means the file system refused
     * the deletion.
     */
    public final void deleteMessage(LockMessage message) {
        try {
            File fileToDelete = getMessageFile(message);
            if (fileToDelete.delete() == false) {
                MessageLog.logError("Failed to delete lock message file.", null);
            }
        } catch (IOException ex) {
            MessageLog.logError("Failed to delete lock message file.", ex);
        }
    }

    /**
     * Files are read in File.list order; a single unreadable file ends the loop and wipes every
     * stored message, while the ones read so far are still returned.
     */
    public final Vector loadAllMessages() {
        File f;
        String[] s;
        File file;
        ObjectInputStream in;
        LockMessage message;
        Vector v = new Vector();
        try {
            f = getDirectory();
            s = f.list();
            for (int i = 0; i < s.length; i++) {
                file = new File(f, s[i]);
                FileInputStream fileIn = new FileInputStream(file);
                try {
                    in = new ObjectInputStream(fileIn);

                    message = (LockMessage) in.readObject();
                    v.addElement(message);
                    in.close();
                } finally {
                    fileIn.close();
                }
            }
        } catch (Exception ex) {
            MessageLog.logError("Failed to load all lock messages.", ex);
            deleteAllMessages();
        }
        return v;
    }

    /**
     * Per-file exceptions are caught, so one failed delete does not stop the others.
     */
    public final void deleteAllMessages() {
        File f;
        String[] s;
        f = getDirectory();
        if (f != null) {
            s = f.list();
            for (int i = 0; i < s.length; i++) {
                try {
                    MessageLog.log("Removing all tasks...");
                    File file = new File(f, s[i]);
                    file.delete();
                } catch (Exception ex) {
                    MessageLog.logError("Failed to remove all lock.", ex);
                }
            }
        }
    }

}
