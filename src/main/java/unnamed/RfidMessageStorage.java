package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import se.evvitor.sttmobile.ApplicationState;

/**
 * Rfid message storage.
 * Use writeLock and readLock to sync read/write 
 * access to same messages.
 */
public final class RfidMessageStorage {

    private static String statusFileName = "rfidMessageStatus";
    private static String rfidDirName = "RfidMessage";
	/**
	 * Static, so the lock covers all callers in this process.
	 */
	private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock readLock = lock.readLock();
	private static Lock writeLock = lock.writeLock();
    
    private static File getRfidDir() {
        return ApplicationState.getContext().getDir(rfidDirName, Context.MODE_APPEND);
    }

    private static File getStatusFile() throws IOException {
        File stFile = new File(ApplicationState.getContext().getDir(rfidDirName, Context.MODE_APPEND), statusFileName);
        // do not overwrite
        if (!stFile.exists()) {
        	stFile.createNewFile();	
        }
        return stFile;
    }   

    public static void appendStatus(String data) {
		try {
			writeLock.lock();
			File file = getStatusFile();
			BufferedWriter out = new BufferedWriter(new FileWriter(file,true));
			try {
				out.write(data);
				out.write("\n");
			} finally {
				out.close();
			}
		} catch(Exception e){
			
		} finally {
			writeLock.unlock();
		}   		
    }
    
    public static String readStatus(){
    	String contents = null;
        try {
        	writeLock.lock();
            File file = getStatusFile();
        
        	FileReader reader = new FileReader(file);
        	try {
        	BufferedReader breader = new BufferedReader(reader);
        	StringBuilder builder = new StringBuilder("");
        	
			// Each line is followed by a tab, so lines a and b read back as "a\tb\t".
			for(String line = breader.readLine(); line != null; line = breader.readLine()){
				builder.append(line);
				builder.append("\t");
        	}
			
			contents = builder.toString();			
        	} finally {
        		reader.close();
        	}
        	// Reading consumes the status. The file is deleted while the write lock is still held,
        	// so no append can land between reading and deleting. Only one reader holds the lock
        	// at a time, so lines are returned once.
        	clearStatus();
       	
        } catch (Exception e) { }
        finally {
        	writeLock.unlock();
        }
    
        // Null on any failure, and an empty string for an empty file.
        return contents;
    }
    
    public static void clearStatus(){
    	try{
    		File file = getStatusFile();
    		MessageLog.log("stus fele"+file.delete());
    	}catch(Exception e){
    		
    	} 	
    }

}
