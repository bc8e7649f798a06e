/*
 * Opens a map app for the address of the alarm's service consumer when the view is clicked.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmMapClickListener implements View.OnClickListener {
    private AlarmActivity activity;

    public AlarmMapClickListener(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // The three consumer fields form "address, zip city", e.g. "Main St 1, 12345 Town", which
        // is URI-encoded as the geo query; the 0,0 point yields to the query, and z=17 sets the
        // zoom.
        String address = String.format("%s, %s %s",
                AlarmActivity.getAlarm(activity).serviceConsumer.address,
                AlarmActivity.getAlarm(activity).serviceConsumer.zipCode,
                AlarmActivity.getAlarm(activity).serviceConsumer.city);

        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(address) + "&z=17"));

        activity.startActivity(intent);
    }

}
