package unnamed;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import se.evvitor.sttmobile.activity.AudioPlayBackActivity;

/**
 * Downloads the audio message with the given name from the FTP server into a new file of the
 * playback screen, then tells the screen's handler whether it arrived.
 */
public final class DownloadTask implements Runnable {
	private AudioPlayBackActivity activity;
	private String audioOid;

	public DownloadTask(AudioPlayBackActivity activity, String audioOid) {
		this.activity = activity;
		this.audioOid = audioOid;
	}

	@Override
	public final void run() {
		String path = AudioPlayBackActivity.createFilePath(activity);
		activity.sendDelayedMessage(path);

		boolean downloaded = false;
		FTPClient ftp = new FTPClient();
		try {
			ftp.connect(AudioPlayBackActivity.getFtpHost());
			if (ftp.login(AudioPlayBackActivity.getFtpUser(), AudioPlayBackActivity.getFtpPassword())) {
				ftp.enterLocalPassiveMode();
				ftp.setFileType(FTP.BINARY_FILE_TYPE);
				OutputStream out = new FileOutputStream(path);
				try {
					downloaded = ftp.retrieveFile(audioOid, out);
				} finally {
					out.close();
				}
				ftp.logout();
			}
		} catch (IOException e) {
			MessageLog.logError("Audio message download failed", e);
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
				}
			}
		}
		activity.handler.sendEmptyMessage(downloaded ? MessageHandler.MESSAGE_DOWNLOADED : MessageHandler.MESSAGE_FAILED);
	}
}
