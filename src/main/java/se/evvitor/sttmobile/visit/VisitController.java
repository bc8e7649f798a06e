/*
 * Activity-level controller for a personnel session's visits. It holds requiredData (service list,
 * exception lists, planned activities, messages) and sessionData (consumers), and starts a session
 * by sending one of several request objects through SessionManager.getDm80Client. Visit status
 * changes and notes become VisitTaskMessage objects enqueued on appState.sessionMonitor, and
 * finished visits are stored locally and prepended to finishedVisits. One shared Timer runs a
 * consumer-data timeout task and a reminder task; each is tracked by a field that must be null
 * before a new task is scheduled. Static accessors taking a controller expose its private state
 * and helpers to other classes.
 */
package se.evvitor.sttmobile.visit;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.RequiredVisitData;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.VisitTaskMessage;

import unnamed.AppIcon;
import unnamed.Dm80ConnectionListener;
import unnamed.ConsumerData;
import unnamed.ErrorCallback;
import unnamed.FirmwareRequestItem;
import unnamed.LockFirmwareStorage;
import unnamed.LockFirmwareUpdater;
import unnamed.MessageLog;
import unnamed.NewMessagesRequest;
import unnamed.PersonInfoRequest;
import unnamed.PersonInfoStore;
import unnamed.RemovePlannedActivityRunnable;
import unnamed.RemoveVisitRunnable;
import unnamed.RequiredDataRequest;
import unnamed.RequiredDataResetRequest;
import unnamed.RequiredDataSimpleRequest;
import unnamed.RequiredDataWithMessagesRequest;
import unnamed.RequiredVisitStorage;
import unnamed.SaveVisitRunnable;
import unnamed.SessionManager;
import unnamed.TeamListListener;
import unnamed.UserSession;
import unnamed.VisitListRequest;
import unnamed.VisitRefreshTask;
import unnamed.VisitStorage;
import unnamed.VisitInfoStorage;
import unnamed.ConsumerDataLoadTask;

import unnamed.VisitMessageHandler;
import unnamed.NewMessagesListener;

public class VisitController extends SttMobileTabVisit {

    /**
     * Message code that clearPendingMessages asks messageHandler to drop.
     */
    private static final int REMOVE_PLANNED_ACTIVITY = 1;

    /**
     * At most one pending ConsumerDataLoadTask; null means none is scheduled, and only
     * cancelTimeout resets it.
     */
    private TimerTask timeoutTask;

    public String teamId;
    /**
     * Shared by timeoutTask and reminderTask, so both run on this one timer thread.
     */
    private Timer timer = new Timer();
    private LockFirmwareUpdater firmwareManager;
    public TimerTask reminderTask;
    
    public ErrorCallback listener;

    /**
     * Replaced as a whole by loadRequiredData; its fields are read through toVector or
     * getServiceList, so a missing or wrongly typed field reads as empty.
     */
    public RequiredVisitData requiredData = new RequiredVisitData();
    /**
     * Its lastUpdated date goes into request criteria, and its items are the consumers searched by
     * the findConsumer methods.
     */
    private ConsumerData sessionData = new ConsumerData();

    private RequiredVisitStorage visitService = null;

    /**
     * Ordered newest first, because both save methods insert at index 0.
     */
    public Vector finishedVisits = new Vector();

    private VisitMessageHandler messageHandler = new VisitMessageHandler(this);

    private static int retryCount = 0;
    private static int pendingCount = 0;

    
    public SessionManager appState;
    
    public VisitController(SessionManager app) {
        this.appState = app;
    }
    
    /**
     * Builds a PersonInfoStore with the application context; both session start methods call this
     * before sending a request.
     */
    public static void initStorage() {
        new PersonInfoStore(ApplicationState.getContext());
        PersonInfoStore.doNothing();
    }

    private Vector getConsumers() {
        return toVector(sessionData.items);
    }

    /**
     * Returns the stored list itself when it is an ArrayList. Otherwise it returns a fresh empty
     * list that is not stored back, so anything added to it is lost.
     */
    public final ArrayList getServiceList() {
        ArrayList result;
        Object obj = requiredData.serviceList;

        if (obj instanceof ArrayList) {
            result = (ArrayList) obj;
        } else {
            result = new ArrayList();
        }

        return result;
    }

    public final Vector getCancelledExceptions() {
        return toVector(requiredData.visitExceptionCancel);
    }

