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
			FileOutputStream out = new FileOutputStream(file, true);
			out.write(response.payload);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		onFileWritten();
	}
	
	public void onFileWritten() {}
	
}
