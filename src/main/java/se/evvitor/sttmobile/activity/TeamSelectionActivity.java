/*
 * Lets the user pick a team from a list, or takes a team id passed in the launching intent, and
 * then prepares and starts a work session for that team. selectTeam stores the id in shared
 * preferences, schedules a static refresh task, purges stored data older than the retention period
 * and asks the visit controller to start the session with a callback bound to this activity. The
 * load methods rebuild in-memory lists of ongoing visits, finished visits and completed alarms
 * from the local database, pairing each stored visit with its person record. A static handler,
 * runnable and syncing flag are shared with other classes through static accessors, so their
 * values outlive a single activity instance.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.ListView;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.storage.schema.VisitInfoTable;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;

import unnamed.ActivityHeaderHelper;
import unnamed.Alarm;
import unnamed.AlarmInfoStorage;
import unnamed.AlarmMonitor;
import unnamed.CloseSelectionTimeoutTask;
import unnamed.LastusedLockUserMessageStorage;
import unnamed.LockInfoStore;
import unnamed.Logger;
import unnamed.NfcForegroundHelper;
import unnamed.NoteInfoStorage;
import unnamed.PersonInfoStore;
import unnamed.TeamItemClickListener;
import unnamed.TeamListAdapter;
import unnamed.TeamSelectionLoadTask;
import unnamed.VisitLoadCallback;
import unnamed.VisitStorage;
import unnamed.VisitInfoStorage;

/**
 * Screen for selecting a team. It is based on the
 * TunstallListActivityWithoutPin and for this reason it does not implement
 * the screen lock.
 * 
 * At start of session it also restores visits and alarms from the internal
 * storage.
 */
public class TeamSelectionActivity extends TunstallListActivityWithoutPin {

    /**
     * Static so other classes can reach the pending refresh through getHandler and getRunnable.
     * Both are created only in onCreate when the list is shown, and are nulled by clearHandler and
     * clearRunnable.
     */
    private static Handler refreshHandler = null;
    private static Runnable refreshRunnable = null;
    public ProgressDialog progressDialog = null;

    private NfcForegroundHelper nfcHelper;

    /**
     * selectTeam splits the team id into two halves and stores them under these two keys in the
     * private preferences file.
     */
    private static String teamIdFirstKey = "teamIdfirst";
    private static String teamIdSecondKey = "teamIdsecond";

    /**
     * Set to true in onResume for a logged-in user and in selectTeam, and reset only through
     * clearSyncing. Being static, it is shared across instances.
     */
    private static boolean syncing = false;

    /**
     * Whether this activity is in the foreground; selectTeam reads it to decide whether to show
     * the progress dialog. On the direct team-id path, onCreate sets it to true before onResume
     * has run, so the dialog is shown there too.
     */
    public boolean visible = false;
    

