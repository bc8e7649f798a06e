package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.R;

/**
 * Lists visits as one-line rows tagged with their Visit, which TagItemClickListener reads on tap.
 */
public final class NfcTagVisitListAdapter
extends ArrayAdapter<Visit> {
    private Vector<Visit> items;

    public NfcTagVisitListAdapter(Context context, int n, Vector<Visit> vector) {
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
        Visit visit = this.items.get(n);
        if (visit != null) {
            TextView textView = (TextView)view;
            if (textView != null) {
                // The placeholder row shows a fixed resource text instead of a time and name. It
                // is still tagged, so tapping it starts an unplanned visit.
                if (visit.description == "@@Unplanned") {
                    textView.setText(R.string.missing_planned_visit);
                    textView.setTag(visit);
                } else if (visit.status != 3) {
                    textView.setText(AppIcon.formatHourMinute(visit.getStartTime()) + " " + visit.name);
                    textView.setTag(visit);
                } else {
                    textView.setText("");
                    textView.setTag(null);
                }
            }
        }
        return view;
    }
}
