/*
 * Click handler for the chooser's confirm button; it only dismisses the LockChooserDialog and
 * reports no selection.
 */
package unnamed;

import android.view.View;

final class ChooserDismissListener implements View.OnClickListener {

	private LockChooserDialog dialog;

	ChooserDismissListener(LockChooserDialog chooserDialog) {
		dialog = chooserDialog;
	}

	@Override
	public final void onClick(View view) {
		dialog.dismiss();
	}
}
