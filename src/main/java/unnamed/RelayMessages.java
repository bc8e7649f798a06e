/*
 * Builds customer relay registration messages from the session's user and current visit. Also
 * names the two relay files in external storage: relay.3gp, which RecordingFileWriter fills from a
 * reply, and relay_record.3gp for a new recording.
 */
package unnamed;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import se.evvitor.sttmobile.data.RegistrationMessage;

public final class RelayMessages {

	public static RegistrationMessage createRecordingRelay(SessionManager session) {
		File file = new File(RelayMessages.getRecordPath());
		RegistrationMessage message = RelayMessages.createRelayMessage(session, "CUSTOMER_RELAY");
		// The recording's modification time becomes the message time.
		message.visitStartTime = new Date(file.lastModified());

		String extension = MimeTypeMap.getFileExtensionFromUrl(RelayMessages.getRecordPath());
		// The MIME type is taken from the file extension and is null when there is no extension or
		// no mapping.
		message.attachType = extension != null
				? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) : null;
		try {
			message.attachment = Base64Codec.encodeFile(RelayMessages.getRecordPath());
			int size = message.attachment.getBytes("UTF-8").length;
			// Encoded text of 131072 UTF-8 bytes or more is rejected. Read failures are rethrown
			// too, so callers get a RuntimeException in both cases.
			if (size >= 131072) {
				throw new RuntimeException("TOO LARGE RECORDING");
			}
		} catch (IOException e) {
			throw new RuntimeException("RECORDING NOT READABLE", e);
		}
		return message;
	}

	public static RegistrationMessage createRelayMessage(SessionManager session, String eventCode) {
		RegistrationMessage message = new RegistrationMessage();
		message.eventType = eventCode;
		// session.currentVisit and its consumer must be non-null here.
		message.personellID = session.getUser().personnelId;
		message.personID = session.currentVisit.consumer.serverId;
		message.teamID = session.getUser().teamId;
		return message;
	}

	public static RegistrationMessage createAckRelay(SessionManager session) {
		RegistrationMessage message = RelayMessages.createRelayMessage(session, "CUSTOMER_RELAY_ACK");
		// Ack messages carry the current time.
		message.visitStartTime = new Date();
		return message;
	}
	
	public static String getMimeType(String url) {
		String mimeType = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}
	
	public static String getRelayPath() {
		return Environment.getExternalStorageDirectory() + "/relay.3gp";
	}
	
	public static String getRecordPath() {
		return Environment.getExternalStorageDirectory() + "/relay_record.3gp";
	}
	
	private static Date getRelayFileDate() {
		File file = new File(RelayMessages.getRelayPath());
		return new Date(file.lastModified());
	}

}
