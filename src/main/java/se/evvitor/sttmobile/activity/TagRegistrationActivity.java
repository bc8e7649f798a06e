/*
 * Lets the user bind a scanned NFC tag to the consumer of the visit held in
 * SessionManager.currentVisit. NfcForegroundHelper routes tag scans to this activity only between
 * onResume and onPause. onNewIntent merely stores the intent; onResume reads the tag ID from it,
 * fills in the tag and consumer fields and enables the confirm button. registerTag then sends an
 * RfidCheckRequest through the shared dm80Client, and RegistrationCallback receives the reply.
 * onCreateDialog builds the error, progress and not-registered dialogs by numeric ID, and static
 * accessors expose the visit, tag ID, resumed flag and handler to helper classes.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.NfcForegroundHelper;
import unnamed.NfcTagConsumer;
import unnamed.NoopDialogClickListener;
import unnamed.RegistrationCallback;
import unnamed.RfidCheckRequest;
import unnamed.SessionManager;
import unnamed.TagRegistrationCancelListener;
import unnamed.TagRegistrationDialogFinisher;
import unnamed.TagRegistrationErrorDialogFinisher;
import unnamed.TagRegistrationHandler;
import unnamed.TagRegistrationStartListener;

/**
 * Activity for registering an NFC tag to a consumer.
 *
 * While in the foreground it listens to NFC intents, allowing it to get tag IDs.
 */
public class TagRegistrationActivity extends SttMobileActivity {
    /**
     * Copied from currentVisit in onCreate; onResume and registerTag dereference visit.consumer,
     * so a null current visit throws NullPointerException.
     */
    public Visit visit;
    /**
     * Last non-empty ID read from a tech-discovered intent; it stays null until a scan, which
     * matches the confirm button starting out disabled.
     */
    public String tagId;
    /**
     * Set when the progress dialog is first built by onCreateDialog; being public, it can be
     * reached from outside the class.
     */
    public ProgressDialog progressDialog;
    private Button confirmButton;
    private Button cancelButton;
    private TextView statusText;
    private TextView tagIdText;
    private TextView tagLabelText;
    private TextView consumerNameText;
    private NfcForegroundHelper nfcHelper;
    /**
     * True only between onResume and onPause; read through isResumed.
     */
    private boolean resumed;
    /**
     * One handler per activity instance, handed out through getCallback.
     */
    private final TagRegistrationHandler callback = new TagRegistrationHandler(this);

    public static TagRegistrationHandler getCallback(TagRegistrationActivity tagRegistrationActivity) {
        return tagRegistrationActivity.callback;
    }

    public static boolean isResumed(TagRegistrationActivity tagRegistrationActivity) {
        return tagRegistrationActivity.resumed;
    }

    public static Visit getVisit(TagRegistrationActivity tagRegistrationActivity) {
        return tagRegistrationActivity.visit;
    }

    public static String getTagId(TagRegistrationActivity tagRegistrationActivity) {
        return tagRegistrationActivity.tagId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register for Tag scans while this activity is in the foreground
        nfcHelper = new NfcForegroundHelper(this, NfcForegroundHelper.MODE_REGISTRATION);

        setContentView(R.layout.tagregistration);
        confirmButton = (Button) findViewById(R.id.tagregistration_confirm_button);
        cancelButton = (Button) findViewById(R.id.tagregistration_cancel_button);
        statusText = (TextView) findViewById(R.id.tagreg_status_text);
        tagIdText = (TextView) findViewById(R.id.tagreg_tagid_text);
        tagLabelText = (TextView) findViewById(R.id.tagreg_taglabel_text);
        consumerNameText = (TextView) findViewById(R.id.tagreg_consumername_text);
        // Stays disabled until onResume extracts a non-empty tag ID.
        confirmButton.setEnabled(false);

        // On entry the current visit should be set
        SessionManager app = getApp();
        visit = app.currentVisit;

        cancelButton.setOnClickListener(new TagRegistrationCancelListener(this));
        confirmButton.setOnClickListener(new TagRegistrationStartListener(this));
    }

