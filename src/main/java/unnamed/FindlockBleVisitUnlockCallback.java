package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;

import se.evvitor.sttmobile.activity.AlarmLockActivity;
import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

/**
 * Lock callback for starting a visit. On success it records battery data and opens the alarm or
 * visit screen. On failure it shows an error dialog.
 */
public final class FindlockBleVisitUnlockCallback implements LockOperationCallback
{
    @Override
    public void onSuccess(Lock lock) {
        if ( activity.vibrator != null ) {
            activity.vibrator.vibrate(600);
        }

        // This is set on every successful open, before the battery comparison.
        visit.consumer.mainLock = true;
        visit.visitLockBatteryLevel = lock.lastBatteryStatus();
        // The new reading is stored as text on the consumer's first lock. Its numeric batteryLevel
        // is what the next check compares against.
        FindlockAndBleActivity.findFirstLockForConsumer( activity, visit.consumer ).batteryStatus = "" + lock.lastBatteryStatus();
        boolean lowBattery = lock.isLowBattery();
        // The lock is flagged with value 1 and persisted only when the reading is strictly higher.
        // For example, 80 against a stored 60 sets it, but 60 against 60 does not.
        if ( visit.visitLockBatteryLevel > FindlockAndBleActivity.findFirstLockForConsumer( activity, visit.consumer ).batteryLevel ) {
            visit.mainLockValue = 1;
            visit.consumer.mainLockValue = 1;

            PersonInfoStore personInfoStore = new PersonInfoStore( activity.getApplicationContext() );
            personInfoStore.updateMainLockValue( visit.consumer );
        }


        // The dialog may be null or already closed. Dismiss errors are swallowed so navigation
        // still goes ahead.
        if ( progressDialog != null && progressDialog.isShowing() ) {
            try {
                progressDialog.dismiss();
            } catch ( Exception ex ) {
                // handled by not crashing
            }
        }   

        // Alarm mode without action mode goes to the alarm screen. Every other combination marks
        // the visit unlocked and opens the visit screen with the low-battery flag.
        if ( activity.getApp().settings.isAlarmMode()
                && ! activity.getApp().settings.isActionMode() ) {
            Intent intent = new Intent( activity, AlarmLockActivity.class );
            activity.getApp().currentVisit = visit;
            activity.startActivity( intent );
        } else {
            visit.setLocked( false );

            // The current visit is set before the next screen starts, so that screen can read it.
            activity.getApp().currentVisit = visit;
            Intent intent = new Intent( activity, VisitActivity.class );
            intent.putExtra( FindlockAndBleActivity.batteryLowExtra, lowBattery );
            activity.startActivity( intent );
        }

        // The finding screen always closes after a successful open.
        activity.finish();
    }

    @Override
    public void onFailure( Lock lock, int errorCode ) {
        // The battery reading is kept even when the operation fails. The dialog work runs on the
        // UI thread.
        visit.visitLockBatteryLevel = lock.lastBatteryStatus();

        activity.runOnUiThread( new LockErrorDialogTask(this, errorCode) );
    }



    final ProgressDialog progressDialog;

    private Visit visit;

    final FindlockAndBleActivity activity;

    public FindlockBleVisitUnlockCallback( FindlockAndBleActivity activ, Visit vis, ProgressDialog dialog ) {
        activity = activ;
        visit = vis;
        progressDialog = dialog;
    }

    /**
     * Code 7 shows dialog 3 even while the activity is hidden. Codes 70 and 71 and all other codes
     * show their dialog only while it is visible.
     */
    private void showErrorDialog(int errorCode) {
        if ( errorCode == 7 ) {
            activity.showDialog( 3 );
        } else if ( errorCode == 70 ) {
            if ( activity.visible == true ) {
                activity.showDialog( 22 );
            }
        } else if ( errorCode == 71 ) {
            if ( activity.visible == true ) {
                activity.showDialog( 20 );
            }
        } else {
            if ( activity.visible == true ) {
                activity.showDialog( 21 );
            }
        }
    }

}
