/*
 * Runs the upgrade's timed steps and outcomes on the Looper of the thread that created it, chosen
 * by message code. Message 11 scans, 6 ends a scan, 4 and 17 restart the adapter with up to two
 * retries, 14 and 15 fail the upgrade, 13 completes it, and 16 sends a chunk. The activity is held
 * through a WeakReference, so queued delayed messages do nothing once it has been collected.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;

public final class UpgradeHandler extends Handler {
	private final WeakReference activityRef;
	
	public UpgradeHandler(FirmwareUpgradeActivity activity){
		activityRef = new WeakReference(activity);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		FirmwareUpgradeActivity theActivity = (FirmwareUpgradeActivity) activityRef.get();
		if (theActivity == null){
			return;
		}
		
		switch (msg.what) {
		case 17: // re-enable the adapter, then scan again
			FirmwareUpgradeActivity.getAdapter2(theActivity).enable();
			// enable() returns before the adapter is on, so scanning resumes 3 seconds later.
			sendMessageDelayed(obtainMessage(11), 3000);
			break;
		case 11: // start scanning
			FirmwareUpgradeActivity.startScan(theActivity, true);
			break;
		case 6: // scan timed out
			FirmwareUpgradeActivity.resetScanning(theActivity,false);
        	FirmwareUpgradeActivity.getAdapter2(theActivity).stopLeScan(FirmwareUpgradeActivity.getScanCallback(theActivity));
			// A scan that finds no match fails the upgrade after 3 seconds instead of retrying.
			sendMessageDelayed(obtainMessage(15), 3000);
			break;
		// Disables the adapter and fails the upgrade 3 seconds later through case 15, which turns
		// the adapter back on as it finishes.
		case 14:
			if (theActivity.intent == null){
				theActivity.intent = new Intent();
			}
			FirmwareUpgradeActivity.getAdapter2(theActivity).disable();
            sendMessageDelayed(obtainMessage(15), 3000);
			break;
		case 15: // upgrade failed
			try{
				if (theActivity.preparingDialog != null) {
					theActivity.preparingDialog.dismiss();
				}
				
				if (theActivity.upgradeProgressDialog != null){
					theActivity.upgradeProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			if (theActivity.intent == null){
				theActivity.intent = new Intent();
			}
            // The adapter is re-enabled here because case 4, case 14 and the receiver's
            // disconnect-during-transfer path all disable it before leading to this case.
            FirmwareUpgradeActivity.getAdapter2(theActivity).enable();
            theActivity.intent.putExtra(FirmwareUpgradeActivity.STATUS_EXTRA_KEY, 0);
			theActivity.intent.putExtra("Lock", FirmwareUpgradeActivity.getLock(theActivity));
			theActivity.intent.putExtra("Firmewareversion", theActivity.firmwareVersion);
        	theActivity.setResult(Activity.RESULT_CANCELED, theActivity.intent);
        	theActivity.finish();
			break;
		case 13: // upgrade completed
			try{
				if (theActivity.upgradeProgressDialog != null){
					theActivity.upgradeProgressDialog.dismiss();
				}
			} catch (Exception e) {
			}
			if (theActivity.intent == null){
				theActivity.intent = new Intent();
			}
			// Success reports the shared upgradeStage as the status instead of 0, and it cancels
			// any pending 14 so that a queued failure cannot follow.
			theActivity.intent.putExtra(FirmwareUpgradeActivity.STATUS_EXTRA_KEY, FirmwareUpgradeActivity.upgradeStage);
			theActivity.setResult(Activity.RESULT_OK, theActivity.intent);
			theActivity.intent.putExtra("Firmewareversion", theActivity.firmwareVersion);
			theActivity.intent.putExtra("Lock", FirmwareUpgradeActivity.getLock(theActivity));
			removeMessages(14);
			FirmwareUpgradeActivity.getAdapter2(theActivity).enable();
        	theActivity.finish();
			break;
		case 16: // send next chunk
			FirmwareUpgradeActivity.triggerSendChunk(theActivity);
			break;
		case 4:
			MessageLog.log("BT_RESTART_ADAPTER");
			FirmwareUpgradeActivity.getService(theActivity).close();
			FirmwareUpgradeActivity.getAdapter2(theActivity).disable();
            // With the count at 0 or 1, the count is raised and the adapter comes back through 17
            // before scanning again. Once the count reaches 2, it is reset to 0 and the upgrade
            // fails through 15. Example: counts 0→1 and 1→2 each restart, and the third message 4
            // fails.
            if (FirmwareUpgradeActivity.getRetryCount(theActivity) < 2){
            	FirmwareUpgradeActivity.incrementRetryCount(theActivity);
            	sendMessageDelayed(obtainMessage(17), 3000);
            }else{
            	FirmwareUpgradeActivity.resetRetryCount(theActivity,0);
            	sendMessageDelayed(obtainMessage(15), 3000);
            }
            break;
		// Codes not listed fall through to Handler's default handling.
		default:
			super.handleMessage(msg);
			break;
		}
	}
}
