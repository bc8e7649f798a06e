/*
 * Keeps a single AlarmReasonList as a Java-serialized file in a private app directory. save
 * deletes any old file and writes the object afresh. load deserializes the files found in that
 * directory and falls back to an empty list on failure.
 */
package unnamed;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.AlarmReasonList;

public final class AlarmReasonListStorage {
	
	private static String dirName = "AlarmReasonListDir";
	private static String fileName ="AlarmReasonListFile";
	
	public AlarmReasonListStorage() {
		super();
	}
	
	private static File getDirectory() {
		return ApplicationState.getContext().getDir(dirName, Context.MODE_PRIVATE);		
	}
	
	public File getFile() throws IOException {
		File dir = getDirectory();
		final File file = new File(dir, fileName);
		// createNewFile makes sure the file exists, so even deleteFile's call to getFile creates
		// an empty file first.
		file.createNewFile();	
		return file;
	}
	
	public void save(AlarmReasonList value){
		// The old contents are removed before writing, so a failed write leaves an empty or
		// partial file instead of the previous list.
		deleteFile();
		
		ObjectOutputStream objStream;
		FileOutputStream fileStream = null;
		try {
		    fileStream = new FileOutputStream(getFile());
		    objStream = new ObjectOutputStream(fileStream);
		    objStream.writeObject(value);
		    objStream.close();
		} catch (IOException e) {
		    MessageLog.logError("Failed to save AlarmReasonList. " + e, e);
		} finally {
		    // Closing objStream already closes fileStream; this covers the case where writing
		    // throws before that close.
		    closeQuietly(fileStream);
		}
	}
	
	private static void closeQuietly(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				MessageLog.logError("Failed to close AlarmReasonList stream.", e);
			}
		}
	}
	
	public void deleteFile() {
		try {
			File savedFile = getFile();
			if (!savedFile.delete()) {
				MessageLog.logError("Failed to delete AlarmReasonList file.", null);
			}
		} catch (IOException e) {
			MessageLog.logError("Failed to delete AlarmReasonList file.", e);
		}
	}
	
	public AlarmReasonList load() {
		AlarmReasonList data = new AlarmReasonList();
		try {
			File dir = getDirectory();
			String[] files = dir.list();
			// Each file is read in turn and the last one read wins; any failure, such as an empty
			// file, ends the loop and returns the last value read or the empty default.
			for (String filename : files) {
		    	File ourObj = new File(dir, filename);
			    FileInputStream fileStream = new FileInputStream(ourObj);
			    try {
			        ObjectInputStream objStream = new ObjectInputStream(fileStream);
			        data = (AlarmReasonList)objStream.readObject();
			        objStream.close();
			    } finally {
			        closeQuietly(fileStream);
			    }
			}
		} catch (Exception e) {
			MessageLog.logError("Failed to AlarmReasonList messages.", e);
		}
		
		return data;
	}
}
