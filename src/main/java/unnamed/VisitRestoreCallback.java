/*
 * ErrorCallback for OptionsTeamSelection. On failure it rebuilds the controller's planned-activity
 * list from local storage; on error it only logs. onFailure first reads visits with status 1 from
 * VisitInfoStorage and attaches a consumer to each, then reads common visits with status 1 from
 * VisitStorage, appending both to the same vector. It then loads finished visits, plus ongoing
 * alarms in alarm mode, and posts RestoreSuccessRunnable to the UI thread. onError posts
 * RestoreFailureRunnable instead; both runnables reach the screen through the package-visible
 * selection field.
 */
package unnamed;

import android.database.Cursor;

import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.OptionsTeamSelection;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

public final class VisitRestoreCallback
implements ErrorCallback {
    final OptionsTeamSelection selection;

    public VisitRestoreCallback(OptionsTeamSelection optionsTeamSelection) {
        this.selection = optionsTeamSelection;
    }

    @Override
    public final void onFailure() {
        OptionsTeamSelection activity = this.selection;
        MessageLog.log("loadOngoingVisits: Restoring visits from internal db");
        // Visits are appended to whatever vector getPlannedActivities returns; nothing clears it
        // first.
        Vector ongoingVisits = activity.getApp().visitController.getPlannedActivities();
        VisitInfoStorage visitStorage = new VisitInfoStorage(activity.getApplicationContext());
        visitStorage.release();
        // Only status 1 is queried; the per-row status == 1 checks below still decide which visits
        // are marked started and added.
        Cursor cursor = visitStorage.queryByStatus(new String[]{"1"});
        try {
            MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
            // An empty cursor skips the loop, since the do/while after moveToFirst would otherwise
            // read a row that does not exist.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Visit visit = visitStorage.getVisitFromCursor(cursor);
                    if (visit != null) {
                        if (visit.status == 1) {
                            visit.started = true;
                        }
                        // A PERSON_ID of "-1" adds the visit without a consumer lookup, while "42"
                        // leads to a lookup by SSN and id 42. parseInt throws on a non-numeric
                        // value, and the catch below then logs it and ends the scan.
                        if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1) {
                            if (visit.status == 1) {
                                ongoingVisits.add(visit);
                            }
                        } else {
                            String ssn = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
                            String personId = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);
                            // The person is looked up by SSN or server id, and the person cursor
                            // is closed as soon as the consumer has been read.
                            Cursor personCursor = new PersonInfoStore(ApplicationState.getContext()).findBySsnOrServerId(ssn, personId);
                            ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                            personCursor.close();
                            if (consumer == null) {
                                // no stored person: rebuild the consumer from the visit's own data
                                consumer = new ServiceConsumer();
                                consumer.address = visit.address;
                                consumer.serverId = "" + visit.person_server_id;
                                consumer.ssn = visit.person_ssn;
                                consumer.alarmCode = visit.alarmCode;
                                consumer.city = visit.city;
                                consumer.doorCode = visit.doorCode;
                                consumer.firstName = visit.firstName;
                                consumer.lastName = visit.lastName;
                                consumer.importantNotes = visit.importantNotes;
                                consumer.phoneNo = visit.phoneNo;
                                consumer.keyInfo = visit.keyInfo;
                            }
                            visit.consumer = consumer;
                            if (visit.status == 1) {
                                ongoingVisits.add(visit);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception exception) {
            MessageLog.log("getVisitsWithStatus:" + exception.getMessage());
            MessageLog.log("log" + exception.getStackTrace());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Second pass over the common-visit table. These entries get no consumer step and are
        // marked started and added only when their status is 1.
        VisitStorage commonVisitStorage = new VisitStorage(activity.getApplicationContext());
        Cursor commonCursor = commonVisitStorage.queryVisitsByStatus(new String[]{"1"});
        try {
            MessageLog.log("Found " + commonCursor.getCount() + " CommonVisit to be restored");
            if (commonCursor.getCount() > 0) {
                commonCursor.moveToFirst();
                do {
                    CommonVisit commonVisit = commonVisitStorage.readVisit(commonCursor);
                    if (commonVisit != null && commonVisit.status == 1) {
                        commonVisit.started = true;
                        ongoingVisits.add(commonVisit);
                    }
                } while (commonCursor.moveToNext());
            }
        }
        catch (Exception exception) {
            MessageLog.log("getVisitsWithStatus:" + exception.getMessage());
            MessageLog.log("log" + exception.getStackTrace());
        }
        finally {
            if (commonCursor != null) {
                commonCursor.close();
            }
        }
        // Finished visits, and in alarm mode ongoing alarms, are loaded on this thread before the
        // success runnable is queued, so the screen finishes only after every load.
        this.selection.loadFinishedVisits();
        if (this.selection.getApp().settings.isAlarmMode()) {
            this.selection.loadOngoingAlarms();
        }
        this.selection.runOnUiThread(new RestoreSuccessRunnable(this));
    }

    @Override
    public final void onError(int n, String string) {
        // The code and message are only logged; no retry happens, and RestoreFailureRunnable
        // finishes the screen with RESULT_CANCELED.
        MessageLog.log("Fail:" + string + " reson: " + n);
        this.selection.runOnUiThread(new RestoreFailureRunnable(this));
    }
}
