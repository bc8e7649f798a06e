/*
 * Restores and requests team data for the signed-in user from a list activity. When the intent
 * carries the OPTIONSTART flag and the user already has a team, onCreate skips the list and calls
 * requestTeamData at once. That method prunes old rows from the local stores, points the
 * application's VisitController at the team and sends one RequiredDataRequest; otherwise a team
 * list is shown and item clicks go to OptionsTeamItemClickListener. A static Handler and Runnable
 * pair, shared by every instance, is posted after each request when it is set, and only the
 * instance that created it tears it down. loadOngoingVisits, loadFinishedVisits and
 * loadOngoingAlarms rebuild the in-memory lists of the visit controller and the alarm monitor from
 * the database.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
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

import unnamed.Alarm;
import unnamed.AlarmInfoStorage;
import unnamed.AlarmMonitor;
import unnamed.ActivityHeaderHelper;
import unnamed.TeamDataLoadTimeoutRunnable;
import unnamed.FirmwareRequestItem;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.NoteInfoStorage;
import unnamed.PersonInfoStore;
import unnamed.RequiredDataRequest;
import unnamed.SessionManager;
import unnamed.OptionsTeamItemClickListener;
import unnamed.OptionsTeamListAdapter;
import unnamed.TeamSelectionRunnable;
import unnamed.UserSession;
import unnamed.VisitRestoreCallback;
import unnamed.VisitStorage;
import unnamed.VisitInfoStorage;

public class OptionsTeamSelection extends SttMobileListActivity
{
    /*************/
    /** Members **/
    /*************/

    public ProgressDialog progressDialog = null;

    /**
     * Static, so one Handler and one Runnable are shared by all instances; onCreate replaces them,
     * getHandler and getRunnable expose them, and onDestroy clears them.
     */
    private static Handler handler;
    private static Runnable runnable;
    private static String firstTeamIdKey = "teamIdfirst";
    private static String secondTeamIdKey = "teamIdsecond";

    private NfcForegroundHelper lifecycleHelper;
    /**
     * Remembers the Runnable this instance stored in the static field, so onDestroy can tell
     * whether a newer instance has replaced it since.
     */
    private Runnable ownRunnable;

    /*************/
    /** Methods **/
    /*************/
    public static Handler clearHandler(Handler handler)
    {
        // Both the argument and the static field are set to null, so the method always returns
        // null whatever is passed in.
        handler = null;
        OptionsTeamSelection.handler = null;
        return handler;
    }

    public static Runnable clearRunnable(Runnable run)
    {
        // Same pattern as clearHandler: the static Runnable is cleared and the return value is
        // always null.
        run = null;
        OptionsTeamSelection.runnable = null;
        return run;
    }

    public static void postRefresh(OptionsTeamSelection ma)
    {
        // Runs a TeamDataLoadTimeoutRunnable for the given activity on its UI thread; refreshList
        // does the same for this instance.
        ma.runOnUiThread(new TeamDataLoadTimeoutRunnable(ma));
    }
    
    public static Handler getHandler()
    {
        return OptionsTeamSelection.handler;
    }

    public static Runnable getRunnable()
    {
        return OptionsTeamSelection.runnable;
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MessageLog.log("TeamSelectionActivity Notvisible");
        // Paired with enableForegroundDispatch in onResume, so NFC dispatch is only active while
        // the screen is in front.
        lifecycleHelper.disableForegroundDispatch();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        MessageLog.log("TeamSelectionActivity Visible");
        // When started from the options, nothing but a blank page is shown
        if ((getIntent() != null) && (getIntent().getBooleanExtra("OPTIONSTART", false)))
            setVisible(false);
        else
            setVisible(true);
        // If we have had a timeout from login, we should go to it again
        if(!getApp().isLoggedIn())
        {
            // Without a login the activity hands over to LoginActivity and finishes itself; NFC
            // foreground dispatch is enabled only on the logged-in path.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        else
            lifecycleHelper.enableForegroundDispatch();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created before the OPTIONSTART early return below, so onPause and onResume never find
        // the helper null.
        lifecycleHelper = new NfcForegroundHelper(this, 0);
        // When started from the options, show a blank screen and request the data of the current team
        if ((getIntent() != null) && (getIntent().getBooleanExtra("OPTIONSTART", false)))
        {
            setVisible(false);
            // With no user or no teamId the OPTIONSTART path falls through and builds the list,
            // and onResume keeps the window hidden because the flag is still set.
            if ((getApp().getUser() != null) && (getApp().getUser().teamId != null))
            {
                // Returning here skips the layout and the static Handler/Runnable setup, so the
                // postDelayed in requestTeamData runs only if another instance left that pair in
                // place.
                requestTeamData(getApp().getUser().teamId);
                return;
            }
        }
        else
            setVisible(true);
        
        // Default result for a caller waiting on this activity; it stays RESULT_CANCELED unless
        // other code sets a different one.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.team_list);
        ActivityHeaderHelper.refreshTitle(this);

        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // Overwrites any pair left by another instance; ownRunnable keeps this instance's copy for
        // the check in onDestroy.
        handler = new Handler();
        runnable = new TeamSelectionRunnable(this);
        ownRunnable = runnable;

        lv.setOnItemClickListener(new OptionsTeamItemClickListener(this));
    }

    private void refreshList()
    {
        // Same effect as postRefresh, called on this instance.
        runOnUiThread(new TeamDataLoadTimeoutRunnable(this));
        
    }

    /**
     * This method is used to load visits from internal database that has status ONGOING.<br>
     * If a visit is paired with a customer, then the customer object is restored.<br>
     * The visits are restored to the planned activities of the visit controller.
     */
    public final void loadOngoingVisits()
    {
        MessageLog.log("loadOngoingVisits: Restoring visits from internal db");
        // Restored visits are appended to the vector returned by the controller without clearing
        // it first, so anything already in it stays.
        Vector plannedActivities = getApp().visitController.getPlannedActivities();
       
        Cursor cursor = null;
        VisitInfoStorage store = new VisitInfoStorage(getApplicationContext());
        store.release();
        // Status 1 selects ongoing visits; each row's status is checked again before it is added.
        String[] selectionArgs = { "1" };
        cursor = store.queryByStatus(selectionArgs);
        try
        {
            MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
            if (cursor.getCount() > 0)
            {
                // moveToFirst is only called after getCount confirmed at least one row, and the
                // do-while then reads each row once.
                cursor.moveToFirst();
                do
                {
                    // If PERSON_ID is not a number, the parseInt below throws, the catch logs it
                    // and the rest of this cursor is skipped; the CommonVisit pass further down
                    // still runs.
                    Visit p = store.getVisitFromCursor(cursor);
                    if (p != null)
                    {
                        // An ongoing visit is marked as started
                        if(p.status == 1)
                            p.started = true;

                        // A person id of -1 means the visit has no consumer on the server
                        if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1)
                        {
                            if (p.status == 1)
                            {
                                plannedActivities.add(p);
                            }
                            // continue in a do-while jumps to the moveToNext test, so the loop
                            // still moves on to the next row.
                            continue;
                        }
                        // Get ServiceConsumer from personStorage
                        String personSSN = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
                        String serverID = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);
                        PersonInfoStore ps = new PersonInfoStore(ApplicationState.getContext());
                        // The consumer is looked up by SSN or server id in the person store, and
                        // the person cursor is closed right after the conversion.
                        Cursor personCursor = ps.findBySsnOrServerId(personSSN, serverID);
                        ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                        personCursor.close();
                        if (consumer == null)
                        {
                            // When the person store has no match, a consumer is rebuilt from the
                            // person fields saved on the visit row itself, so the visit is still
                            // paired.
                            consumer = new ServiceConsumer();
                            consumer.address = p.address;
                            consumer.serverId = p.person_server_id + "";
                            consumer.ssn = p.person_ssn;
                            consumer.alarmCode = p.alarmCode;
                            consumer.city = p.city;
                            consumer.doorCode = p.doorCode;
                            consumer.firstName = p.firstName;
                            consumer.lastName = p.lastName;
                            consumer.importantNotes = p.importantNotes;
                            consumer.phoneNo = p.phoneNo;
                            consumer.keyInfo = p.keyInfo;
                        }
                        // Pair visit/person
                        p.consumer = consumer;
                        // Add to list
                        if (p.status == 1)
                        {
                            plannedActivities.add(p);
                        }
                    }
                }
                while (cursor.moveToNext());
            }

        }
        catch (Exception e)
        {
            // Any exception ends this pass; finally still closes the cursor, and the second query
            // below runs either way.
            MessageLog.log("getVisitsWithStatus:" + e.getMessage());
            MessageLog.log("log" + e.getStackTrace());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        //////////
        //////////
        //////////
        VisitStorage store2 = new VisitStorage(getApplicationContext());
        Cursor cursor2 = null;
        // Second pass: CommonVisit rows from VisitStorage with status 1 are marked started and
        // appended to the same vector, after the Visit rows.
        cursor2 = store2.queryVisitsByStatus(new String[] { "1" });
        try
        {
            MessageLog.log("Found " + cursor2.getCount() + " CommonVisit to be restored");
            if (cursor2.getCount() > 0)
            {
                cursor2.moveToFirst();
                do
                {
                    CommonVisit visit = store2.readVisit(cursor2);
                    if (visit != null)
                    {
                        if (visit.status == 1)
                        {
                            visit.started = true;
                            // Add to list
                            plannedActivities.add(visit);
                        }
                    }
                }
                while (cursor2.moveToNext());
            }
        }
        catch (Exception e)
        {
            MessageLog.log("getVisitsWithStatus:" + e.getMessage());
            MessageLog.log("log" + e.getStackTrace());
        }
        finally
        {
            if (cursor2 != null)
            {
                cursor2.close();
            }
        }
    }

    /**
     * This method is used to load visits from internal database that has status DONE.<br>
     * If a visit is paired with a customer, then the customer object is restored.<br>
     * The visits are restored to the finished visits of the visit controller.
     */
    public final void loadFinishedVisits()
    {
        MessageLog.log("loadFinishedVisits: Restoring visits from internal db");
        Vector finishedActivities = VisitController.toVector(getApp().visitController.finishedVisits);
       
        // The vector from toVector is emptied before it is refilled, unlike loadOngoingVisits,
        // which only appends.
        finishedActivities.clear();
        Cursor cursor = null;
        VisitInfoStorage store = new VisitInfoStorage(getApplicationContext());
        store.release();
        String[] selectionArgs = { "3" };
        // Visit rows from this query are added before the CommonVisit rows of the second query, so
        // the two kinds are not interleaved in the vector.
        cursor = store.queryByStatusOrderByEndTime(selectionArgs);
        try
        {
            MessageLog.log("Found " + cursor.getCount() + " visits to be restored");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {
                    // Unlike loadOngoingVisits, started is not set here; the consumer pairing
                    // below uses the same lookup-then-fallback.
                    Visit p = store.getVisitFromCursor(cursor);
                    if (p != null)
                    {
                        // A person id of -1 means the visit has no consumer on the server
                        if (Integer.parseInt(VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID)) == -1)
                        {
                            if (p.status == 3)
                            {
                                finishedActivities.add(p);
                            }
                            continue;
                        }

                        String personSSN = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_SSN);
                        String serverID = VisitInfoStorage.getString(cursor, VisitInfoTable.PERSON_ID);
                        PersonInfoStore ps = new PersonInfoStore(ApplicationState.getContext());
                        Cursor personCursor = ps.findBySsnOrServerId(personSSN, serverID);
                        ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(personCursor);
                        personCursor.close();
                        if (consumer == null)
                        {
                            consumer = new ServiceConsumer();
                            consumer.address = p.address;
                            consumer.serverId = p.person_server_id + "";
                            consumer.ssn = p.person_ssn;
                            consumer.alarmCode = p.alarmCode;
                            consumer.city = p.city;
                            consumer.doorCode = p.doorCode;
                            consumer.firstName = p.firstName;
                            consumer.lastName = p.lastName;
                            consumer.importantNotes = p.importantNotes;
                            consumer.phoneNo = p.phoneNo;
                            consumer.keyInfo = p.keyInfo;
                        }

                        p.consumer = consumer;
                        // Add to list
                        if (p.status == 3)
                        {
                            finishedActivities.add(p);
                        }
                    }
                }
                while (cursor.moveToNext());
            }

        }
        catch (Exception e)
        {
            MessageLog.log("getVisitsWithStatus:" + e.getMessage());
            MessageLog.log("log" + e.getStackTrace());
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        ///////////
        ///////////
        ///////////
        Cursor cursor2 = null;
        VisitStorage store2 = new VisitStorage(getApplicationContext());
        // CommonVisit rows with status 3 are appended after the Visit rows, without any consumer
        // pairing.
        cursor2 = store2.queryVisitsByStatus(new String[] { "3" });
        try
        {
            MessageLog.log("Found " + cursor2.getCount() + " CommonVisit to be restored");
            if (cursor2.getCount() > 0)
            {
                cursor2.moveToFirst();
                do
                {
                    CommonVisit rv = store2.readVisit(cursor2);
                    if (rv != null)
                    {
                        // Add to list
                        if (rv.status == 3)
                        {
                            finishedActivities.add(rv);
                        }
                    }
                }
                while (cursor2.moveToNext());
            }
        }
        catch (Exception e)
        {
            MessageLog.log("getVisitsWithStatus:" + e.getMessage());
            MessageLog.log("log" + e.getStackTrace());
        }
        finally
        {
            if (cursor2 != null)
            {
                cursor2.close();
            }
        }
    }

    /**
     * This method is used to load alarms from internal database that has status COMPLETED.<br>
     * The old alarms are deleted.<br>
     * Monitoring of the restored alarms is resumed.
     */
    public final void loadOngoingAlarms()
    {

        MessageLog.log("loadOngoingAlarms: Restoring alarms from internal db");
        // Start by cleaning up backend (internal db)
        AlarmInfoStorage alarmStorage = new AlarmInfoStorage(ApplicationState.getContext());
        // timeToStoreFinishedVisits is in seconds: with 86400 the cutoff is 86,400,000 ms before
        // now, so alarms registered more than one day ago are deleted.
        Date oldestTimeToRemember = new Date(System.currentTimeMillis() - (getApp().settings.timeToStoreFinishedVisits * 1000));
        try
        {
            alarmStorage.deleteAlarmsRegisteredBefore(oldestTimeToRemember);
        }
        catch (IOException e)
        {
            // A failed delete is only printed, and restoring continues with whatever rows remain.
            e.printStackTrace();
        }

        // Restore alarms
        Cursor cursor = null;

        // Only alarms stored with the status Completed are read back.
        String[] selectionArgs = { "Completed" };
        cursor = alarmStorage.getAlarmsByStatus(selectionArgs);
        Vector<Alarm> completedAlarms = getApp().getConnectionState().getCompletedAlarms();
       
        // The completed-alarm vector is cleared before it is refilled, so it ends up holding only
        // the stored rows.
        completedAlarms.clear();
        try
        {

            MessageLog.log("Found " + cursor.getCount() + " alarms to be restored");
            if (cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                do
                {

                    Alarm a = alarmStorage.getAlarmFromCursor(cursor);
                    if (a != null)
                    {
                        completedAlarms.add(a);
                    }
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception e)
        {
            MessageLog.log("getAlarmsWithStatus:" + e.getMessage());
            MessageLog.log("" + e.getStackTrace());
        }
        finally
        {
            cursor.close();
        }

        // Resume monitoring of the restored alarms
        AlarmMonitor alarmMonitor = getApp().getConnectionState();
        // The vector returned by restoreAlarms, not completedAlarms, is what gets monitored; each
        // entry is passed to monitor once.
        Vector<Alarm> alarms = alarmMonitor.restoreAlarms();
        for(Alarm alarm : alarms)
        {
            alarmMonitor.monitor(alarm);
        }
    }

    /**
     * Cleans up old stored data and requests the data of the given team.
     */
    public final void requestTeamData(String teamId)
    {
        // Start handler
        if (handler != null && runnable != null)
        {
            // 300000 ms is five minutes. The static runnable is posted only when both static
            // fields are set, which needs an onCreate that took the non-OPTIONSTART path.
            handler.postDelayed(runnable, 300000L);
        }

        // User feedback, team data is being fetched
        progressDialog = ProgressDialog.show(this, "", getText(R.string.Dialog_team_selection_message), true);

        PersonInfoStore ps = new PersonInfoStore(getApplicationContext());
        VisitInfoStorage storage = new VisitInfoStorage(getApplicationContext());
        NoteInfoStorage nis = new NoteInfoStorage(getApplicationContext());
        VisitStorage vStor = new VisitStorage(getApplicationContext());
        // Clean up backend (internal database)
        Date oldestTimeToRemember = new Date(System.currentTimeMillis() - (getApp().settings.timeToStoreFinishedVisits * 1000));
        // All four stores are pruned with the same cutoff; with timeToStoreFinishedVisits at 3600
        // the cutoff is 3,600,000 ms, one hour, before now.
        storage.deleteOldVisits(oldestTimeToRemember);
        nis.deleteOlderThan(oldestTimeToRemember);
        vStor.deleteVisitsBefore(oldestTimeToRemember);
        ps.deleteExpiredDeleted(oldestTimeToRemember);
        
        // Hand the team over to the visit controller and request its data
        VisitController visitController = getApp().visitController;
        
        /////////////////////////////////////////////
        visitController.listener = new VisitRestoreCallback(this);
        // The listener and the team id are set on the controller before the request is sent, and
        // the request is handed that same controller.
        visitController.teamId = teamId;
        // The session user's teamId is copied from the controller, so both hold the same team.
        UserSession.getInstance().user.teamId = visitController.teamId;
        VisitController.initStorage();
        visitController.cancelTimeout();

        MessageLog.log("Requesting required data.");
        // requiredData.user is filled from the app state; the same user's personnelId is read
        // again for the schedule item below.
        visitController.requiredData.user = visitController.appState.getUser();
        // One request asks for four items: three TESList lists keyed by Category, and the
        // PersonnelSchedule for this user's personnelId.
        SessionManager.getDm80Client().sendMessage(new RequiredDataRequest(
        		visitController, 
        		new FirmwareRequestItem[] 
        				{
        					new FirmwareRequestItem("TESList", "Category", "SERVICELIST"),
        					new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_CANCEL"),
        					new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_MISSED"),
        					new FirmwareRequestItem("PersonnelSchedule", "PersonnelID", visitController.appState.getUser().personnelId)
        				}
        				));
        ////////////////////////////////////////////
    }

    @Override
    protected void onDestroy()
    {
        // Only the instance whose Runnable is still in the static field cancels it and clears the
        // pair; if a newer instance has replaced it, that newer pair is left alone.
        if (runnable == ownRunnable)
        {
            if (handler != null && runnable != null)
                handler.removeCallbacks(runnable);
            clearHandler(null);
            clearRunnable(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Show the team list from the application unless a team was passed in the intent
        if (getIntent().getExtras() == null || getIntent().getExtras().getString("TeamId") == null)
        {
            // Without a TeamId extra, the list is refilled from the application's team list on
            // every start; with one, no adapter is set here.
            setListAdapter(new OptionsTeamListAdapter(this, this, R.layout.team_list_row, getApp().getTeamList()));
        }
    }
}