    public final Vector getMissedExceptions() {
        return toVector(requiredData.visitExceptionMissed);
    }
    
    public final Vector getPlannedActivities() {
        return toVector(requiredData.plannedActivities);
    }

    public final Vector getTesMessages() {
        return toVector(requiredData.tesMessages);
    }

    /**
     * The toVector result is stored back first, so a null or non-Vector field becomes an empty
     * Vector before the insert. Example: existing [a, b] plus new [x, y] gives [x, y, a, b].
     */
    private void addTesMessages(Vector messages) {
        requiredData.tesMessages = toVector(requiredData.tesMessages);
        requiredData.tesMessages.addAll(0, messages);
    }

    /**
     * Removes the first planned visit matching obj, then deletes it from storage on a background
     * thread. Example: ids 7 and 7 match straight away. An entry with id -1 matches only if name,
     * consumer ssn, consumer serverId and serverId are all equal to obj's.
     */
    public final void removeFromPlannedActivities(PersonnelActivity obj) {
        for(PersonnelActivity activity : (Vector<PersonnelActivity>)requiredData.plannedActivities )
        {
            // A CommonVisit argument takes this branch and any other Visit takes the second one;
            // the tests are the same. Non-Visit entries or arguments match neither and are left in
            // place.
            if(activity instanceof Visit && obj instanceof CommonVisit) {
                // Matched by id, or by name, consumer and server id values.
                if((((Visit) activity).id != ((CommonVisit) obj).id || ((Visit) activity).id == -1) &&
                        (!TextUtils.equals(((Visit) activity).name, ((CommonVisit) obj).name) || !TextUtils.equals(((Visit) activity).consumer.ssn, ((CommonVisit) obj).consumer.ssn) || !TextUtils.equals(((Visit) activity).consumer.serverId, ((CommonVisit) obj).consumer.serverId) || !TextUtils.equals(((Visit) activity).serverId, ((CommonVisit) obj).serverId))) {
                    // Skips the entry unless the ids match and are not -1, or the name, consumer
                    // ssn, consumer serverId and serverId are equal to obj's.
                    continue;
                }

                MessageLog.log("removeFromPlannedActivities: Found by matching description,name or id");

                // Vector.remove(Object) goes by equals, which for visits compares getKey, so it
                // removes the first entry whose key equals this entry's key.
                boolean result = requiredData.plannedActivities.remove((Visit) activity);
                // Storage removal runs on its own thread and may still be running when this method
                // returns.
                new Thread(new RemoveVisitRunnable(this, (Visit) activity)).start();

                // Breaking right after a successful remove stops the for-each loop from continuing
                // over the Vector it just changed.
                if(result)
                {
                    break;
                }
            }else if(activity instanceof Visit && obj instanceof Visit) {
                // Matched by id, or by name, consumer and server id values.
                if((((Visit) activity).id != ((Visit) obj).id || ((Visit) activity).id == -1) &&
                        (!TextUtils.equals(((Visit) activity).name, ((Visit) obj).name) || !TextUtils.equals(((Visit) activity).consumer.ssn, ((Visit) obj).consumer.ssn) || !TextUtils.equals(((Visit) activity).consumer.serverId, ((Visit) obj).consumer.serverId) || !TextUtils.equals(((Visit) activity).serverId, ((Visit) obj).serverId))) {
                    continue;
                }

                MessageLog.log("removeFromPlannedActivities: Found by matching description,name or id");

                boolean result = requiredData.plannedActivities.remove((Visit) activity);
                new Thread(new RemoveVisitRunnable(this, (Visit) activity)).start();

                if(result)
                {
                    break;
                }
            }
        }
    }
    public final void submitActivity(PersonnelActivity obj) {
        // Runs on a new thread, so the caller returns at once.
        new Thread(new RemovePlannedActivityRunnable(this,obj)).start();
    }

    public final void loadRequiredData() {
        // Replaces everything in memory, including the user set by startSession, with what the
        // storage returns.
        requiredData = getVisitService().loadAll();
    }

    public final void persistRequiredData() {
        // Only calls clearAll on the storage; nothing is written here.
        getVisitService().clearAll();
    }

    /**
     * Created on first use and reused after that.
     */
    public RequiredVisitStorage getVisitService() {
        if (visitService == null) {
            visitService = new RequiredVisitStorage();
        }

        return visitService;
    }

