/*
 * Reacts to Bluetooth link broadcasts by showing a long toast and writing the same text to the
 * log. An ACL connect or disconnect shows "Connected" or "Disconnected" with the device name, and
 * any other action shows "Other" with the intent categories.
 */
package se.evvitor.sttmobile.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class BluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		// getName can return null, and the toasts then print it as "null"; the name checks below
		// test for null before lowercasing.
		String name = device.getName();
		
		if (intent.getAction().equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
	        showMessage(context, "Disconnected " + name);
	        if(name != null && name.toLowerCase().contains("mymax")){
	        }
	    } else if(intent.getAction().equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
	    	showMessage(context, "Connected " + name);
	    	
	    	if(name != null && name.toLowerCase().contains("desire")){
	    	}
	    	else if(name != null && name.toLowerCase().contains("mymax")){
		    }
	    	
	    }
	    else {
	    	showMessage(context, "Other " + name + intent.getCategories());
	    }
	}

	private static void showMessage(Context context, String msg) {
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		toast.show();
		
		Log.i("SmBtReceiver", msg);
	}
}
