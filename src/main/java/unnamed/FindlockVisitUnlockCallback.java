package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.activity.FindlockActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

/**
 * Handles the unlock result when starting a visit: success records battery data and opens the next
 * screen, failure queues an error dialog.
 */
public final class FindlockVisitUnlockCallback implements LockOperationCallback {

	final FindlockActivity activity;
	private Visit visit;
	final ProgressDialog progressDialog;

	public FindlockVisitUnlockCallback(final FindlockActivity activity,
			final Visit visit, final ProgressDialog progressDialog) {
		this.activity = activity;
		this.visit = visit;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void onSuccess(Lock lock) {
		if (activity.vibrator != null) {
			activity.vibrator.vibrate(600L);
		}
		boolean isLowBattery;

		// This unlock's battery reading goes to the visit and, as text, to the consumer's usable
		// lock.
		visit.consumer.mainLock = true;
		visit.visitLockBatteryLevel = lock.lastBatteryStatus();
		FindlockActivity.findUsableLock(activity, visit.consumer).batteryStatus = ""
				+ lock.lastBatteryStatus();
		isLowBattery = lock.isLowBattery();

		// A reading above the stored lock level sets main-lock value 1 on visit and consumer and
		// persists it.
		if (visit.visitLockBatteryLevel > FindlockActivity.findUsableLock(activity,
				visit.consumer).batteryLevel) {
			visit.mainLockValue = 1;
			visit.consumer.mainLockValue = 1;
			PersonInfoStore personInfoStore = new PersonInfoStore(
					activity.getApplicationContext());
			personInfoStore.updateMainLockValue(visit.consumer);
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}

		// Alarm mode without action mode opens the alarm lock screen; otherwise the visit is
		// unlocked and opened with the low-battery flag.
		if (activity.getApp().settings.isAlarmMode()
				&& !activity.getApp().settings.isActionMode()) {
			Intent intent = new Intent(activity, AlarmLockActivity.class);
			activity.getApp().currentVisit = visit;
			activity.startActivity(intent);
		} else {
			visit.setLocked(false);
			activity.getApp().currentVisit = visit;
			Intent intent = new Intent(activity, VisitActivity.class);
			intent.putExtra(FindlockActivity.BATTERY_LOW_ACTION, isLowBattery);
			activity.startActivity(intent);
		}
		// This screen closes after either branch.
		activity.finish();

	}

	@Override
	public final void onFailure(Lock lock, int errorCode) {
		// The battery reading is kept even on failure; dialog work is posted to the UI thread.
		visit.visitLockBatteryLevel = lock.lastBatteryStatus();
		activity.runOnUiThread(new VisitLockErrorRunnable(this, errorCode));
	}

	private void showErrorDialog(int errorCode) {
		if (errorCode == 7) {
			activity.showDialog(3);
		} else if (errorCode == 70) {
			if (activity.visible) {
				activity.showDialog(22);
			}
		} else if (errorCode == 71) {
			if (activity.visible) {
				activity.showDialog(20);
			}
		} else {
			if (activity.visible) {
				activity.showDialog(21);
			}
		}
	}

}
