/*
 * Turns the tag id carried by an NFC intent into a lowercase hex key. It then uses that key to
 * look up the matching service consumer in the person store.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import se.evvitor.sttmobile.data.ServiceConsumer;

public final class NfcTagConsumer {
	

	private Intent intent;
	private boolean nfcSupported;
	private Context context;

	public NfcTagConsumer(Context activity, Intent intent) {
		this.intent = intent;
		this.context = activity;
		this.nfcSupported = false;
		if(Integer.parseInt(Build.VERSION.SDK) > 9) {
			this.nfcSupported = true;
		}
	}

	public static String getTagId(Intent intent) {

			byte[] tagId = intent.getByteArrayExtra("android.nfc.extra.ID");
			String testTagId = tagId != null && tagId.length > 0 ? toHex(tagId)
					: "N/A";
			// The hex id, or N/A when the extra is missing or empty, always has the fixed suffix
			// appended before the lookup.
			return testTagId+"000225";
	}

	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
		'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	private static final String toHex(byte[] bytes) {
		String value;

		if(bytes != null && bytes.length > 0) {
			char[] buf = new char[bytes.length * 2];
			for (int j = 0, i = 0; i < bytes.length; i++) {
				// Masking with 0xff undoes sign extension. For example, byte -85 becomes 171,
				// which is written as the digits a then b.
				int c = 0x00ff & bytes[i];
				buf[j++] = HEX_DIGITS[(c >>> 4) & 0x0f];
				buf[j++] = HEX_DIGITS[c & 0x0f];
			}
			value = new String(buf);
		} else {
			value = "N/A";
		}

		return value;
	}
	
	// Reads the tag ID from the intent if NFC is supported and looks up 
	// the matching service consumer.
	public final ServiceConsumer getServiceConsumer() {
		ServiceConsumer serviceConsumer = null;
		// On platform level 9 or lower this returns null without reading the intent.
		if (nfcSupported) {
			String tagId = getTagId(intent);
			PersonInfoStore store = new PersonInfoStore(context);
            serviceConsumer  = PersonInfoStore.consumerFromCursor(store.findByRfid(tagId));
		}
		return serviceConsumer;
	}

}
