/*
 * Opens a map view for the finished visit's consumer by formatting address, zip code and city into
 * one query and firing an ACTION_VIEW intent with a geo URI.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import se.evvitor.sttmobile.activity.FinishedVisitActivity;

public final class OpenMapClickListener implements View.OnClickListener {

    private FinishedVisitActivity activity;

    public OpenMapClickListener( FinishedVisitActivity activ ) {
        activity = activ;
    }

    public final void onClick(final View v) {
        final String gpsPosItem = String.format("%s, %s %s",
                FinishedVisitActivity.getVisit( activity ).consumer.address,
                FinishedVisitActivity.getVisit( activity ).consumer.zipCode,
                FinishedVisitActivity.getVisit( activity).consumer.city);

        // Encoding keeps spaces and commas intact: address A 1, zip 100 and city B give
        // A%201%2C%20100%20B. geo:0,0 with q searches for that text, and z=17 sets the zoom.
        final Intent intent = new Intent( "android.intent.action.VIEW", Uri.parse("geo:0,0?q=" + Uri.encode(gpsPosItem) + "&z=17"));
        activity.startActivity( intent );
    }
}
