/*
 * Phone call listener that waits for a call to go off-hook, then reacts when the line returns to
 * idle. At that point it sets the alarm status to Monitored and, unless the pending alarm is
 * Revoked, reopens the alarm screen.
 */
package unnamed;

import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.service.SttMobileService;

public final class CallStateListener extends PhoneStateListener {

	private SttMobileService service;

	public CallStateListener(SttMobileService cms) {
		service = cms;
	}

	public CallStateListener(SttMobileService cms, byte b) {
		this(cms);
	}

	public final void onCallStateChanged(int state, String s) {
		if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
			// Records that a call was in progress, so an idle state with no call before it is
			// ignored below.
			SttMobileService.markReady(service, true);
		}

		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (SttMobileService.isReady(service)) {
				Alarm alarm = service.applicationState.appServices.visitRequest;
				if (alarm != null) {
					service.applicationState.appServices.serverConnection
							.setAlarmStatus("Monitored");
					if (!alarm.status.equals("Revoked")) {
						if (alarm.processed) {
							// Only a processed alarm is rejected, with reason IPACSCallFinished,
							// and the current network flag is passed to the dispatcher.
							alarm.dispatcher.sendMessage(new AlarmRejectRequest(alarm, "IPACSCallFinished"), service.applicationState.appServices.isNetworkConnected());
						}
						Intent i = new Intent(service, AlarmActivity.class);
						// NEW_TASK is needed because the activity is started from a service
						// context rather than an activity.
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						service.startActivity(i);
					}
				}
			}
		}
	}
}
