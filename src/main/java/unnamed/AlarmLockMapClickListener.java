/*
 * Opens a map app for the address of the visit's consumer when the view is clicked.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

public final class AlarmLockMapClickListener implements View.OnClickListener {
    private AlarmLockActivity activity;

    public AlarmLockMapClickListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The address is built as "address, zip city", e.g. "Main St 1, 12345 Town", and
        // URI-encoded into a geo query; the 0,0 coordinates defer to the query, and z=17 sets the
        // zoom.
        String address = String.format("%s, %s %s",
                AlarmLockActivity.getVisit(activity).consumer.address,
                AlarmLockActivity.getVisit(activity).consumer.zipCode,
                AlarmLockActivity.getVisit(activity).consumer.city);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(address) + "&z=17"));

        activity.startActivity(intent);
    }
}
