/*
 * Receives the outcome of loading ongoing visits for the team selection screen. onFailure restores
 * visits with status 1 from two local stores into the Vector from getPlannedActivities, attaching
 * a consumer to visits linked to a person. It then loads finished visits, loads alarms in alarm
 * mode, and posts the task that finishes the screen with an OK result. onError only posts the task
 * that finishes the screen as cancelled. Both paths first copy the app's keep-alive timeout into
 * the static default disconnect timeout.
 */
package unnamed;

import android.database.Cursor;

import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.TeamSelectionActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.SessionSettings;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

public final class VisitLoadCallback implements ErrorCallback {

	/**
	 * Package-visible so the posted tasks can reach the screen.
	 */
	final TeamSelectionActivity activity;

	public VisitLoadCallback(final TeamSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onFailure() {
		SessionSettings.DEFAULT_DISCONNECT_TIMEOUT = this.activity
				.getApp().settings.keepAliveTimeout;
		MessageLog.log("loadOngoingVisits: Restoring visits from internal db");
		Vector loadedVisits = this.activity.getApp().visitController.getPlannedActivities();
		VisitInfoStorage visitStorage = new VisitInfoStorage(this.activity.getApplicationContext());
		visitStorage.release();
		// Only rows with status 1 are requested from the first store.
		Cursor cursor = visitStorage.queryByStatus(new String[] { "1" });
		try {
			MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
			// moveToFirst runs only when rows exist, so an empty result skips the do-while body
			// entirely.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				do {
					Visit visit = visitStorage.getVisitFromCursor(cursor);
					if (visit != null) {
						// Status 1 visits are flagged as started before they are added.
						if (visit.status == 1) {
							visit.started = true;
						}
						// A person id of -1 means no linked person, and such a visit is added
						// without a consumer lookup. A non-numeric id makes parseInt throw, and
						// the catch below then ends this loop for the remaining rows.
						if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1) {
							if (visit.status == 1) {
								loadedVisits.add(visit);
							}
						} else {
							String ssn = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
							String personId = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);
							// The consumer is looked up by ssn or server id, and its cursor is
							// closed as soon as one consumer is read from it.
							Cursor consumerCursor = new PersonInfoStore(ApplicationState.getContext())
									.findBySsnOrServerId(ssn, personId);
							ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(consumerCursor);
							consumerCursor.close();
							// When no stored consumer matches, one is built from the person fields
							// copied onto the visit, so the visit still carries the address, codes
							// and contact details.
							if (consumer == null) {
								// Fall back to the consumer details stored with the visit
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
								loadedVisits.add(visit);
							}
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// An exception while reading rows is logged and ends this loop. Visits already added
			// stay in the Vector, and the second store is still read.
			MessageLog.log("getVisitsWithStatus:" + e.getMessage());
			MessageLog.log("log" + e.getStackTrace());
		} finally {
			// Closing in finally releases the cursor after an exception as well.
			if (cursor != null) {
				cursor.close();
			}
		}
		VisitStorage commonVisitStorage = new VisitStorage(this.activity.getApplicationContext());
		// The second store holds CommonVisit rows, also filtered to status 1. Only non-null rows
		// with status 1 are flagged as started and added.
		Cursor commonCursor = commonVisitStorage.queryVisitsByStatus(new String[] { "1" });
		try {
			MessageLog.log("Found " + commonCursor.getCount() + " CommonVisit to be restored");
			if (commonCursor.getCount() > 0) {
				commonCursor.moveToFirst();
				do {
					CommonVisit visit = commonVisitStorage.readVisit(commonCursor);
					if (visit != null && visit.status == 1) {
						visit.started = true;
						loadedVisits.add(visit);
					}
				} while (commonCursor.moveToNext());
			}
		} catch (Exception e) {
			MessageLog.log("getVisitsWithStatus:" + e.getMessage());
			MessageLog.log("log" + e.getStackTrace());
		} finally {
			if (commonCursor != null) {
				commonCursor.close();
			}
		}
		// These steps run after both stores are read and before the finishing task is posted, so
		// the screen closes only after all loading calls have returned.
		this.activity.loadFinishedVisits();
		if (this.activity.getApp().settings.isAlarmMode()) {
			this.activity.loadOngoingAlarms();
		}
		// The finish goes through runOnUiThread because it dismisses the dialog and finishes the
		// activity.
		this.activity.runOnUiThread(new OnVisitsLoadedTask(this));
	}

	@Override
	public final void onError(int err_code, String err_msg) {
		SessionSettings.DEFAULT_DISCONNECT_TIMEOUT = this.activity
				.getApp().settings.keepAliveTimeout;
		MessageLog.log("Fail:" + (String) null + " reson: 0");
		// The error path skips all restoring and goes straight to the cancelled finish on the UI
		// thread.
		this.activity.runOnUiThread(new OnVisitsLoadFailedTask(this));
	}
}
