/*
 * Broadcast receiver that branches on the integer extra DM80Client. Value 1, or a missing extra
 * because 1 is the default, resumes the session; any other value calls loginSecondary.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.service.SttMobileService;

public final class Dm80ClientReceiver extends BroadcastReceiver {

	private SttMobileService service;
	
	public Dm80ClientReceiver(SttMobileService sttMobileService) {
		service = sttMobileService;
	}

	public Dm80ClientReceiver(SttMobileService sttMobileService, byte sttmobileservice) {
		this(sttMobileService);
	}

	public final void onReceive(Context context, Intent intent) {
		int extra = intent.getIntExtra("DM80Client", 1);
		if (extra == 1)
			service.applicationState.appServices.resumeSession();
		else{
			service.applicationState.appServices.loginSecondary();
		}
		

	}

}
