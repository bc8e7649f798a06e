package se.evvitor.sttmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.Alarm;
import unnamed.OngoingAlarmListAdapter;
import unnamed.CloseClickListener;
import unnamed.NfcTagConsumer;
import unnamed.TagItemClickListener;
import unnamed.NfcTagVisitListAdapter;

/**
 * Opened by the NFC dispatch (NfcForegroundHelper.MODE_TAG_VIEWER) when a tag is read. Shows the
 * planned visits and the monitored alarms of the consumer whose RFID matches the tag, plus an entry
 * for an unplanned visit; a tap opens the visit or the alarm (TagItemClickListener).
 */
public class NfcTagViewer extends SttMobileActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nfc_tag_viewer);
		((Button) findViewById(R.id.tag_viewer_close)).setOnClickListener(new CloseClickListener(this));
		showTag(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		showTag(intent);
	}

	private void showTag(Intent intent) {
		// Screens that handle tags themselves pass ignoreTag; the tag is then dropped here.
		if (intent.getBooleanExtra("ignoreTag", false) || !getApp().isLoggedIn()) {
			finish();
			return;
		}
		ServiceConsumer consumer = new NfcTagConsumer(this, intent).getServiceConsumer();
		TextView title = (TextView) findViewById(R.id.tag_viewer_name);
		ListView visitList = (ListView) findViewById(R.id.tag_viewer_visits);
		ListView alarmList = (ListView) findViewById(R.id.tag_viewer_alarms);
		if (consumer == null) {
			title.setText(R.string.no_matching_consumer_found);
			visitList.setVisibility(View.GONE);
			alarmList.setVisibility(View.GONE);
			return;
		}
		title.setText(consumer.getName());

		Vector<Visit> visits = getApp().visitController.findPlannedVisitsFor(consumer);
		// The last row starts an unplanned visit for the consumer.
		Visit unplanned = new Visit();
		unplanned.consumer = consumer;
		unplanned.description = "@@Unplanned";
		visits.add(unplanned);
		visitList.setVisibility(View.VISIBLE);
		visitList.setAdapter(new NfcTagVisitListAdapter(this, R.layout.user, visits));
		visitList.setOnItemClickListener(new TagItemClickListener(this));

		Vector<Alarm> alarms = new Vector<Alarm>();
		Vector monitored = getApp().serverConnection.getMonitor().getAlarms();
		for (int i = 0; monitored != null && i < monitored.size(); i++) {
			Alarm alarm = (Alarm) monitored.elementAt(i);
			if (consumer.equals(alarm.serviceConsumer)) {
				alarms.add(alarm);
			}
		}
		alarmList.setVisibility(alarms.size() > 0 ? View.VISIBLE : View.GONE);
		alarmList.setAdapter(new OngoingAlarmListAdapter(this, this, R.layout.user, alarms));
		alarmList.setOnItemClickListener(new TagItemClickListener(this));
	}
}
