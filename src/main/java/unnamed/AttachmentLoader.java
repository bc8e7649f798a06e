package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Click listener that fetches a message attachment from the server, stores it in a file and opens
 * it with a viewer. Subclasses show the loading state in onLoadRequested/onLoadFinished.
 */
public abstract class AttachmentLoader implements View.OnClickListener {

	protected final SessionManager app;
	protected final Activity activity;
	protected final ImageButton button;

	public AttachmentLoader(SessionManager app, Activity activity, ImageButton button) {
		this.app = app;
		this.activity = activity;
		this.button = button;
	}

	@Override
	public final void onClick(View v) {
		onLoadRequested();
	}

	protected abstract void onLoadRequested();

	protected abstract void onLoadFinished();

	/**
	 * Requests the attachment; the reply is written to a file and shown, and onLoadFinished runs
	 * on the UI thread in every case.
	 */
	protected final void loadAttachment(int attachmentId) {
		SessionManager.getDm80Client().sendMessage(new GetAttachmentRequest(attachmentId) {
			@Override
			public void onResponse(ResponsePacket responsePacket) {
				openAttachment(responsePacket.payload);
			}

			@Override
			public void onNoData() {
				finishLoad();
			}

			@Override
			public void onDropped() {
				finishLoad();
			}

			@Override
			public void onCancel() {
				finishLoad();
			}
		});
	}

	private void openAttachment(byte[] data) {
		String type = app.tesMessage != null ? app.tesMessage.attachmentType : null;
		try {
			File file = new File(activity.getExternalCacheDir(), "attachment");
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
			activity.startActivity(intent);
		} catch (IOException e) {
			MessageLog.logError("Attachment could not be stored", e);
		} catch (ActivityNotFoundException e) {
			MessageLog.logError("No viewer for the attachment", e);
		}
		finishLoad();
	}

	private void finishLoad() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				onLoadFinished();
			}
		});
	}
}