    public static Handler getHandler(){
    	return refreshHandler;
    }
    public static Runnable getRunnable(){
    	return refreshRunnable;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        Logger.log("TeamSelectionActivity Notvisible");
        // Pairs with enableForegroundDispatch in onResume, so NFC dispatch to this activity is
        // active only while it is resumed.
        nfcHelper.disableForegroundDispatch();
        visible = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.log("TeamSelectionActivity Visible");
        visible = true;

        // A user who is not logged in is sent to the login screen and this activity is finished,
        // so NFC dispatch is not enabled for that user.
        if (getApp().isLoggedIn()) {
            syncing = true;
            nfcHelper.enableForegroundDispatch();
            
        } else {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
            finish();
            return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the extras check, so onPause and onResume find a helper on both paths
        // through onCreate.
        nfcHelper = new NfcForegroundHelper(this, 0);

        Bundle parameter = getIntent().getExtras();
        if (parameter != null) {
            String teamId = getIntent().getExtras().getString("TeamId");

            // When the launching intent already names a team, the list is skipped: the window is
            // hidden and the team is selected at once. Returning here leaves the layout, handler
            // and refresh runnable unset, so selectTeam posts a refresh only if an earlier
            // instance left them in the static fields.
            if (teamId != null) {
                setVisible(false);
                visible = true;
                selectTeam(teamId);
                return;
            }
        }

        setVisible(true);
        // Stays cancelled unless something later sets another result, so backing out of the list
        // reports no selection to a caller that started this screen for a result.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.team_selection);
        ActivityHeaderHelper.refreshTitle(this);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        // Both static fields are replaced with new instances each time the list screen is created.
        refreshHandler = new Handler();
        refreshRunnable = new TeamSelectionLoadTask(this);

        lv.setOnItemClickListener(new TeamItemClickListener(this));

    }

    /**
     * Runs the selection timeout task on the UI thread.
     * 
     * @param teamSelectionActivity
     */
    public static void refreshUi(TeamSelectionActivity teamSelectionActivity) {
    	// Static form, so classes holding only the activity reference can post the timeout task to
    	// its UI thread.
    	teamSelectionActivity.runOnUiThread(new CloseSelectionTimeoutTask(teamSelectionActivity));
    }

    private void refreshUi() {
        runOnUiThread(new CloseSelectionTimeoutTask(this));
    }

    /**
     * This method loads all visits that has been started but not finished from
     * the internal storage.
     */
    public final void loadOngoingVisits() {
        Logger.log("loadOngoingVisits: Restoring visits from internal db");

        // Restored visits are appended to the vector returned by getPlannedActivities; nothing is
        // removed from it first.
        java.util.Vector<Visit> ongoingVisits = getApp().visitController.getPlannedActivities();

        VisitInfoStorage vis = new VisitInfoStorage(getApplicationContext());
        vis.release();
        // Status 1 marks a started visit, so these rows are restored as ongoing and get their
        // started flag set.
        Cursor cursor = vis.queryByStatus(new String[] { "1" });
        try {
            Logger.log("Found " + cursor.getCount() + " visits to be restored");
            // The count check keeps the do-while from reading an empty cursor, because the loop
            // body would otherwise run once with no valid row.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Visit visit = vis.getVisitFromCursor(cursor);
                    if (visit != null) {
                        if (visit.status == 1) {
                            visit.started = true;
                        }

                        // A person id of -1 means the visit has no linked person, so it is added
                        // without a consumer. A non-numeric id throws here, and the catch below
                        // then stops restoring the rest of this cursor; the cursor is still closed
                        // and common visits are still loaded.
                        if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1) {
                            if (visit.status == 1) {
                                ongoingVisits.add(visit);
                            }
                        } else {
                            String persson_ssn = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
                            String person_id = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);

                            PersonInfoStore storage = new PersonInfoStore(ApplicationState.getContext());
                            // The person is looked up by ssn or server id. When no stored record
                            // is found, a consumer is built from the person fields held on the
                            // visit itself, so every visit reaching this branch gets a non-null
                            // consumer.
                            Cursor personCursor = storage.findBySsnOrServerId(persson_ssn, person_id);
                            ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                            personCursor.close();

                            if (consumer == null) {
                                consumer = new ServiceConsumer();
                                consumer.address = visit.address;
                                consumer.serverId = visit.person_server_id + "";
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
        } catch (Exception e) {
            Logger.log("getVisitsWithStatus:" + e.getMessage());
            Logger.log("log" + e.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        VisitStorage common_vis = new VisitStorage(getApplicationContext());
        // Common visits live in separate storage and are restored the same way, with no person
        // lookup.
        Cursor common_cursor = common_vis.queryVisitsByStatus(new String[] { "1" });
        try {
            Logger.log("Found " + common_cursor.getCount() + " CommonVisit to be restored");
            if (common_cursor.getCount() > 0) {
                common_cursor.moveToFirst();
                do {
                    CommonVisit com_visit = common_vis.readVisit(common_cursor);
                    if (com_visit != null) {
                        if (com_visit.status == 1) {
                            com_visit.started = true;
                            ongoingVisits.add(com_visit);
                        }
                    }
                } while (common_cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.log("getVisitsWithStatus:" + e.getMessage());
            Logger.log("log" + e.getStackTrace());
        } finally {
            if (common_cursor != null) {
                common_cursor.close();
            }
        }
    }

    /**
     * This method loads all visits that has been finished from the internal
     * storage.
     */
    public final void loadFinishedVisits() {
        Logger.log("loadFinishedVisits: Restoring visits from internal db");

        // The vector obtained from the controller's finished visits is emptied before it is
        // refilled from storage.
        java.util.Vector<Visit> finishedVisits = VisitController.toVector(getApp().visitController.finishedVisits);
        finishedVisits.clear();

        VisitInfoStorage vis = new VisitInfoStorage(getApplicationContext());
        vis.release();
        // Status 3 marks finished visits, and the query returns them ordered by end time. Common
        // visits are appended after all of them, not merged into that order.
        Cursor cursor = vis.queryByStatusOrderByEndTime(new String[] { "3" });
        try {
            Logger.log("Found " + cursor.getCount() + " visits to be restored");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Visit visit = vis.getVisitFromCursor(cursor);
                    if (visit != null) {
                        if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1) {
                            if (visit.status == 3) {
                                finishedVisits.add(visit);
                            }
                        } else {
                            String persson_ssn = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
                            String person_id = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);

                            PersonInfoStore storage = new PersonInfoStore(ApplicationState.getContext());
                            Cursor personCursor = storage.findBySsnOrServerId(persson_ssn, person_id);
                            ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                            personCursor.close();

                            if (consumer == null) {
                                consumer = new ServiceConsumer();
                                consumer.address = visit.address;
                                consumer.serverId = visit.person_server_id + "";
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

                            if (visit.status == 3) {
                                finishedVisits.add(visit);
                            }
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.log("getVisitsWithStatus:" + e.getMessage());
            Logger.log("log" + e.getStackTrace());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        VisitStorage common_vis = new VisitStorage(getApplicationContext());
        Cursor common_cursor = common_vis.queryVisitsByStatus(new String[] { "3" });
        try {
            Logger.log("Found " + common_cursor.getCount() + " CommonVisit to be restored");
            if (common_cursor.getCount() > 0) {
                common_cursor.moveToFirst();
                do {
                    CommonVisit com_visit = common_vis.readVisit(common_cursor);
                    if (com_visit != null) {
                        if (com_visit.status == 3) {
                            finishedVisits.add(com_visit);
                        }
                    }
                } while (common_cursor.moveToNext());
            }

        } catch (Exception e) {
            Logger.log("getVisitsWithStatus:" + e.getMessage());
            Logger.log("log" + e.getStackTrace());
        } finally {
            if (common_cursor != null) {
                common_cursor.close();
            }
        }

    }

    /**
     * This method deletes old alarms, restores the completed alarms from the
     * internal storage and monitors the restored alarms.
     * 
     */
    public final void loadOngoingAlarms() {
        Logger.log("loadOngoingAlarms: Restoring alarms from internal db");

        AlarmInfoStorage o = new AlarmInfoStorage(ApplicationState.getContext());

        // The cutoff is now minus the retention setting, which is multiplied by 1000 and is
        // therefore in seconds. For example, a value of 86400 gives a cutoff 24 hours ago, and
        // alarms registered before then are deleted.
        Date registered = new Date(System.currentTimeMillis() - getApp().settings.timeToStoreFinishedVisits * 1000);
        try {
            o.deleteAlarmsRegisteredBefore(registered);
        } catch (IOException e) {
            // A failed delete is only printed, and restoring continues with the alarms that
            // remain.
            e.printStackTrace();
        }
        Cursor cursor = o.getAlarmsByStatus(new String[] { "Completed" });
        Vector<Alarm> completedAlarms = getApp().getConnectionState().getCompletedAlarms();
        // The connection state's completed-alarm vector is emptied, then refilled from rows with
        // status Completed.
        completedAlarms.clear();

        try {
            Logger.log("Found " + cursor.getCount() + " alarms to be restored");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    Alarm alarm = o.getAlarmFromCursor(cursor);
                    if (alarm != null) {
                        completedAlarms.add(alarm);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Logger.log("getAlarmsWithStatus:" + e.getMessage());
            Logger.log(e.getStackTrace() + "");
        } finally {
            cursor.close();
        }

        /** Start monitoring the restored alarms **/
        AlarmMonitor monitor = getApp().getConnectionState();
        // Each alarm returned by restoreAlarms is handed to monitor on the same connection state
        // object.
        for (Alarm alarm : (Vector<Alarm>) monitor.restoreAlarms()) {
            monitor.monitor(alarm);
        }

    }

    /**
     * Method thats called when a team is selected. It stores the team id in
     * Shared Preferences, removes old stored data and starts a session against
     * the server.
     * 
     * @param teamId
     */
    public final void selectTeam(String teamId) {
        SharedPreferences prefs = this.getSharedPreferences("logginfile", MODE_PRIVATE);
        SharedPreferences.Editor ed = prefs.edit();
        // The id is cut at its midpoint, and for an odd length the second half gets the extra
        // character; for example, "12345" gives "12" and "345". Each half is trimmed before
        // storing, and commit writes synchronously.
        String teamFirst = teamId.substring(0, teamId.length() / 2);
        String teamSecond = teamId.substring(teamId.length() / 2, teamId.length());
        ed.putString(teamIdFirstKey, teamFirst.trim());
        ed.putString(teamIdSecondKey, teamSecond.trim());
        ed.commit();

        /**
         * Start timeout that runs the refresh task after 480000 milliseconds
         */
        if(refreshHandler != null && refreshRunnable != null)
        	refreshHandler.postDelayed(refreshRunnable, 480000L);
        
        // The dialog is shown only when the activity is in the foreground; otherwise
        // progressDialog keeps its previous value, which is null on a fresh instance.
        if (visible) {
            progressDialog = ProgressDialog.show(this, "", getText(R.string.restoring_client_info), true);
        }
        syncing = true;

        try {
            LockInfoStore lc = new LockInfoStore(this);
            VisitInfoStorage vis = new VisitInfoStorage(this);
            PersonInfoStore pst = new PersonInfoStore(this);
            VisitStorage common_vis = new VisitStorage(this);

            // The cutoff is now minus the retention setting in seconds, and it is passed to each
            // dated delete below. Any exception skips the remaining cleanup steps, but the session
            // is still started afterwards.
            Date offset = new Date(System.currentTimeMillis() - getApp().settings.timeToStoreFinishedVisits * 1000);
            lc.deleteUnprotectedLockInfo();
            pst.deleteAllExceptProtected();
            pst.deleteExpiredDeleted(offset);

            vis.deleteOldVisits(offset);
            common_vis.deleteVisitsBefore(offset);
            NoteInfoStorage noteInfo = new NoteInfoStorage(this);
            noteInfo.deleteOlderThan(offset);

            LastusedLockUserMessageStorage lastLockUser = new LastusedLockUserMessageStorage();
            lastLockUser.deleteMessagesBefore(offset, getApp().getUser().name);

        } catch (Exception e) {
            // failures while cleaning up old data are ignored
        }

        // Runs whether or not the cleanup succeeded, and the callback is given this activity.
        getApp().visitController.startSession(teamId, new VisitLoadCallback(this));

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Mirrors onCreate: the team list adapter is set only when no TeamId was passed, because
        // the direct path never inflates the list layout.
        if (getIntent().getExtras() == null || getIntent().getExtras().getString("TeamId") == null) {
            setListAdapter(new TeamListAdapter(this, this, R.layout.text_listview_row, getApp().getTeamList()));
        }
    }

    public static boolean isSyncing() {
        return syncing;

    }

    /**
     * Resets the shared flag and always returns false.
     */
    public static boolean clearSyncing(boolean b) {
        syncing = false;
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The superclass sees every key first; after that, a long press of the menu key is
        // reported as consumed whatever the superclass returned.
        boolean res = super.onKeyDown(keyCode, event);

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (event.isLongPress()) {

                return true;
            }
        }

        return res;
    }

	/**
	 * Nulls the shared handler, so a later selectTeam posts no refresh until onCreate builds a new
	 * one; always returns null.
	 */
	public static Handler clearHandler(Handler object) {
		refreshHandler = null;
		return refreshHandler;
	}
	/**
	 * Nulls the shared refresh task in the same way and always returns null.
	 */
	public static Runnable clearRunnable(Runnable object) {
		refreshRunnable = null;
		return refreshRunnable;
	}
}