    private static void logRequiredDataLoad() {
        MessageLog.log("Loading stored RequiredData...");
    }

    private void checkSessionFlag() {
        if (!sessionData.loaded) {


        }
    }

    private void saveRequiredDataIfChanged() {
        // Only logs and resets hasUnsavedChanges; no data is written in this block.
        if (requiredData.hasUnsavedChanges) {
            try {
                MessageLog.log("Deleting all previous RequiredData...");
                MessageLog.log("Storing RequiredData...");
                requiredData.hasUnsavedChanges = false;
                MessageLog.log("Finished storing RequiredData...");
            } catch (Exception e) {
                MessageLog.logError("Failed to save required data.", e);
            }
        }
    }

    public final Vector getFinishedVisits() {
        return toVector(finishedVisits);
    }

  

    public static void onRequiredDataLoaded() {
    }

    /**
     * The controller argument is ignored; this is simply toVector.
     */
    public static Vector asVector(VisitController controller, Object obj) {
        return toVector(obj);
    }

    /**
     * These static accessors pass a controller's private fields and helpers to code holding that
     * controller.
     */
    public static SessionManager getAppState(VisitController controller) {
        return controller.appState;
    }

    public static ErrorCallback getListener(VisitController controller) {
        return controller.listener;
    }

    public static VisitMessageHandler getMessageHandler(VisitController controller) {
        return controller.messageHandler;
    }

    public static RequiredVisitData getRequiredData(VisitController controller) {
        return controller.requiredData;
    }

    public static ConsumerData getSessionData(VisitController controller) {
        return controller.sessionData;
    }

    public static void setSessionData(VisitController controller, ConsumerData data) {
        controller.sessionData = data;
    }

    public static String getTeamIdOf(VisitController controller) {
        return controller.teamId;
    }

    public static RequiredVisitStorage getVisitServiceOf(VisitController controller) {
        return controller.getVisitService();
    }

    public static void prependTesMessages(VisitController controller, Vector messages) {
        controller.addTesMessages(messages);
    }

    public static void removeStaleFirmwareStatic(VisitController controller) {
        controller.removeStaleFirmware();
    }

    /**
     * Returns the same object when it is a Vector, so changes made by callers reach the shared
     * data. For null or any other type it returns a new empty Vector that is not stored anywhere.
     */
    public static Vector toVector(Object obj) {
        Vector result;

        if (obj instanceof Vector) {
            result = (Vector) obj;
        } else {
            result = new Vector();
        }

        return result;
    }

    private static ArrayList toArrayList(Object obj) {
        ArrayList result;

        if (obj instanceof ArrayList) {
            result = (ArrayList) obj;
        } else {
            result = new ArrayList();
        }

        return result;
    }

    /**
     * Criteria is the query, a comma, then lastUpdated formatted as a date, or "null" when never
     * updated. Example: query "42" with no update gives "42,null". The callback may be null.
     */
    public final void requestPersonInfo(String originalQuery, ErrorCallback errorCallback) {
        Date lastUpdated;
        String criteria;
        String ts;

        lastUpdated = sessionData.lastUpdated;

        if (lastUpdated == null) {
            ts = "null";
        } else {
            ts = AppIcon.formatDate(lastUpdated);
        }

        criteria = originalQuery + "," + ts;

        SessionManager.getDm80Client().sendMessage(new PersonInfoRequest(this, "PersonInfo", "TeamID", criteria, errorCallback));
    }

    private void requestPersonInfoWithoutListener(String query) {
        requestPersonInfo(query, null);
    }

    public final String getTeamId() {
        return teamId;
    }

    public final void refreshData() {
        // Runs SaveVisitRunnable on a new thread and returns immediately.
        new Thread(new SaveVisitRunnable(this)).start();;
    }

    public final void requestNewMessages(NewMessagesListener callback) {
        // Sends the personnel id together with requiredData.lastMessagesRequest in a NewMessages
        // request.
        SessionManager.getDm80Client().sendMessage(new NewMessagesRequest(this,
                "NewMessages", "PersonnelId", appState.getUser().personnelId, requiredData.lastMessagesRequest,
                callback));
    }

    public final void requestNoteList(String description, TeamListListener callback) {
        MessageLog.log("Requesting NoteList data.");
        SessionManager.getDm80Client().sendMessage(new VisitListRequest(this, description, callback));
    }

