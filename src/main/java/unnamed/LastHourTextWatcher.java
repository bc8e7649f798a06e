/*
 * Checks the silent-mode last-hour field after each edit; only afterTextChanged does any work. A
 * non-empty value that parses outside 0 to 24 shows dialog 23 and clears the field. When a current
 * lock with BLE generic values exists, the field is then refilled with that lock's stored last
 * hour.
 */
package unnamed;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

public final class LastHourTextWatcher implements TextWatcher {

    private LockAdminVisitActivity activity;

    public LastHourTextWatcher(LockAdminVisitActivity activity) {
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
        // Any exception, for example from parsing non-numeric text, is caught and ignored, and the
        // field keeps its text.
        try {
            if (!TextUtils.isEmpty(LockAdminVisitActivity.getSilentLastHourField(this.activity).getText().toString())) {
                int lastHour = Integer.parseInt(LockAdminVisitActivity.getSilentLastHourField(this.activity).getText().toString());
                // The range is inclusive, so 0 and 24 pass while 25 or -3 are reset.
                if ((lastHour < 0) || (lastHour > 24)) {
                    this.activity.showDialog(23);
                    // The cleared text re-enters this watcher and is skipped by the emptiness
                    // check.
                    LockAdminVisitActivity.getSilentLastHourField(this.activity).setText("");
                    if (LockAdminVisitActivity.getCurrentLock() == null ||
                            LockAdminVisitActivity.getCurrentLock().getBleGenericValues() == null) {
                        return;
                    }
                    // Setting the stored value triggers the watcher again, and that value passes
                    // only if it is within 0 to 24.
                    LockAdminVisitActivity.getSilentLastHourField(this.activity).setText(new StringBuilder()
                            .append(LockAdminVisitActivity.getCurrentLock().getBleGenericValues().audio_silent_last_hour)
                            .toString());
                    return;
                }
            }
        } catch (Exception e) {
        }
    }
}
