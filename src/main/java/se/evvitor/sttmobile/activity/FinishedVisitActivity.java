package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.ActivityHeaderHelper;
import unnamed.OpenMapClickListener;

/**
 * Detail of one finished visit (handed over in SessionManager.currentVisit): consumer, time span,
 * address with a map link, performed services and the note.
 */
public class FinishedVisitActivity extends SttMobileActivity {

	private Visit visit;

	public static Visit getVisit(FinishedVisitActivity activity) {
		return activity.visit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		visit = getApp().currentVisit;
		if (visit == null) {
			finish();
			return;
		}
		ActivityHeaderHelper.setupScreen(R.layout.finished_visit, this, getApp());
		ActivityHeaderHelper.setTitle(this, visit.consumer != null && visit.consumer.getName() != null ? visit.consumer.getName() : "");

		String span = visit.startTime != null && visit.endTime != null ? visit.getTimeSpan() : null;
		setText(R.id.finished_visit_time, span);

		if (visit.consumer != null) {
			setText(R.id.finished_visit_address, visit.consumer.address + "\n" + visit.consumer.zipCode + " " + visit.consumer.city);
			((ImageView) findViewById(R.id.map_image)).setOnClickListener(new OpenMapClickListener(this));
		} else {
			setText(R.id.finished_visit_address, null);
		}

		StringBuilder services = new StringBuilder();
		if (visit.performedServices != null) {
			for (int i = 0; i < visit.performedServices.size(); i++) {
				if (services.length() > 0) {
					services.append('\n');
				}
				services.append(((Service) visit.performedServices.get(i)).name);
			}
		}
		setText(R.id.finished_visit_services, services.toString());
		setText(R.id.finished_visit_note, visit.noteDescription);
	}

	/**
	 * Empty or missing text shows the "unknown" string.
	 */
	private void setText(int id, CharSequence text) {
		TextView textView = (TextView) findViewById(id);
		if (text == null || text.length() <= 0) {
			text = getText(R.string.unknown);
		}
		textView.setText(text);
	}
}