    /**
     * Stores the callback and team id (also on the user session), prepares storage, cancels any
     * pending timeout and attaches the user before anything is sent. Lock admin mode sends a
     * simple PersonInfo request. Action mode without lock mode sends five list requests plus only
     * the timestamp, without the team id. Every other case sends a reset PersonInfo request with
     * the team-id criteria.
     */
    public final void startSession(String newTeamId, ErrorCallback errorCallback) {
        Date updated;
        String criteria;
        String ts;

        listener = errorCallback;
        teamId = newTeamId;
        UserSession.getInstance().user.teamId = teamId;

        initStorage();
        cancelTimeout();

        MessageLog.log("Requesting required data.");
        requiredData.user = appState.getUser();

        updated = sessionData.lastUpdated;

        if (updated == null) {
            ts = "null";
        } else {
            ts = AppIcon.formatDate(updated);
        }

        criteria = newTeamId + "," + ts;

        if (appState.settings.isLockAdminMode()) {
            SessionManager.getDm80Client().sendMessage(
                    new RequiredDataSimpleRequest(this, "PersonInfo", "TeamID", criteria));
        } else if (appState.settings.isActionMode() && !appState.settings.isLockMode()) {
            SessionManager.getDm80Client().sendMessage(
                    new RequiredDataWithMessagesRequest(this, new FirmwareRequestItem[] { new FirmwareRequestItem("TESList",
                            "Category", "SERVICELIST"),
                            new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_CANCEL"),
                            new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_MISSED"),
                            new FirmwareRequestItem("PersonnelSchedule", "PersonnelID", appState.getUser().personnelId),
                            new FirmwareRequestItem("NewMessages", "PersonnelId", appState.getUser().personnelId)}, ts));
        } else {
            SessionManager.getDm80Client().sendMessage(
                    new RequiredDataResetRequest(this, "PersonInfo", "TeamID", criteria));
        }
    }

    /**
     * Same preparation as startSession, but always sends four list requests with no NewMessages
     * item and no timestamp.
     */
    public final void startBatchSession(String newTeamId, ErrorCallback errorCallback) {
        listener = errorCallback;
        teamId = newTeamId;
        UserSession.getInstance().user.teamId = teamId;

        initStorage();
        cancelTimeout();
        MessageLog.log("Requesting required data.");
        requiredData.user = appState.getUser();
        SessionManager.getDm80Client().sendMessage(
                new RequiredDataRequest(this,
                        new FirmwareRequestItem[] { new FirmwareRequestItem("TESList", "Category", "SERVICELIST"),
                                new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_CANCEL"),
                                new FirmwareRequestItem("TESList", "Category", "VISITEXCEPT_MISSED"),
                                new FirmwareRequestItem("PersonnelSchedule", "PersonnelID", appState.getUser().personnelId) }));
    }

    /**
     * Only runs when lock support is enabled. It stores a new updater in firmwareManager, then
     * deletes firmware files whose base name is not in the needed list, and after that any
     * signatures not in the needed signature list.
     */
    private void removeStaleFirmware() {
        File[] files;

        if (appState.settings.lockSupportEnabled) {
            MessageLog.log("load FIRMWARE files");
            firmwareManager = new LockFirmwareUpdater(appState, ApplicationState.getContext());
            LockFirmwareUpdater lockFirmwareUpdater = firmwareManager;
            LockFirmwareStorage storage = new LockFirmwareStorage();
            lockFirmwareUpdater.resetFirmwareStorage(storage);
            ArrayList localneededVersions = lockFirmwareUpdater.firmwareNeededList;

                // A null listing, such as a missing directory, skips file deletion but still runs
                // the signature cleanup.
                files = storage.listFiles2(LockFirmwareStorage.FIRMWARE_DIR_NAME);
                if(files != null) {
                    for (int i = 0; i < files.length; i++) {
                        String strippedFileName = files[i].getName();
                        // The base name is everything before the last '#', so "lockA#1" becomes
                        // "lockA". Every name must contain '#', because lastIndexOf returns -1
                        // otherwise and substring(0, -1) throws.
                        strippedFileName = strippedFileName.substring(0, strippedFileName.lastIndexOf("#"));
                        if (!LockFirmwareStorage.containsAny(localneededVersions, strippedFileName)) {
                            MessageLog.log("File: Delete" + files[i] + " ");
                            files[i].delete();
                        }
                    }
                }

            storage.deleteUnlistedSignatures(lockFirmwareUpdater.firmwareSignatureNeededList);
        }

    }

