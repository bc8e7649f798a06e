/*
 * Handles confirmation of the SMS info dialog. When a phone number is entered and the activity
 * holds lock key info, it builds an info message from that key info, writes it to a file chosen by
 * the storage class and texts the number. The dialog is dismissed in every case.
 */
package unnamed;

import android.content.DialogInterface;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Locale;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.SmsInfoMessage;

public final class SmsInfoSendListener implements DialogInterface.OnClickListener {
    private VisitActivity activity;
    private View view;

    public SmsInfoSendListener(VisitActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int id) {
        EditText te = (EditText) this.view.findViewById(R.id.UserLoginTextfield);
        String phoneNumber = te.getText().toString();
        if (!TextUtils.isEmpty(phoneNumber)) {
            SmsReceiverStorage storage = new SmsReceiverStorage();
            if (VisitActivity.getLockKeyInfo(this.activity) != null) {
                // Both validity times become 14-digit strings, year first down to seconds, in a
                // fixed US locale so the digits do not vary with the device language.
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                String validFrom = format.format(VisitActivity.getLockKeyInfo(this.activity).validFrom);
                String validUntil = format.format(VisitActivity.getLockKeyInfo(this.activity).validUntil);
                String address = VisitActivity.getLockKeyInfo(this.activity).address;
                String key = VisitActivity.getLockKeyInfo(this.activity).key;
                SmsInfoMessage message = new SmsInfoMessage();
                // The fields are joined as name;value pairs separated by commas, in the order
                // from, to, address, key.
                message.mLockInfo = "validfrom;" + validFrom + ",validto;" + validUntil + ",Adress;" + address + ",key;" + key;
                message.phoneNumber = phoneNumber;
                message.setWhenPutIntoQueueTime();
                // Persist the message so it can be sent later
                synchronized (storage) {
                    try {
                        File file = storage.getMessageFile(message);
                        ObjectOutputStream stream = new ObjectOutputStream(new FileOutputStream(file));
                        try {
                            stream.writeObject(message);
                        } finally {
                            // Closing in finally releases the file even when writing fails. An
                            // IOException from opening, writing or closing is logged, and the SMS
                            // is still sent.
                            stream.close();
                        }
                    } catch (IOException e) {
                        MessageLog.logError("Failed to save status message.", e);
                    }
                }
                // The SMS body is a fixed text, and the lock info goes only into the saved file.
                // The null intents mean no sent or delivery reports come back.
                SmsManager.getDefault()
                        .sendTextMessage(phoneNumber, null, "http://apps.example/lock/LockApp.apk", null,
                        null);
            }
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
