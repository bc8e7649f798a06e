/*
 * Handles a tap on a row of the NFC tag viewer's list and acts on the Visit or Alarm held in the
 * row view's tag. A started visit becomes the application's current visit and opens in
 * VisitActivity. The unplanned placeholder entry creates a fresh auto-starting visit for the same
 * consumer. Any other visit is set to auto-start with RFID presence verification, submitted to the
 * visit controller and added to its planned list. An alarm opens in AlarmActivity. Each branch
 * first loads a consumer's lock list from LockInfoStore if it is still null, and every successful
 * branch finishes the viewer.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.AlarmActivity;
import se.evvitor.sttmobile.activity.NfcTagViewer;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.R;

public final class TagItemClickListener implements AdapterView.OnItemClickListener {
    private NfcTagViewer viewer;

    public TagItemClickListener(NfcTagViewer nfcTagViewer) {
        this.viewer = nfcTagViewer;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int n, long l) {
        // A row whose tag is neither a Visit nor an Alarm fails both type checks, so the tap is
        // ignored.
        Object object = view.getTag();
        if (object instanceof Visit) {
            Visit visit = (Visit)object;
            if (visit.isStarted()) {
                this.viewer.getApp().currentVisit = visit;
                Intent intent = new Intent(this.viewer, VisitActivity.class);
                this.viewer.startActivity(intent);
                // The started and regular branches clear the active-visit flag; the unplanned
                // branch leaves it unchanged.
                this.viewer.getApp().hasActiveVisit = false;
                this.viewer.finish();
            } else if (visit.description == "@@Unplanned") {
                // placeholder entry: start a new unplanned visit for the same consumer
                NfcTagViewer nfcTagViewer = this.viewer;
                ServiceConsumer serviceConsumer = visit.consumer;
                Intent intent = new Intent(nfcTagViewer, VisitActivity.class);
                // The placeholder visit itself is not reused; only its consumer is carried into
                // the new visit.
                Visit unplannedVisit = new Visit();
                unplannedVisit.consumer = serviceConsumer;
                unplannedVisit.autoStart = true;
                unplannedVisit.name = nfcTagViewer.getText(R.string.missing_planned_visit).toString();
                unplannedVisit.presenceVerificationMethod = "RFID";
                // Locks are read once per consumer object: a non-null list, even an empty one, is
                // kept and no query runs.
                if (unplannedVisit.consumer.locks == null) {
                    Cursor cursor = new LockInfoStore(nfcTagViewer.getApplicationContext()).queryLockInfoByServerPersonId(unplannedVisit.consumer.serverId);
                    unplannedVisit.consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                nfcTagViewer.getApp().currentVisit = unplannedVisit;
                nfcTagViewer.startActivity(intent);
                nfcTagViewer.finish();
            } else {
                // A failure while loading locks is swallowed, so the visit still opens with
                // whatever lock list the consumer had.
                try {
                    if (visit.consumer.locks == null) {
                        Cursor cursor = new LockInfoStore(this.viewer.getApplicationContext()).queryLockInfoByServerPersonId(visit.consumer.serverId);
                        visit.consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                catch (Exception exception) { }
                visit.autoStart = true;
                visit.presenceVerificationMethod = "RFID";
                this.viewer.getApp().currentVisit = visit;
                Intent intent = new Intent(this.viewer, VisitActivity.class);
                this.viewer.startActivity(intent);
                this.viewer.getApp().hasActiveVisit = false;
                // The visit is cast to PersonnelActivity for submission and also appended to the
                // controller's planned-activity vector, the same list that VisitRestoreCallback
                // fills with ongoing visits.
                Vector startedVisits = this.viewer.getApp().visitController.getPlannedActivities();
                this.viewer.getApp().visitController.submitActivity((PersonnelActivity)visit);
                startedVisits.add(visit);
                this.viewer.finish();
            }
        } else if (object instanceof Alarm) {
            // The indeterminate dialog is dismissed after the alarm screen starts. On an
            // exception the dialog is dismissed and the viewer stays open.
            ProgressDialog progressDialog = ProgressDialog.show(this.viewer, "", this.viewer.getText(R.string.reading), true);
            try {
                if (((Alarm)object).serviceConsumer.locks == null) {
                    Cursor cursor = new LockInfoStore(this.viewer.getApplicationContext()).queryLockInfoByServerPersonId(((Alarm)object).serviceConsumer.serverId);
                    ((Alarm)object).serviceConsumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                Intent intent = new Intent(this.viewer, AlarmActivity.class);
                ((Alarm)object).presenceVerificationMethod = "RFID";
                // The alarm is stored in the application's visitRequest field; the intent itself
                // carries only the LoadAvikkelse flag set to true.
                this.viewer.getApp().visitRequest = (Alarm)object;
                intent.putExtra("LoadAvikkelse", true);
                this.viewer.startActivity(intent);
                progressDialog.dismiss();
                this.viewer.finish();
            }
            catch (Exception exception) {
                progressDialog.dismiss();
                MessageLog.log("HomeActivity:onItemClick:" + exception.getMessage() + "\n\r" + exception.getStackTrace());
            }
        }
    }
}
