/*
 * Fills the lock administration screen with the settings just read from a lock and then switches
 * to tab 1; it only touches views, so it must run on the UI thread. Values come from two sources.
 * The Lock passed in supplies serial number, firmware, flags, thresholds, battery and max unlock
 * time. The activity's static lock and extended configuration decide the lock type and which
 * panels show, so those statics must already hold this lock's values when run is called. Each
 * on/off radio pair is set to opposite states, so one of the two ends up checked.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

/**
* Internal class that applies all the configuration retrieved from the Lock device when executed by the UI thread.
*/
final class ApplyLockConfigTask implements Runnable {
 private LockConfigCallback callback;

 private Lock androidlock;
 
 ApplyLockConfigTask(LockConfigCallback callback, Lock androidlock) {
  super();
  this.callback = callback;
  this.androidlock = androidlock;
 }

 public final void run() {
  
  // These three lock type radios are hidden for every lock, before any type-specific handling
  // below.
  LockAdminVisitActivity.getLockTypeSilentRadio(callback.task.activity).setVisibility(View.GONE);
  LockAdminVisitActivity.getLockTypeRemoteRadio(callback.task.activity).setVisibility(View.GONE);
  LockAdminVisitActivity.getLockTypeTimedRadio(callback.task.activity).setVisibility(View.GONE);
  
  LockAdminVisitActivity.getSerialNumberLabel(callback.task.activity).setText( 
    "" + androidlock.lockConfiguration().getSerialNumber());
  LockAdminVisitActivity.getSerialNumberLabel(callback.task.activity).invalidate();            
  LockAdminVisitActivity.getFirmwareVersionLabel(callback.task.activity).setText( 
    "" + androidlock.lockFirmwareVersion().toVersionString());
  LockAdminVisitActivity.getFirmwareVersionLabel(callback.task.activity).invalidate();    
  
  LockAdminVisitActivity.getFlagOnRadio(callback.task.activity).setChecked(androidlock.lockConfiguration().isMountedRight);
  LockAdminVisitActivity.getFlagOffRadio(callback.task.activity).setChecked(!androidlock.lockConfiguration().isMountedRight);
  LockAdminVisitActivity.getAudioOnRadio(callback.task.activity).setChecked(androidlock.lockConfiguration().soundEnabled);
  LockAdminVisitActivity.getAudioOffRadio(callback.task.activity).setChecked(!androidlock.lockConfiguration().soundEnabled);
  
  // minimumWakeTime goes to the high threshold field and sessionMaxTime to the low one, both shown
  // as plain integers.
  LockAdminVisitActivity.getHighThresholdField(callback.task.activity).setText( 
     "" + androidlock.lockConfiguration().minimumWakeTime);
  LockAdminVisitActivity.getHighThresholdField(callback.task.activity).invalidate();            
  LockAdminVisitActivity.getLowThresholdField(callback.task.activity).setText( 
    "" + androidlock.lockConfiguration().sessionMaxTime);
  LockAdminVisitActivity.getLowThresholdField(callback.task.activity).invalidate();            
  LockAdminVisitActivity.getBatteryLevelField(callback.task.activity).setText("" + androidlock.lastBatteryStatus());
  // Disabled so the battery reading is display-only.
  LockAdminVisitActivity.getBatteryLevelField(callback.task.activity).setEnabled(false);
  LockAdminVisitActivity.getBatteryLevelField(callback.task.activity).invalidate();
  
  // The threshold panel is shown only for lock type 2 and hidden for every other type.
  if (LockAdminVisitActivity.getLockConfig().lockType == 2) {
   LockAdminVisitActivity.getThresholdPanel(callback.task.activity).setVisibility(View.VISIBLE);
  } else {
   LockAdminVisitActivity.getThresholdPanel(callback.task.activity).setVisibility(View.GONE);
  }
  
  // For any other lock type the timeout field keeps whatever text it already had.
  if (LockAdminVisitActivity.getLockConfig().lockType == 2) {
   // For device type 2 a max unlock time above 1000 is shown as 15 instead of the raw value; exactly
   // 1000 is shown unchanged.
   if (androidlock.extendedlockConfiguration().maxTimeUnlock > 1000) {
    LockAdminVisitActivity.getTimeoutField(callback.task.activity).setText("" + 15);
   }
   else {
    LockAdminVisitActivity.getTimeoutField(callback.task.activity).setText( 
      "" + androidlock.extendedlockConfiguration().maxTimeUnlock);
   }
   LockAdminVisitActivity.getTimeoutField(callback.task.activity).invalidate();        
  }

  // extended
  if (LockAdminVisitActivity.getExtendedLockConfig().hardCurrentBoostTime != -2) {
   // A hardCurrentBoostTime of -2 hides the firmware feature panel; any other value shows it. The
   // on radio is checked for values above 0, and the off radio for 0 or any other negative, so -1
   // shows the panel with off checked.
   LockAdminVisitActivity.getFirmwareFeaturePanel(callback.task.activity).setVisibility(View.VISIBLE);
   if (LockAdminVisitActivity.getExtendedLockConfig().hardCurrentBoostTime > 0) {
    LockAdminVisitActivity.getLockFlagOnRadio(callback.task.activity).setChecked(true);
    LockAdminVisitActivity.getLockFlagOffRadio(callback.task.activity).setChecked(false);
   }
   else {
    LockAdminVisitActivity.getLockFlagOnRadio(callback.task.activity).setChecked(false);
    LockAdminVisitActivity.getLockFlagOffRadio(callback.task.activity).setChecked(true);
   }
  }
  else {
   LockAdminVisitActivity.getFirmwareFeaturePanel(callback.task.activity).setVisibility(View.GONE);
  }
  // A holdTimeUnlock of -2 hides the hold-time controls and the timed options panel.
  if (LockAdminVisitActivity.getExtendedLockConfig().holdTimeUnlock != -2) {
   LockAdminVisitActivity.getHoldTimeField(callback.task.activity).setVisibility(View.VISIBLE);
   LockAdminVisitActivity.getLockTypeHoldRadio(callback.task.activity).setVisibility(View.VISIBLE);
   LockAdminVisitActivity.getLockTypeStandardRadio(callback.task.activity).setVisibility(View.VISIBLE);
   
   int holdtime = LockAdminVisitActivity.getExtendedLockConfig().holdTimeUnlock;
   // A holdTimeUnlock of 0 or less, or exactly 65536, puts 3 in the field and leaves the hold and
   // standard radios as they were. Only other positive values check the hold radio; for example
   // 300 shows 3 with hold checked.
   if (holdtime <= 0) {
    LockAdminVisitActivity.getHoldTimeField(callback.task.activity).setText(""+3);        
   }
   else if (holdtime == 65536){
    LockAdminVisitActivity.getHoldTimeField(callback.task.activity).setText(""+3);       
   }
   else {
    // is HoldTime
    int value = holdtime/100;
    // Integer division truncates: a holdTimeUnlock of 250 shows 2, and 99 shows 0 while still
    // checking the hold radio.
    LockAdminVisitActivity.getHoldTimeField(callback.task.activity).setText(""+value);
    LockAdminVisitActivity.getLockTypeHoldRadio(callback.task.activity).setChecked(true);
    LockAdminVisitActivity.getLockTypeStandardRadio(callback.task.activity).setChecked(false);
   }
  }
  else {
   // Only this branch changes the timed options panel; the visible branch above leaves it as it
   // was.
   LockAdminVisitActivity.getTimedOptionsPanel(callback.task.activity).setVisibility(View.GONE);
   LockAdminVisitActivity.getHoldTimeField(callback.task.activity).setVisibility(View.GONE);
   LockAdminVisitActivity.getLockTypeHoldRadio(callback.task.activity).setVisibility(View.GONE);
   LockAdminVisitActivity.getLockTypeStandardRadio(callback.task.activity).setVisibility(View.GONE);
  }
  
  // Runs after every field and panel above has been set; the tab switch that follows brings the
  // filled form into view.
  LockAdminVisitActivity.updateVisibilityForType(callback.task.activity, LockAdminVisitActivity.getLockConfig().lockType);
  callback.task.activity.getTabHost().setCurrentTab(1);
 }
}
