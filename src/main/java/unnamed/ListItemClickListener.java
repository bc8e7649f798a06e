package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.activity.CommonVisitActivity;
import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.PersonalActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

/**
 * Opens the tapped row of the home list: a monitored alarm, a common visit, a visit or a personnel
 * activity (a schedule Visit without consumer). The item is handed over through the application,
 * as the opened screens expect.
 */
public final class ListItemClickListener implements AdapterView.OnItemClickListener {
    private HomeActivity activity;

    public ListItemClickListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Alarm) {
            this.activity.getApp().visitRequest = (Alarm) item;
            this.activity.startActivity(new Intent(this.activity, AlarmActivity.class));
        } else if (item instanceof CommonVisit) {
            this.activity.getApp().currentCommonVisit = (CommonVisit) item;
            this.activity.startActivity(new Intent(this.activity, CommonVisitActivity.class));
        } else if (item instanceof Visit) {
            this.activity.getApp().currentVisit = (Visit) item;
            this.activity.startActivity(new Intent(this.activity,
                    ((Visit) item).consumer == null ? PersonalActivity.class : VisitActivity.class));
        }
    }
}
