package unnamed;

import java.io.File;
import java.io.FileOutputStream;

public class RecordingFileWriter extends GetAttachmentRequest {

	public RecordingFileWriter(int visitId) {
		super(visitId);
	}
	
	@Override
	public final void onResponse(ResponsePacket response) {
		try {
			File file = new File(RelayMessages.getRelayPath());
			if (file.exists()) {
				file.delete();
			}
			file.deleteOnExit();
			try (FileOutputStream out = new FileOutputStream(file, true)) {
				out.write(response.payload);
			}
			onFileWritten();
		} catch (Exception e) {
			e.printStackTrace();
			// Nothing usable was stored, so the caller is told as for a reply without data.
			onNoData();
		}
	}
	
	public void onFileWritten() {}
	
}