    // Continue with registration
    public final void registerTag() {
        // First send a check request for the tag
        SessionManager app = getApp();
        RegistrationCallback registrationCallback = new RegistrationCallback(this);
        String id1 = visit.consumer.serverId;
        String id2 = tagId;
        String id3 = visit.consumer.serverId;
        // The consumer serverId is passed in both the first and third positions with the tag ID
        // between them; the reply arrives through RegistrationCallback, not as a return value
        // here.
        RfidCheckRequest rfidCheckRequest = new RfidCheckRequest(app, id1, id2, id3, registrationCallback);
        SessionManager.dm80Client.sendMessage(rfidCheckRequest);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Cache intent so it can be handled when resumed
        setIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cleared before dispatch is switched off, so the activity never reports itself resumed
        // while it no longer receives tags.
        resumed = false;
        nfcHelper.disableForegroundDispatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        nfcHelper.enableForegroundDispatch();
        // getIntent returns the last intent stored by onNewIntent, or the launching intent. Since
        // it is never cleared, every later resume reads the same scan again and refills the fields
        // with the same ID.
        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                String id = NfcTagConsumer.getTagId(intent);
                // TextUtils.isEmpty covers both a null and an empty ID; in either case the screen
                // and the confirm button stay as they were.
                if (!TextUtils.isEmpty(id)) {
                    tagId = id;
                    confirmButton.setEnabled(true);
                    statusText.setText(R.string.tag_found);
                    tagLabelText.setVisibility(View.VISIBLE);
                    tagIdText.setText(id);
                    tagIdText.setVisibility(View.VISIBLE);
                    consumerNameText.setText(visit.consumer.getName());
                    consumerNameText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Same tag handling as onResume, but it takes the intent as an argument instead of reading
     * getIntent.
     */
    private void handleTagIntent(Intent intent) {
        // Handle intent caused by Tag scan
        if (intent != null) {
            String action = intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
                // Got tag from scan
                String id = NfcTagConsumer.getTagId(intent);
                if (!TextUtils.isEmpty(id)) {
                    // Store ID if found
                    tagId = id;
                    confirmButton.setEnabled(true);
                    statusText.setText(R.string.tag_found);
                    tagLabelText.setVisibility(View.VISIBLE);
                    tagIdText.setText(id);
                    tagIdText.setVisibility(View.VISIBLE);
                    consumerNameText.setText(visit.consumer.getName());
                    consumerNameText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Called once per ID by the Activity showDialog mechanism, which caches the built dialog
        // so a later show of the same ID reuses it. An unknown ID returns null.
        switch (id) {
            case DIALOG_ALERT:
                builder.setTitle(getText(R.string.error_title))
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setMessage(getText(R.string.err_rfid_failed))
                       .setCancelable(true)
                       .setPositiveButton(getText(R.string.button_ok), new NoopDialogClickListener(this));
                dialog = builder.create();
                break;
            // Acknowledging this error runs TagRegistrationErrorDialogFinisher rather than a no-op
            // listener.
            case DIALOG_MESSAGE:
                builder.setMessage(getText(R.string.tagreg_status_general_error))
                       .setCancelable(true)
                       .setPositiveButton(getText(R.string.button_ok), new TagRegistrationErrorDialogFinisher(this));
                dialog = builder.create();
                break;
            case DIALOG_PROGRESS:
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getText(R.string.tagreg_status_registering));
                progressDialog.setMessage(getText(R.string.tagreg_status_dont_remove));
                // Neither a touch outside nor the back key can close it, so it stays until code
                // dismisses it through the progressDialog field.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                dialog = progressDialog;
                break;
            case DIALOG_NOT_REGISTERED:
                builder.setTitle(getText(R.string.error_title))
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .setMessage(getText(R.string.info_tagreg_not_registered))
                       .setCancelable(true)
                       .setPositiveButton(getText(R.string.button_ok), new TagRegistrationDialogFinisher(this));
                dialog = builder.create();
                break;
        }
        return dialog;
    }

    private static final int DIALOG_ALERT = 1;
    private static final int DIALOG_MESSAGE = 2;
    private static final int DIALOG_PROGRESS = 3;
    private static final int DIALOG_NOT_REGISTERED = 4;
    private static final int TIMEOUT_MS = 40000;
    private static final int RETRY_COUNT = 4;
}
