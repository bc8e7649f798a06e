/*
 * After each edit of the phone name field, stores the text under phoneName in the page data and
 * notifies the page owner. Only while the fragment has callbacks does it forward the name and
 * update the fragment copy that onSaveInstanceState saves.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneNameWatcher implements TextWatcher {
	
	private PhoneSettingsFragment fragment;

	PhoneNameWatcher(PhoneSettingsFragment fragment1) {
		this.fragment = fragment1;
	}

	@Override
	public final void beforeTextChanged(CharSequence charsequence, int start,
			int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence charsequence, int start,
			int count, int after) {
	}

	@Override
	public final void afterTextChanged(Editable name) {
		this.fragment.page.getData().putString("phoneName", 
				name != null ? name.toString() : null);
		this.fragment.page.notifyOwner();
		if (this.fragment.callbacks != null) {
			this.fragment.callbacks.onPhoneNameChanged(name != null ? name.toString() : null);
			this.fragment.phoneName = name != null ? name.toString() : null;
		}
	}
}
