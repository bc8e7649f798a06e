/*
 * Handles a tap in the exception list. The default item opens dialog 1; any other item is returned
 * to the caller as an OK result carrying its id and text, and the activity then closes.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.ActionExceptionActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.TesListItem;

public final class ExceptionItemClickListener implements AdapterView.OnItemClickListener {
        private ActionExceptionActivity activity;

        public ExceptionItemClickListener(ActionExceptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(AdapterView av, View v, int position, long id) {
            // The item comes from the tag that ActionExceptionListAdapter sets on each row.
            TesListItem item = (TesListItem) v.getTag();
            // The default item is matched by its displayed text against the aea_defaultitem
            // string, so any item with that same text also opens the dialog.
            if (item.itemText.equals(activity.getString(R.string.aea_defaultitem))) {
                activity.showDialog(1);
            } else {
                Intent intent = new Intent(activity, VisitActivity.class);
                //TODO add up-tag and set result based in it.
                intent.putExtra("VisitExceptionGuid", item.itemId);
                intent.putExtra("noteInfo", item.itemText);
                // The intent is never started; setResult only hands it back to the calling
                // activity, which must read the VisitExceptionGuid and noteInfo keys.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }
    }
