/*
 * Handles a tap on an exception list row by recording the row's item id as the selected value.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.activity.VisitExceptionActivity;
import se.evvitor.sttmobile.data.TesListItem;

public final class VisitExceptionItemClickListener implements AdapterView.OnItemClickListener {
	private VisitExceptionActivity activity;
	
	public VisitExceptionItemClickListener(VisitExceptionActivity visitexceptionactivity) { 
		activity = visitexceptionactivity; 
	}
	
	@Override
	public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Reads the item from the row tag set by the adapter.
		TesListItem tesListItem = (TesListItem) view.getTag();
		VisitExceptionActivity.setSelectedValue(activity, tesListItem.itemId);
		// With exception notes enabled, dialog 1 is shown and the result is left to it; otherwise
		// the id is returned to the visit screen at once.
		if(activity.getApp().settings.enableExceptionNotes) {
			activity.showDialog(1);
		} else {
			Intent intent = new Intent(activity, VisitActivity.class);
			intent.putExtra("VisitExceptionGuid", tesListItem.itemId);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}
}
