/*
 * After each edit of the phone number field, stores the text under the lowercase phonenumber key
 * in the page data and notifies the owner. When callbacks are set, it also forwards the number and
 * updates the fragment's phoneNumber, which is kept across recreation.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

final class PhoneNumberWatcher implements TextWatcher {

	private PhoneSettingsFragment fragment;

	PhoneNumberWatcher(PhoneSettingsFragment fragment1) {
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
	public final void afterTextChanged(Editable number) {
		this.fragment.page.getData().putString("phonenumber", 
				number != null ? number.toString() : null);
		this.fragment.page.notifyOwner();
		if (this.fragment.callbacks != null) {
			this.fragment.callbacks.onPhoneNumberChanged(number != null ? number.toString() : null);
			this.fragment.phoneNumber = number != null ? number.toString() : null;
		}
	}
}