    /**
     * Schedules a load 5000 ms ahead only when no task is pending and the consumer data needs a
     * refresh. If scheduling throws, the swallowed exception leaves timeoutTask set, which blocks
     * new scheduling until cancelTimeout runs.
     */
    private void scheduleTimeoutWithListener(ErrorCallback errorCallback) {
        if (timeoutTask == null && sessionData.needsRefresh()) {
            timeoutTask = new ConsumerDataLoadTask(this, null);

            try {
                timer.schedule(timeoutTask, 5000);
            } catch (IllegalStateException e) {
                // Timer already cancelled or task already scheduled.
            }
        }
    }

    /**
     * Same check and 5000 ms delay as scheduleTimeoutWithListener.
     */
    private void scheduleTimeout() {
        if (timeoutTask == null && sessionData.needsRefresh()) {
            timeoutTask = new ConsumerDataLoadTask(this, null);

            try {
                timer.schedule(timeoutTask, 5000);
            } catch (IllegalStateException e) {
                // Timer already cancelled or task already scheduled.
            }
        }
    }

    /**
     * Synchronized and nulls the field, so the next schedule call can create a fresh task.
     */
    public final synchronized void cancelTimeout() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    public final void stopTimeout() {
        cancelTimeout();
    }

    /**
     * A null visit is ignored. Otherwise the operator is set and the visit stored locally before
     * the message is built. The consumer must be non-null here, because its ssn is read before the
     * later consumer check.
     */
    public final void reportVisitStatus(Visit Visitable, int status) {
        if (Visitable != null) {
            MessageLog.log("Reporting visit: " + Visitable.getKey() + " TimeSpent: " + Visitable.timeSpentOnVisit);

            Visitable.operator = appState.getUser().name;

            VisitInfoStorage visitService = new VisitInfoStorage(getBaseContext());
            visitService.storeVisit(Visitable);

            VisitTaskMessage message = new VisitTaskMessage();
            message.ssn = Visitable.consumer.ssn;
            message.personnelId = appState.getUser().personnelId;
            message.operator = appState.getUser().name;
            message.status = status;
            message.visitStartTime = Visitable.startTime;
            message.visitId = Visitable.getKey();
            message.exceptionGuid = Visitable.exceptionGuid;
            message.noteMessage = Visitable.noteDescription;
            message.presenceVerificationMethod = Visitable.presenceVerificationMethod;
            message.btDeviceBatteryStatus = Visitable.btDeviceBatteryStatus;
            
            if(UserSession.getInstance().user != null) {
                message.teamID = UserSession.getInstance().user.teamId;
            }

            message.visitStopTime = Visitable.endTime;
            message.timeChanged = appState.isTimeChanged();



            // Only the first lock that is not a legacy device is sent. Example: locks [legacy, A,
            // B] give message.locks = [A]; if every lock is legacy, message.locks is not set.
            if(Visitable.consumer != null && Visitable.consumer.locks != null) {
                Vector locks = Visitable.consumer.locks;
                LockInfo info = null;
                if (locks != null && locks.size() > 0) {
                    for (int i = 0; i < locks.size(); i++) {
                        if (!Dm80ConnectionListener.isLegacyDevice((LockInfo) locks.get(i))) {
                            info = (LockInfo) locks.get(i);
                            break;
			            }
			        }
                    if (info != null) {
                        Vector relevantLocks = new Vector();
                        relevantLocks.add(info);
                        message.locks = relevantLocks;
                    }
                }

		    }

            // Only a serviced status (2) sends performed service ids, and an empty list is sent
            // when the visit has none.
            if (status == 2 /*serviced*/)
            {
                message.performedServices = new ArrayList();
                if(Visitable.performedServices != null) {
                    for (Service service : (ArrayList<Service>) Visitable.performedServices) {
                        message.performedServices.add(service.id);
                    }
                }
            }

            // The message is queued on the session monitor rather than sent here.
            appState.sessionMonitor.enqueue(message);

        }
    }

