/*
 * Handles messages for a FindlockAndBleActivity that it holds only through a weak reference, so a
 * queued message does not keep the activity alive. Message 4 ends the current Bluetooth LE scan
 * and then starts classic discovery with the activity's receiver. Once the activity has been
 * collected, incoming messages are dropped.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;

public final class ActivityHandler extends Handler {

    /**
     * Weak so that pending messages do not pin the activity after it is destroyed; it is read back
     * with get() for each message.
     */
    private final WeakReference activityRef;

    public ActivityHandler( FindlockAndBleActivity activity ) {
        activityRef = new WeakReference(activity);
    }

    public final void handleMessage( Message message ){
        final FindlockAndBleActivity activity = (FindlockAndBleActivity)activityRef.get();
        if ( activity != null ) {
            switch ( message.what ) {
                case 4:      {
                    // The LE scanning flag is cleared before the LE scan is stopped with the
                    // activity's callback, and only then does discovery start.
                    FindlockAndBleActivity.clearLeScanning( activity, false );
                    FindlockAndBleActivity.getBluetoothAdapter( activity ).stopLeScan( FindlockAndBleActivity.getLeScanCallback( activity ) );

                    MessageLog.log("CANCEL_DISCOVERY");

                    FindlockAndBleActivity.startDiscoveryWithReceiver( activity );
                    break;
                }
                // Any other message code goes to the base Handler.
                default:
                    super.handleMessage( message );
            }
        }
    }
}
