/*
 * Receives messages for a LockAdminVisitActivity through a weak reference, so a pending message
 * does not keep the activity in memory. Message 4 closes the activity's configuration progress
 * dialog if one exists and then shows dialog 16.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
* Handles messages for the activity without keeping a strong reference to it.
*/
public final class ActivityMessageHandler extends Handler
{

 private final WeakReference activityRef;
 
 public ActivityMessageHandler(LockAdminVisitActivity activity) {
  super();
  this.activityRef = new WeakReference(activity);
 }
 
 @SuppressWarnings("synthetic-access")
 public final void handleMessage(Message msg) 
 {
  // A null result means the activity is gone, and the message is dropped without reaching the
  // default handling.
  LockAdminVisitActivity activity = (LockAdminVisitActivity)activityRef.get();
  if (activity != null) {

   switch (msg.what) {
    case 4:
     try{
      if (LockAdminVisitActivity.getConfigProgress(activity) != null) {
       LockAdminVisitActivity.getConfigProgress(activity).dismiss();
      }
      activity.showDialog(16);
     } catch (Exception x) {}
         break;
    default : {
     super.handleMessage(msg);
    }
   }
  }
 }
 
}