    /**
     * Like reportVisitStatus, but with no null check, no local save and no lock data; the visit
     * and its consumer must both be non-null.
     */
    public final void reportVisitStatusSimple(Visit Visitable, int status) {
        MessageLog.log("Reporting visit: " + Visitable.getKey() + " TimeSpent: " + Visitable.timeSpentOnVisit);
        Visitable.operator = appState.getUser().name;

        VisitTaskMessage message = new VisitTaskMessage();
        message.ssn = Visitable.consumer.ssn;
        message.personnelId = appState.getUser().personnelId;
        message.operator = appState.getUser().name;
        message.status = status;
        message.visitStartTime = Visitable.startTime;
        message.visitId = Visitable.getKey();
        message.exceptionGuid = Visitable.exceptionGuid;
        message.noteMessage = Visitable.noteDescription;
        message.presenceVerificationMethod = Visitable.presenceVerificationMethod;
        message.btDeviceBatteryStatus = Visitable.btDeviceBatteryStatus;
        if(UserSession.getInstance().user != null) {
            message.teamID = UserSession.getInstance().user.teamId;
        }

        message.visitStopTime = Visitable.endTime;
        message.timeChanged = appState.isTimeChanged();

        if (status == Visit.STATUS_SERVICED)
        {
            message.performedServices = new ArrayList();
            if(Visitable.performedServices != null) {
                for (Service service : (ArrayList<Service>) Visitable.performedServices) {
                    message.performedServices.add(service.id);
                }
            }
        }
        appState.sessionMonitor.enqueue(message);
    }

    public final void reportVisitNote(Visit Visitable, String noteDescription) {
        // A null visit or a null or empty note sends nothing. The note comes from the argument,
        // not from the visit's noteDescription.
        if (Visitable != null && !TextUtils.isEmpty(noteDescription)) {
            MessageLog.log("Reporting visit: " + Visitable.getKey() + " TimeSpent: " + Visitable.timeSpentOnVisit);

            VisitTaskMessage message = new VisitTaskMessage();
            message.ssn = Visitable.consumer.ssn;
            message.personnelId = appState.getUser().personnelId;
            message.operator = appState.getUser().name;
            message.status = Visit.STATUS_NOTE;

            // Notes carry the current time instead of the visit's start and stop times.
            message.noteTime = AppIcon.now();
            message.visitId = Visitable.getKey();
            message.noteMessage = noteDescription;
            if(UserSession.getInstance().user != null) {
                message.teamID = UserSession.getInstance().user.teamId;
            }

            appState.sessionMonitor.enqueue(message);
        }
    }

    public final void saveFinishedVisit(Visit Visitable) {
        MessageLog.log("Saving finished visit to db.");

        Visitable.operator = appState.getUser().name;

        new VisitInfoStorage(getBaseContext()).storeVisit(Visitable);
        // Because finishedVisits starts as a Vector, toVector returns the field itself and the
        // insert reaches it; if the field were null, the visit would go into a throwaway Vector.
        toVector(finishedVisits).add(0, Visitable);
    }

    /**
     * Uses VisitStorage, where saveFinishedVisit uses VisitInfoStorage.
     */
    public final void saveFinishedCommonVisit(CommonVisit visit) {

        MessageLog.log("Saving finished visit to db.");

        visit.operator = appState.getUser().name;
        new VisitStorage(getBaseContext()).storeVisit(visit);
        toVector(finishedVisits).add(0, visit);
    }

    /**
     * Unlike saveFinishedVisit, this neither sets the operator nor adds to finishedVisits.
     */
    public final void saveVisit(Visit Visitable) {
        MessageLog.log("Saving visit to db");
        new VisitInfoStorage(getBaseContext()).storeVisit(Visitable);
    }

