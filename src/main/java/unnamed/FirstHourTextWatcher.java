/*
 * Checks the silent-mode first-hour field after each edit; only afterTextChanged does any work. A
 * non-empty value that parses outside 0 to 24 shows dialog 23 and clears the field. When a current
 * lock with BLE generic values exists, the field is then refilled with that lock's stored first
 * hour.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class FirstHourTextWatcher implements TextWatcher {

    private LockAdminVisitActivity activity;

    public FirstHourTextWatcher(LockAdminVisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Any exception, such as a non-numeric entry, is swallowed, and the text stays as typed.
        try {
            if (!TextUtils.isEmpty(LockAdminVisitActivity.getSilentFirstHourField(this.activity).getText().toString())) {
                int firstHour = Integer.parseInt(LockAdminVisitActivity.getSilentFirstHourField(this.activity).getText().toString());
                // Both ends are inclusive: 0 and 24 are accepted, while -1 or 25 trigger the
                // reset.
                if ((firstHour < 0) || (firstHour > 24)) {
                    this.activity.showDialog(23);
                    // Clearing the field re-enters this watcher with empty text, which the
                    // emptiness check skips.
                    LockAdminVisitActivity.getSilentFirstHourField(this.activity).setText("");
                    if (LockAdminVisitActivity.getCurrentLock() == null ||
                            LockAdminVisitActivity.getCurrentLock().getBleGenericValues() == null) {
                        return;
                    }
                    // Writing the stored value calls this watcher again, and that value is
                    // accepted only if it lies in 0 to 24.
                    LockAdminVisitActivity.getSilentFirstHourField(this.activity).setText(new StringBuilder()
                            .append(LockAdminVisitActivity.getCurrentLock().getBleGenericValues().audio_silent_first_hour)
                            .toString());
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
