/*
 * Shows the message currently held in the app state, marks it as read on the server the first time
 * it is opened, and offers its attachment when it has one. setLoading swaps the visibility of the
 * attachment button and the progress bar, and static accessors let other classes reach the message
 * and that loading state.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.TesMessage;

import unnamed.AppIcon;
import unnamed.AttachmentTask;
import unnamed.CloseMessageClickListener;
import unnamed.MarkAsReadCallback;

public class TesMessageActivity extends SttMobileActivity {

	public static TesMessage getMessage(TesMessageActivity tesMessageActivity) {
		return tesMessageActivity.message;
	}
	public static void setLoadingState(TesMessageActivity tesMessageActivity, boolean loading) {
		tesMessageActivity.setLoading(loading);
	}
	private ImageButton attachmentButton;
	private ProgressBar progressBar;

	private TesMessage message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.tes_message);
		// The message is not passed in the intent; it is read from shared app state, which
		// TesMessageListActivity sets before starting this screen.
		message = getApp().tesMessage;

		TextView messageFrom = (TextView) findViewById(R.id.message_from);
		TextView messageDate = (TextView) findViewById(R.id.message_date);
		TextView messageSubject = (TextView) findViewById(R.id.message_subject);
		TextView messageBody = (TextView) findViewById(R.id.message_body);
		Button closeButton = (Button) findViewById(R.id.close_button);
		/* If message contains attachment */
		TextView attachmentText = (TextView) findViewById(R.id.attachment_text);
		attachmentButton = (ImageButton) findViewById(R.id.attachment_button);
		progressBar = (ProgressBar) findViewById(R.id.attachment_progress);

		// The attachment controls are made visible and get a click listener only for a positive
		// attachment id.
		if (message.attachmentId > 0) {
			attachmentText.setVisibility(View.VISIBLE);
			attachmentButton.setVisibility(View.VISIBLE);
			attachmentButton.setOnClickListener(new AttachmentTask(
					this, getApp(), this, attachmentButton));
		}

		messageFrom.setText(message.from);
		/* Time and date of message */
		messageDate.setText(AppIcon
				.formatShortTime(AppIcon.parseKey(message.date)));

		messageSubject.setText(message.subject);
		messageBody.setText(message.body);

		/* If message is not marked as read */
		if (!message.isRead) {
			// The flag is set before the request is sent, so opening the message again does not
			// send another request, even before the server answers.
			message.isRead = true;
			getApp().getDm80Client().sendMessage(
					new MarkAsReadCallback(this, message.GUID, getApp()
							.getUser().personnelId));
		}

		closeButton.setOnClickListener(new CloseMessageClickListener(this));

	}

	private void setLoading(boolean loading) {
		// The button and the progress bar are always in opposite states: loading hides the button
		// and shows the bar.
		attachmentButton.setVisibility(loading ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
	}

	@SuppressWarnings("unused")
	private void markAsRead() {
		if (!message.isRead) {
			message.isRead = true;
			getApp().getDm80Client().sendMessage(
					new MarkAsReadCallback(this, message.GUID, getApp()
							.getUser().personnelId));
		}
	}
}