    /**
     * Linear scan that returns the first consumer whose rfid equals the argument, or null. The
     * argument must be non-null; entries that are not ServiceConsumer are logged and skipped.
     */
    private ServiceConsumer findConsumerByRfid(String rfid) {
        ServiceConsumer result = null;

        MessageLog.log("Searching for PersonInfo by RFID.");

        Enumeration elements = getConsumers().elements();

        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof ServiceConsumer) {
                ServiceConsumer consumer = (ServiceConsumer) obj;

                if (rfid.equals(consumer.rfid)) {
                    MessageLog.log("Found PersonInfo.");

                    result = consumer;
                    break;
                }
            } else {
                MessageLog.log("Skipped invalid PersonInfo.");
            }
        }

        return result;
    }

    /**
     * Same scan as findConsumerByRfid, matching on each consumer's getKey.
     */
    private ServiceConsumer findConsumerByKey(String key) {
        ServiceConsumer result = null;

        MessageLog.log("Searching for PersonInfo by key.");

        Enumeration elements = getConsumers().elements();

        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof ServiceConsumer) {
                ServiceConsumer consumer = (ServiceConsumer) obj;

                if (key.equals(consumer.getKey())) {
                    MessageLog.log("Found PersonInfo.");

                    result = consumer;
                    break;
                }
            } else {
                MessageLog.log("Skipped invalid PersonInfo.");
            }
        }

        return result;
    }

    /**
     * Unlike the other searches, this one casts every element, so a non-ServiceConsumer entry
     * throws ClassCastException instead of being skipped.
     */
    private ServiceConsumer findConsumerById(String id) {
        ServiceConsumer result = null;

        MessageLog.log("Searching for PersonInfo by id.");

        Enumeration elements = getConsumers().elements();
        while (elements.hasMoreElements()) {
            ServiceConsumer consumer = (ServiceConsumer) elements.nextElement();

            if (id.equals(consumer.serverId)) {
                MessageLog.log("Found PersonInfo.");

                result = consumer;
                break;
            }
        }

        return result;
    }

    /**
     * Returns every planned visit whose consumer equals the given one, in list order; a null
     * consumer gives an empty Vector.
     */
    public final Vector findPlannedVisitsFor(ServiceConsumer consumer) {
        Vector result;

        MessageLog.log("Searching for planned visits by PersonInfo.");

        result = new Vector();

        if (consumer == null) {
            MessageLog.log("Aborting search, bad PersonInfo.");
        } else {
            Enumeration elements = getPlannedActivities().elements();

            while (elements.hasMoreElements()) {
                Object obj = elements.nextElement();

                if (obj instanceof Visit) {
                    Visit Visitable = (Visit) obj;

                    if (consumer.equals(Visitable.consumer)) {
                        MessageLog.log("Found matching visit.");
                        result.addElement(Visitable);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Schedules one run after half of monitorReminderTimeout, converted to milliseconds; for
     * example, 600 gives 300,000 ms. It does nothing while a reminder is already pending.
     */
    public final synchronized void startReminder() {
        if (reminderTask == null) {
            reminderTask = new VisitRefreshTask(this);
            timer.schedule(reminderTask, (appState.settings.monitorReminderTimeout * 1000) / 2);
        }
    }

    /**
     * When not logged in, this returns before clearing reminderTask, so a later startReminder will
     * not schedule.
     */
    public final synchronized void checkStartedVisits()
    {
        if (!appState.isLoggedIn()) {
            return;
        }

        MessageLog.log("Checking started visits.");

        // Clearing the field lets the next startReminder schedule a new task.
        reminderTask = null;

        Enumeration elements = getPlannedActivities().elements();

        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof Visit) {
                Visit Visitable = (Visit) obj;

                if (Visitable.isStarted() && !Visitable.isFinished()) {
                    
                    return;
                }
            }
        }
    }

    /**
     * Returns the first planned visit that is started and has no endTime, or null.
     */
    private Visit findStartedVisit() {
        Enumeration elements = getPlannedActivities().elements();

        while (elements.hasMoreElements()) {
            Object obj = elements.nextElement();

            if (obj instanceof Visit) {
                Visit Visitable = (Visit) obj;

                if (Visitable.isStarted() && !Visitable.isFinished()) {
                    return Visitable;
                }
            }
        }

        return null;
    }

    /**
     * reminderTask is cancelled and cleared, so the next startReminder schedules a new one.
     */
    public final void stopReminder() {
        // Also cancels the consumer-data timeout task.
        cancelTimeout();

        if (reminderTask != null) {
            reminderTask.cancel();
            reminderTask = null;
        }
    }


    /**
     * Returns the rfid of the first planned visit whose consumer has one, or null if none has.
     */
    public final String getRfid() {
    	String rfid = null;
        for(PersonnelActivity obj : (Vector<PersonnelActivity>) getPlannedActivities())
        {
            if(obj instanceof Visit) {
                Visit visit = (Visit)obj;
                if(visit.consumer != null && visit.consumer.rfid != null)
                {
                    rfid = visit.consumer.rfid;
                    break;
                }
            }
        }

        return rfid;
    }

    public final void clearPendingMessages() {
        if (messageHandler != null) {
            // Drops any queued messages with code REMOVE_PLANNED_ACTIVITY from the handler.
            messageHandler.removeMessages(REMOVE_PLANNED_ACTIVITY);
        }
    }
}
