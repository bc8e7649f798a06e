package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import se.evvitor.sttmobile.activity.CallActivity;

public final class CallClickListener implements View.OnClickListener
{
	private CallActivity activity;

	public CallClickListener(CallActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Places a call straight to the typed number. An empty field still yields a bare "tel:" URI.
	 * Any exception while starting the call is reported to the user with a short message.
	 */
	public final void onClick(View view) {
		String number = ((EditText) this.activity.findViewById(R.id.Number_field)).getText().toString();
		try
		{
			Intent intent = new Intent("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:" + number));
			this.activity.startActivity(intent);
			return;
		} catch (Exception e) {
			Toast.makeText(this.activity, R.string.str_call_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
