package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import se.evvitor.sttmobile.data.AlarmReasonList;

/**
 * Fetches the alarm reason list. The response is cached in memory and serialized to the storage
 * file.
 */
final class AlarmReasonListRequest extends FirmwareRequestItem {
	private AlarmRingController player;

	AlarmReasonListRequest(AlarmRingController player2, String s, String s1, String s2) {
		super(s, s1, s2);
		this.player = player2;
	}

	@Override
	public final void onResponse(Object obj) {
		// The response must be a Vector.
		player.reasonList = (Vector)obj;
		MessageLog.log("Got reasonlist.");
		player.alarmReasons.reasonList = player.reasonList;
		AlarmReasonListStorage storage = player.getStorage();
		AlarmReasonList alarmreasonlist = player.alarmReasons;
		// The old file is deleted first. If writing fails, no file remains, though the in-memory
		// list is still used.
		storage.deleteFile();
		try {
			File file = storage.getFile();
			try (FileOutputStream fileoutputstream = new FileOutputStream(file);
					ObjectOutputStream objectoutputstream = new ObjectOutputStream(fileoutputstream)) {
				objectoutputstream.writeObject(alarmreasonlist);
			}
		} catch(IOException ioexception1) {
			MessageLog.logError((new StringBuilder()).append("Failed to save AlarmReasonList. ").append(ioexception1).toString(), ioexception1);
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
