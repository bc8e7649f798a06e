/*
 * Full screen dialog that consumes the Back key so it cannot be closed that way. Every other key
 * goes on to the normal Dialog handling.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;

public final class NoBackDialog extends Dialog {

	private NoBackDialog(Context context) {
		super(context, R.style.FullScreenDialogTheme);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true marks Back as handled, so the default Dialog behaviour for that key does
		// not run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
}
