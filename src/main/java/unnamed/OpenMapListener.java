/*
 * Opens the consumer's address in an app that handles geo URIs. The address is formatted as
 * "address, zipCode city", URI-encoded and sent as a geo:0,0 query at zoom level 17.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * This click listener is invoked whenever the user clicks on the button for
 * opening a navigation map.
 */
public final class OpenMapListener implements View.OnClickListener {

    private VisitActivity activity;

    public OpenMapListener(VisitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String address = String.format("%s, %s %s",
                VisitActivity.getVisit(activity).consumer.address,
                VisitActivity.getVisit(activity).consumer.zipCode,
                VisitActivity.getVisit(activity).consumer.city);
        Intent imapIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("geo:0,0?q=" + Uri.encode(address) + "&z=17"));
        // If no installed app handles the intent, startActivity throws ActivityNotFoundException,
        // which is not caught here.
        activity.startActivity(imapIntent);
        return;
    }
}
