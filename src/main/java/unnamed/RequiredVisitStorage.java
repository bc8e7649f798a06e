/*
 * Keeps RequiredVisitData objects as Java-serialized files in a private app directory, one file
 * per object, named after the time in milliseconds when the object was put into the queue. save
 * writes an object to its file and loadAll deserializes the directory's files back. clearAll and
 * the static clearAllStored delete every file. Two objects with the same queue time share a file,
 * so the later save replaces the earlier one.
 */
package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.RequiredVisitData;

/**
 * Stores RequiredVisitData objects as files.
 */
public final class RequiredVisitStorage{

    private static String storageDirName = "RequiredVisitDataStorage";

    private static String keyFor(RequiredVisitData msg) {
        return String.valueOf(msg.getTimeWhenPutIntoQueue().getTime());
    }

    private static File getStorageDir() {
        return ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
    }

    /**
     * createNewFile leaves an existing file in place and creates a missing one, so save overwrites
     * the file through the stream and deleteFile always finds a file to delete.
     */
    private File fileFor(RequiredVisitData msg) throws IOException {
        File storage = getStorageDir();
        File stFile = new File(storage, String.valueOf(msg.getTimeWhenPutIntoQueue().getTime()));
        stFile.createNewFile();
        return stFile;
    }

    public final void save(RequiredVisitData msg) {
        try {
            File f = fileFor(msg);
            ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f));
            try {
                os.writeObject(msg);
            } finally {
                os.close();
            }
        } catch (IOException e) {
          	MessageLog.logError("Failed to save RequiredVisitData. "+e,e);
        }
    }

    private void deleteFile(RequiredVisitData msg) {
        try {
            if (!fileFor(msg).delete()) {
            	MessageLog.logError("Failed to delete RequiredVisitData file.",null);
            }
        } catch (IOException e) {
        		MessageLog.logError("Failed to delete RequiredVisitDatae file.",e);
        }
    }

    /**
     * Each file read replaces message, so the result is the object from the last file in list
     * order, or a new empty RequiredVisitData when the directory has no files. Any failure stops
     * the loop and is logged, and the method then returns the last object read.
     */
    public final RequiredVisitData loadAll() {
        RequiredVisitData message = new RequiredVisitData();
        try {
            File storage = getStorageDir();
            String[] files = storage.list();
            for (String fileName : files) {
                File f = new File(storage, fileName);
                FileInputStream in = new FileInputStream(f);
                try {
                    // An empty file already fails in this constructor, so the file stream is closed.
                    ObjectInputStream os = new ObjectInputStream(in);
                    message = (RequiredVisitData) os.readObject();
                } finally {
                    in.close();
                }
            }
        } catch (Exception e) {
        	MessageLog.logError("Failed to RequiredVisitData messages.",e);
        }
        return message;
        
        
    }

    public final void clearAll() {
        File storage = getStorageDir();
        String[] files = storage.list();
        for (String mf : files) {
            try {
            	MessageLog.log("Removing all requriedvisitdatastorage...");
                File f = new File(storage, mf);
                f.delete();
            } catch (Exception e) {
            	MessageLog.logError("Failed to remove all requriedvisitdatastorage.",e);
            }
        }
    }
    
    /**
     * Same deletion as clearAll, but callable without an instance.
     */
    public static void clearAllStored() {
        File storage = ApplicationState.getContext().getDir(storageDirName, Context.MODE_PRIVATE);
        String[] files = storage.list();
        for (String mf : files) {
            try {
            	MessageLog.log("Removing all requriedvisitdatastorage...");
                File f = new File(storage, mf);
                f.delete();
            } catch (Exception e) {
            	MessageLog.logError("Failed to remove all requriedvisitdatastorage.",e);
            }
        }
    }
    
	
}
