/*
 * Routes NFC tag discoveries to one of four activities while the calling activity is in front. The
 * constructor looks up an adapter only when the platform level is above 9.
 * enableForegroundDispatch builds an intent for the chosen mode and registers it with the adapter,
 * and disableForegroundDispatch unregisters it. Both calls do nothing once nfcAvailable is false.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Build;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.activity.NfcTagViewer;
import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class NfcForegroundHelper {
	
	/**
	 * Mode values compared in enableForegroundDispatch; any value other than 1, 2 or 3 falls
	 * through to the tag viewer.
	 */
	public static int MODE_TAG_VIEWER = 0;
	public static int MODE_VISIT = 1;
    public static int MODE_ALARM = 2;
	public static int MODE_REGISTRATION = 3;
	
	private PendingIntent pendingIntent;
	private IntentFilter[] intentFilters;
	private String[][] techLists;
	private NfcAdapter nfcAdapter;
	/**
	 * Set only when an adapter was found, and cleared if enabling dispatch throws. Every adapter
	 * call is guarded by this flag, so nfcAdapter is never used while null.
	 */
	private boolean nfcAvailable = false;
	private boolean ignoreTag;	
	private int mode;
	private Activity activity;
	
	/**
	 * Create NfcForegroundHelper
	 * @param activity Calling activity
	 * @param mode MODE_TAG_VIEWER, MODE_VISIT, MODE_ALARM or MODE_REGISTRATION
	 */
	public NfcForegroundHelper(Activity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
		this.ignoreTag = false;
		
		nfcAvailable = false;
		// On platform level 9 or lower the adapter is never looked up, and NFC stays unavailable.
		if (Integer.parseInt(Build.VERSION.SDK) > 9) { // Only for API > 9
			if(NfcAdapter.getDefaultAdapter(activity.getApplicationContext()) != null)
				nfcAvailable = true;	
		}
		
		if(nfcAvailable){
			this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		}
	}
	
	/**
	 * Create NfcForegroundHelper
	 * @param activity Calling activity
	 * @param mode MODE_TAG_VIEWER, MODE_VISIT, MODE_ALARM or MODE_REGISTRATION
	 * @param ignoreTag Passed on to the started activity
	 */
	public NfcForegroundHelper(Activity activity, int mode, boolean ignoreTag) {
		this.ignoreTag = ignoreTag;
		this.mode = mode;
		this.activity = activity;
		
		nfcAvailable = false;
		if (Integer.parseInt(Build.VERSION.SDK) > 9) { // Only for API > 9
			if(NfcAdapter.getDefaultAdapter(activity.getApplicationContext()) != null)
				nfcAvailable = true;	
		}
		
		if(nfcAvailable){
			this.nfcAdapter = NfcAdapter.getDefaultAdapter(activity.getApplicationContext());
		}
	}
	
	/**
	 * Tag technologies handled by the foreground dispatch
	 */
	private static String[][] getTechLists() {
		 // Each inner array is one alternative: a tag matches if it supports NfcF, NfcA, NfcB or
		 // NfcV.
		 return new String[][]{
			  new String[]{NfcF.class.getName()},
			  new String[]{NfcA.class.getName()},
			  new String[]{NfcB.class.getName()},
			  new String[]{NfcV.class.getName()}
			 };
	}
	
	public final void enableForegroundDispatch() {
		if(nfcAvailable) {
			try {
				// Foreground dispatch begins
				Intent nfcIntent;
				
				if(mode == MODE_VISIT){
					nfcIntent = new Intent(activity, VisitActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
					nfcIntent.putExtra("ignoreTag", ignoreTag);
					// The data URI carries the flag, so intents that differ only in ignoreTag are
					// not equal under Intent.filterEquals and get separate pending intents.
					nfcIntent.setData(Uri.fromParts("ignoreTag", ""+ignoreTag, null));
	
				} else if(mode == MODE_ALARM){
					nfcIntent = new Intent(activity, AlarmActivity.class);
					nfcIntent.putExtra("LoadAvikkelse", true);
					nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					
				} else if(mode == MODE_REGISTRATION){
					nfcIntent = new Intent(activity, TagRegistrationActivity.class);
					nfcIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				} else { // MODE_TAG_VIEWER
					nfcIntent = new Intent(activity, NfcTagViewer.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
	
					nfcIntent.putExtra("ignoreTag", ignoreTag);
					nfcIntent.setData(Uri.fromParts("ignoreTag", ""+ignoreTag, null));
				}
					
	
				// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an equal pending
				// intent that already exists, instead of keeping the old ones.
				pendingIntent = PendingIntent.getActivity(activity, 0, nfcIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				nfcAdapter.enableForegroundDispatch(activity, pendingIntent, null, getTechLists());
				
			} catch (Exception e) {
				nfcAvailable = false;
				MessageLog.logError("Not NFC compatible or other error:", e);
			}
		}
	}

    public final void disableForegroundDispatch() {
    	if(nfcAvailable){
    		nfcAdapter.disableForegroundDispatch(activity);
    	}
    }
}
