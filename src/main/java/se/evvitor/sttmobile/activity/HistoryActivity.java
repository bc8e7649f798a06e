package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.AppIcon;
import unnamed.HistoryCancelListener;
import unnamed.MessageLog;

/**
 * Visit history: the finished visits of the session. A visit opens in FinishedVisitActivity, a
 * common visit in CommonVisitHistoryActivity; both are handed over through the application.
 */
public class HistoryActivity extends SttMobileListActivity {

    private static final int DIALOG_NO_VISITS = 1;

    private Vector visits = new Vector();

    @Override
    protected void onResume() {
        super.onResume();
        MessageLog.log("HistoryActivity Visible");
        visits = getApp().visitController.getFinishedVisits();
        Vector labels = new Vector();
        for (int i = 0; i < visits.size(); i++) {
            Visit visit = (Visit) visits.elementAt(i);
            StringBuilder label = new StringBuilder();
            if (visit.endTime != null) {
                label.append(AppIcon.formatShortTimeWithDay(visit.endTime)).append(" ");
            }
            if (visit.getName() != null) {
                label.append(visit.getName());
            }
            labels.addElement(label.toString());
        }
        setListAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, labels));
        if (visits.size() == 0) {
            showDialog(DIALOG_NO_VISITS);
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Object visit = visits.elementAt(position);
        if (visit instanceof CommonVisit) {
            getApp().currentCommonVisit = (CommonVisit) visit;
            startActivity(new Intent(this, CommonVisitHistoryActivity.class));
        } else {
            getApp().currentVisit = (Visit) visit;
            startActivity(new Intent(this, FinishedVisitActivity.class));
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if (id == DIALOG_NO_VISITS) {
            dialog = new AlertDialog.Builder(this)
                    .setMessage(getText(R.string.no_visit_doned))
                    .setPositiveButton(getText(R.string.actionOkLabel), new HistoryCancelListener(this))
                    .create();
        }
        return dialog;
    }
}
