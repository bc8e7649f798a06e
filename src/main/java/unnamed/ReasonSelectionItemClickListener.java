/*
 * Returns the tapped reason to the calling activity and closes the selection screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import se.evvitor.sttmobile.activity.ReasonSelectionActivity;

public final class ReasonSelectionItemClickListener implements AdapterView.OnItemClickListener {
    private ReasonSelectionActivity activity;

    public ReasonSelectionItemClickListener(ReasonSelectionActivity reasonSelectionActivity) {
        this.activity = reasonSelectionActivity;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The row's tag, set by ReasonListAdapter from the item id, becomes the Intent action, and
        // the row's text goes into the "reasonString" extra.
        String action = (String) ((TextView) view).getTag();
        String reasonText = (String) ((TextView) view).getText();
        Intent intent = new Intent(action);
        intent.putExtra("reasonString", reasonText);
        // The result must be set before finish() for the caller to receive RESULT_OK with this
        // Intent.
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
