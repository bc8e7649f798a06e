/*
 * Appends one comma-separated line per BLE configuration reading to a file in an app directory,
 * with a static read/write lock around access. Each line holds the id, alarm code, battery
 * voltage, an s/f flag for status, a timestamp, battery state, status, temperature and energy
 * usage. readAndClear returns every stored line and deletes the file. readJoinedMessage joins
 * those lines with "<br/>".
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.util.StringUtil;

public final class BleValuesLogger {
	private static String fileName = "BleValues";
	private static String dirName = "BleValuesMessage";

    /**
     * The write lock guards appends and the read lock guards reading and deleting; they are shared
     * by every caller because the fields are static.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
	private static Lock readLock = lock.readLock();
	private static Lock writeLock = lock.writeLock();
	
	private static File getDirectory() {
		return ApplicationState.getContext().getDir(dirName, Context.MODE_APPEND);		
	}

	private static File getFile() throws IOException {
		final File file = new File(ApplicationState.getContext().getDir(dirName, Context.MODE_APPEND), fileName);
		if (!file.exists()) {
			file.createNewFile();
		}	

		return file;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static void logValues(String id, String alarmCode, BleConfigurationValues values) {
		try {
			// The lock is taken inside try, so the finally unlock runs on every path after it is
			// held.
			writeLock.lock();
			int statusResult = values.status;
			StringBuilder sb = new StringBuilder();
	        sb.append(id).append(",");			
	        sb.append(alarmCode).append(",");		
	        sb.append(values.batteryVoltage_mv).append(",");
			// "s" for status 0 and "f" otherwise; a status of 3 is logged as "f".
			sb.append(((statusResult == 0) ? "s" : "f")).append(",");
			// A new SimpleDateFormat is made per call, using the device's default time zone.
			sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())).append(",");
	        sb.append(values.battery_state).append(",");
	        sb.append(values.status).append(",");
	        sb.append(values.temperature).append(",");
	        sb.append(values.energyUsage_uAh).append("\n");	
			
			final File file = getFile(); {
				// Append mode keeps earlier lines; the file itself is created by getFile if
				// absent.
				final FileWriter writer = new FileWriter(file, true);
				final BufferedWriter out = new BufferedWriter(writer);
				try {
					out.write(sb.toString());
				} finally {
					out.close();
				}
			}
		} catch (Exception e) {
		} finally {
			writeLock.unlock();
		}

	}
	

	private static Vector<String> readAndClear() {
		Vector<String> toReturn = new Vector<String>();

		try {
			BleValuesLogger.readLock.lock();
			FileReader fr = new FileReader(getFile());
			BufferedReader br = new BufferedReader(fr);
			String line = br.readLine();
			while (line != null) {
				toReturn.add(line);
				line = br.readLine();
			}
			fr.close();	
			
			// clean
			try {
				// Deleting after reading means each line is returned once; the next getFile call
				// creates a fresh empty file.
				getFile().delete();
			} catch (Exception e) {

			}
		} catch (Exception e) {
		
		} finally {
			BleValuesLogger.readLock.unlock();
		}
		
		return toReturn;
	}
	
	private static String readJoinedMessage() {
		final Vector<String> configurationValues = readAndClear();
		// The lines are joined with "<br/>" between them.
		return StringUtil.join(configurationValues, "<br/>");
	}
	
	private static void clear() {
		try {
			// Deletes the file without taking either lock.
			getFile().delete();
		} catch (Exception e) {

		}
	}
}
