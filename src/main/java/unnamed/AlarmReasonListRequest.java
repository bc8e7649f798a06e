/*
 * Request for the alarm reason list. Its response replaces the controller's list and is written to
 * the reason-list file. The old file is deleted first and the whole reason-list object is
 * serialised into a new one; write failures are only logged.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import se.evvitor.sttmobile.data.AlarmReasonList;

final class AlarmReasonListRequest extends FirmwareRequestItem {
	private AlarmRingController player;

	AlarmReasonListRequest(AlarmRingController controller, String type, String key, String value) {
		super(type, key, value);
		this.player = controller;
	}

	@Override
	public final void onResponse(Object response) {
		// The response is cast to a Vector, so any other type throws here.
		player.reasonList = (Vector)response;
		MessageLog.log("Got reasonlist.");
		player.alarmReasons.reasonList = player.reasonList;
		AlarmReasonListStorage storage = player.getStorage();
		AlarmReasonList alarmReasons = player.alarmReasons;
		storage.deleteFile();
		try {
			File file = storage.getFile();
			// try-with-resources closes both streams even when writing fails.
			try (FileOutputStream fileStream = new FileOutputStream(file);
					ObjectOutputStream objectStream = new ObjectOutputStream(fileStream)) {
				objectStream.writeObject(alarmReasons);
			}
		} catch(IOException exception) {
			MessageLog.logError((new StringBuilder()).append("Failed to save AlarmReasonList. ").append(exception).toString(), exception);
		}
	}

	@Override
	public final void onDropped() {
		MessageLog.log("Failed to get reasonlist.");
	}

	@Override
	public final String toString() {
		return "AlarmReasonListRequest";
	}
}
