package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.NfcTagViewer;
import se.evvitor.sttmobile.R;

/**
 * Shows alarms as one-line TextView rows. Each row's tag holds its alarm, which
 * TagItemClickListener reads on tap.
 */
public final class OngoingAlarmListAdapter
extends ArrayAdapter<Alarm> {
    private NfcTagViewer viewer;
    private Vector<Alarm> items;

    public OngoingAlarmListAdapter(NfcTagViewer nfcTagViewer, Context context, int n, Vector<Alarm> vector) {
        super(context, R.layout.user, vector);
        this.items = vector;
    }

    public OngoingAlarmListAdapter(HomeActivity homeActivity, Context context, int n, Vector<Alarm> vector) {
        super(context, R.layout.user, vector);
        this.items = vector;
    }

    @Override
    public final View getView(int n, View convertView, ViewGroup parent) {
        View view;
        if (convertView == null) {
            view = ((LayoutInflater)this.getContext().getSystemService("layout_inflater")).inflate(R.layout.user, null);
        } else {
            view = convertView;
        }
        Alarm alarm = this.items.get(n);
        if (alarm != null) {
            TextView textView = (TextView)view;
            // Alarms with status "Completed" get no text and no tag here.
            if (textView != null && !"Completed".equals(alarm.status)) {
                // fall back to the alarm code when the consumer has no usable name
                String name = alarm.serviceConsumer.getName() != null && alarm.serviceConsumer.getName().length() > 1 ? alarm.serviceConsumer.getName() : alarm.alarmCode;
                // A null name or a one-character name such as "A" falls back to the alarm code.
                // The text is the formatted start time, a space, then the name.
                textView.setText(AppIcon.formatHourMinute(alarm.startTime) + " " + name);
                textView.setTag(alarm);
            }
        }
        return view;
    }
}
