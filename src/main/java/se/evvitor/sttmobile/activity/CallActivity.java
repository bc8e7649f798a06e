package se.evvitor.sttmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

import unnamed.ActivityHeaderHelper;
import unnamed.CallClickListener;
import unnamed.NfcForegroundHelper;

/**
 * This is the Activity corresponds to the call or number mask shown in Stt
 * mobile
 */
public class CallActivity extends SttMobileActivity {
	// Initiate Foreground nfc
	private NfcForegroundHelper tracker;

	// Disable the Foreground nfc connection
	public void onPause() {
		super.onPause();
		tracker.disableForegroundDispatch();
	}

	// Enable the Foreground nfc connection and initiate the login view
	public void onResume() {
		super.onResume();
		// Sessions that are not logged in are redirected to login, and NFC dispatch is enabled
		// only when logged in.
		if (!getApp().isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		} else {
			tracker.enableForegroundDispatch();
		}
	}

	// Sets up the main call-view and initiate the foreground Nfc
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so it exists before onResume and onPause use it.
		tracker = new NfcForegroundHelper(this, 0);
		ActivityHeaderHelper.setupScreen(R.layout.call_area_layout, this,
				getApp());

		Button callButton = (Button) findViewById(R.id.Call);

		TextView phoneTextView = (EditText) findViewById(R.id.Number_field);

		phoneTextView.setInputType(InputType.TYPE_CLASS_PHONE);

		callButton.setOnClickListener(new CallClickListener(this));

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Shows the keyboard for number entry whenever this window gets focus, and leaves it shown
		// when it is already visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
}
