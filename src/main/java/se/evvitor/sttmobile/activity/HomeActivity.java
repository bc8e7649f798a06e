/*
 * Drives the home screen. On each resume it rebuilds a sectioned list of ongoing alarms, started
 * visits and not-yet-started activities from the application's state, and it offers a quick-action
 * menu for starting work, searching, finding locks, options and mail. Menu choices either open
 * other activities or raise managed dialogs by id through showDialog and onCreateDialog;
 * dialogMessage and the download and order-class progress dialogs are kept in fields between those
 * calls. View intents are forwarded to the alarm or consumer-action screen, depending on alarm and
 * action mode. The activity's messenger is published to the application only between onResume and
 * onPause.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Authenticator;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;
import net.londatiga.android.QuickAction.OnActionItemClickListener;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.HomeNotesNotifyHandler;
import unnamed.ActivityHeaderHelper;
import unnamed.ApkDownloadTask;
import unnamed.AppIcon;
import unnamed.LockInfoStore;
import unnamed.LogoutTask;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.NoteInfoStorage;
import unnamed.PersonInfoStore;
import unnamed.PersonnelListAdapter;
import unnamed.RequiredVisitStorage;
import unnamed.RfidMessageStorage;
import unnamed.SectionedAdapter;
import unnamed.SettingsStorage;
import unnamed.StringTriple;
import unnamed.VersionInfo;
import unnamed.VisitStorage;
import unnamed.VisitInfoStorage;
import unnamed.ResumeDialogListener;
import unnamed.ErrorDialogListener;
import unnamed.NotFoundListener;
import unnamed.CancelDialogListener;
import unnamed.ConfirmDialogListener;
import unnamed.WarningDialogListener;
import unnamed.AlarmWarningListener;
import unnamed.DialogDismissListener;
import unnamed.ProgressThread;
import unnamed.RefreshRunnable;
import unnamed.RefreshCallback;
import unnamed.NotesClickListener;
import unnamed.ProxyAuthenticator;
import unnamed.LogoutCallback;
import unnamed.ActionMenuClickListener;
import unnamed.ListItemClickListener;
import unnamed.DestroyRunnable;
import unnamed.DialogOkListener;
import unnamed.DialogNoListener;
import unnamed.DialogYesListener;
import unnamed.RequiredUpdateOkListener;
import unnamed.OngoingAlarmListAdapter;

/**
 * Also acts as the quick-action listener, so every menu tap arrives in onItemClick with one of the
 * action ids below.
 */
public class HomeActivity extends SttMobileListActivity implements OnActionItemClickListener {
	
	// Quick action item ids
	private static final int START_VISIT_ID = 1;
	private static final int SEARCH_ID = 2;
	private static final int FIND_LOCK_ID = 3;
	private static final int TAG_SEARCH_ID = 4;
	private static final int HISTORY_ID = 5;
	private static final int OPTIONS_ID = 6;
	private static final int MAIL_ID = 7;
	private static final int COMMONVISIT_ID = 8;
	private static final int ALARMRING_ID = 9;
	private static final int PREFERENCE_ID = 10;
	private static final int TIMESTAMP_ID = 11;
	private static final int NOTES_ID = 12;

	// Dialog ids
	private static final int DIALOG_ENABLE_BLUETOOTH = 2;
	private static final int DIALOG_APP_UPDATE = 3;
	private static final int DIALOG_DOWNLOADING_APP = 4;
	private static final int DIALOG_APP_FETCH_ERROR = 5;
	private static final int DIALOG_NO_PASSWORD_SET = 6;
	private static final int DIALOG_LOG_OUT = 7;
	private static final int DIALOG_ALARM_WARNING = 8;
	private static final int DIALOG_ALARM_WARNING_LOCKSUPPORTED = 9;
	private static final int DIALOG_APP_UPDATE2 = 10;
	private static final int DIALOG_OPTION_DB_ERROR = 11;
	private static final int DIALOG_UPDATING_ORDER_CLASSES = 12;

	/**
	 * Boolean extra key that FIND_LOCK_ID puts on the lock-finding intent.
	 */
	private static String START_SEARCH = "start_search";
	/**
	 * Boolean extra key put on the OptionsTeamSelection intent.
	 */
	private static String OPTIONSTART = "OPTIONSTART";
	/**
	 * Request code passed to startActivityForResult when opening OptionsTeamSelection.
	 */
	private static int ACTIVITY_TEAM_SELECTION = 1;
	private static int ACTIVITY_SETTINGS = 2;
	private static int PROGRESS_MAX = 100;
	private static int STATUS_NONE;
	private static int STATUS_NOT_STARTED = 1;
	private static int STATUS_STARTED = 2;
	private static int STATUS_COMPLETED = 3;
	private static int STATUS_CANCELLED = 4;
	private static int STATUS_PAUSED = 5;
	private static int STATUS_SYNCED = 8;
	private static int STATUS_ERROR = 9;

	private ImageView menuImage;
	private LinearLayout notesLayout;
	private VersionInfo versionInfo;
	/**
	 * Text for DIALOG_LOG_OUT. onItemClick fills it before calling showDialog, and onCreateDialog
	 * reads it when that dialog is built.
	 */
	private String dialogMessage;
	public SharedPreferences prefs;
	private NfcForegroundHelper nfcHelper;
	private StringTriple stringTriple;
	private ProgressDialog downloadDialog;
	private String apkFileName;
	private String updateUrl;
	private String requiredVersion;
	private Button actionButton;
	/**
	 * The default adapter is null on a device without Bluetooth, which is why the lock and tag
	 * search cases check for null before using it.
	 */
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	/**
	 * Rebuilt on each non-alarm-only resume from the planned activities that are started visits.
	 */
	private Vector startedVisits = null;
	private Vector monitoredAlarms = null;
	/**
	 * Keeps each no-active-alarm warning to one showing. It is set when a warning is shown, saved
	 * and restored with the instance state so a rotation does not repeat it, and set back to false
	 * when START_VISIT_ID proceeds to logout.
	 */
	private boolean alarmWarningShown = false;
	private ProgressDialog orderClassDialog = null;
	/**
	 * Wraps a handler bound to this activity. onResume hands it to the application and onPause
	 * removes it, so notes notifications reach only a visible home screen.
	 */
	private final Messenger messenger = new Messenger(new HomeNotesNotifyHandler(this));

	/**
	 * Static accessors like this one give classes that hold only a HomeActivity reference access
	 * to its private fields.
	 */
	public static ProgressDialog getDownloadDialog(final HomeActivity x) {
		return x.downloadDialog;
	}

	public static LinearLayout getNotesLayout(final HomeActivity x) {
		return x.notesLayout;
	}

	public static String getApkFile(final HomeActivity x) {
		return x.apkFileName;
	}

	public static boolean setAlarmWarningShown(final HomeActivity x, boolean shown) {
		x.alarmWarningShown = false;
		return false;
	}

	/**
	 * The remote name is requiredAppUrl with the APK file name appended by concat, which adds no
	 * separator. The URL must therefore already end with one for the path to be valid.
	 */
	public static void startDownload(final HomeActivity x) {
		String remoteFilename = x.getApp().settings.requiredAppUrl.concat(x.apkFileName);
        new ApkDownloadTask(x, (byte) 0).execute(new String[]{remoteFilename});
	}

	/**
	 * Cancels any pending online connection, starts the refresh work on its own thread, then logs
	 * out with a callback that continues the refresh.
	 */
	public static void refresh(final HomeActivity x) {
		x.getApp().cancelConnectOnline();
		new Thread(new RefreshRunnable(x)).start();
		x.getApp().logout(new RefreshCallback(x));
	}

	/**
	 * Marks the application as logging out, which makes onResume finish this screen, then requests
	 * logout and purges locally stored data.
	 */
	public static void removeData(final HomeActivity x) {
		x.getApp().loggingOut = true;
		x.getApp().cancelConnectOnline();
		x.getApp().logout(new LogoutCallback(x));
		try 
		{
			 LockInfoStore lockInfo = new LockInfoStore(x);
			 lockInfo.deleteUnprotectedLockInfo();
			 PersonInfoStore employeeInfo = new PersonInfoStore(x);
			 employeeInfo.deleteAllExceptProtected();
			 VisitInfoStorage visitdb = new VisitInfoStorage(x);
			 VisitStorage htvisit = new VisitStorage(x);
			 // Cutoff for stored data: now minus timeToStoreFinishedVisits, converted from seconds
			 // to milliseconds. With a value of 86400, data older than 24 hours before now is
			 // removed.
			 Date td = new Date((System.currentTimeMillis()-x.getApp().settings.timeToStoreFinishedVisits*1000));
			 lockInfo.deleteUnprotectedLockInfo();
			 employeeInfo.deleteAllExceptProtected();
			 visitdb.deleteFinishedVisits();
			 visitdb.deleteOldVisits(td);
			 visitdb.deleteFinishedVisits();
			 employeeInfo.deleteExpiredDeleted(td);
			 htvisit.deleteVisitsBefore(td);
			 NoteInfoStorage notesmessage = new NoteInfoStorage(x);
			 notesmessage.deleteOlderThan(td);
			
			 // Records the logout moment in the default preferences.
			 SharedPreferences.Editor prefEditor = x.prefs.edit();
			 prefEditor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
			 prefEditor.commit();
	         RequiredVisitStorage.clearAllStored();
             x.getApp().visitController.stopReminder();
             x.getApp().getConnectionState().getAlarms().clear();
             SettingsStorage.getInstance().clearSessionSettings();
            
 		    MessageLog.log("Removing data ended");
 		   // The lock store's database is opened again after the purge.
 		   lockInfo.openDatabase();
		
		} catch(Exception e) 
		{
			// Any exception stops the remaining cleanup steps at that point and is only logged.
			MessageLog.log("Removing data failed: " + e);
		} 
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops NFC tags from being routed to this activity while it is in the background.
		// onResume turns routing back on.
		nfcHelper.disableForegroundDispatch();
		MessageLog.log("HomeActivity NotVisible");
		getApp().messenger = null;
	}
	@Override
	protected void onNewIntent(final Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			if(!intent.getData().getLastPathSegment().equals("-1")){
				if(getApp().settings.isAlarmMode() && !getApp().settings.isActionMode()) {
					Intent  alarmIntent = new Intent(this, AlarmLockActivity.class);
					alarmIntent.setAction(Intent.ACTION_VIEW);
					alarmIntent.setData(intent.getData());
					startActivity(alarmIntent);
				}else {
					Intent visitIntent = new Intent(this, ConsumerActionActivity.class);
					visitIntent.setAction(Intent.ACTION_VIEW);
					visitIntent.setData(intent.getData());
					startActivity(visitIntent);
				}
			}
		}
	}
		
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("alarmWarning", this.alarmWarningShown);
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.alarmWarningShown = savedInstanceState.getBoolean("alarmWarning");
	}
	@Override
	public void onResume(){
		super.onResume();
		// After removeData has set loggingOut, the home screen closes instead of rebuilding.
		if(getApp().loggingOut){
			finish();
			return;
		}
		getApp().messenger = messenger;
		
		MessageLog.log("HomeActivity Visible");
		if(Boolean.valueOf(getApp().getNotifyEnabled())) notesLayout.setVisibility(View.VISIBLE);
		else notesLayout.setVisibility(View.GONE);
		// Each return to the home screen leaves admin mode.
		getApp().adminMode = false; // Reset admin mode

		nfcHelper.enableForegroundDispatch();
		SharedPreferences loggedInDetails = getSharedPreferences("logginfile", Context.MODE_PRIVATE);
		if(getApp() != null && getApp().settings != null){
			// Application mode is reloaded from the "logginfile" preferences on every resume.
			getApp().settings.applicationMode = loggedInDetails.getString("applicationmode", "");

		    // The required-version check runs if auto update is set or the application reports an
		    // upgrade action. When compareWith returns 1, automatic update shows the OK-only
		    // DIALOG_APP_UPDATE2, and otherwise the yes/no DIALOG_APP_UPDATE.
		    boolean autoUpdate = getApp().settings.autoUpdateApp || getApp().isUpgradeAction();
			if (autoUpdate && getApp().settings.requiredAppVersion != null) {
				requiredVersion = getApp().settings.requiredAppVersion;
                if(versionInfo.compareWith(requiredVersion)==1){
                	 apkFileName = VersionInfo.getApkFileName(requiredVersion);
                	 if (getApp().settings.autoUpdateApp) {
                     showDialog(DIALOG_APP_UPDATE2); 
                	 }else{
                	 showDialog(DIALOG_APP_UPDATE);	 
                	 }
                }
			}
            ActivityHeaderHelper.startUpdates(this, getApp());
			
			SectionedAdapter adapter = new SectionedAdapter(this);
            TextView lblListHeader = (TextView) findViewById(R.id.lblListHeader1);
			// In lock admin mode the list gets only its header and an empty adapter, and the
			// method returns before the user-switch check at the end.
			if (getApp().settings.isLockAdminMode()) {
				lblListHeader.setText(R.string.action_lockadmin);
				getApp().adminMode = false;
				nfcHelper.enableForegroundDispatch();setListAdapter(adapter);
				return;
			}
			if(!getApp().settings.isActionMode() && getApp().settings.isAlarmMode()) lblListHeader.setText(R.string.alarmRunningInfo);
            else lblListHeader.setText(R.string.startedVisitType);	
			// In alarm mode, ongoing alarms get their own red section at the top whenever at least
			// one is loaded.
			if(getApp().settings.isAlarmMode()){
				monitoredAlarms = getApp().getConnectionState().loadAlarms(HomeActivity.this);
				MessageLog.log("Monitored Alarm size = "+monitoredAlarms.size());				
				if(monitoredAlarms.size()> 0 ){
					adapter.addSectionWithBackground(getString(R.string.alarmRunningInfo), new OngoingAlarmListAdapter(HomeActivity.this, this, R.layout.list_item,monitoredAlarms), R.drawable.red_ribbon_shade_tall);
				}
			}
			// Alarm-only mode shows just the alarm section. It warns once when lock support is on
			// and the server connection has no ongoing alarm, then returns before the
			// planned-visit list and the user-switch check.
			if(getApp().settings.isAlarmMode() && !getApp().settings.isActionMode()){
				setListAdapter(adapter);
				if(getApp().settings.isAlarmMode() && getApp().settings.lockSupportEnabled && !getApp().serverConnection.hasOngoingAlarm() && !alarmWarningShown) {
					showDialog(DIALOG_ALARM_WARNING_LOCKSUPPORTED);
					alarmWarningShown=true;
				}
				return;
			}
			Vector personnelActivities = getApp().visitController.getPlannedActivities();
			// With no planned activities in memory, required data is reloaded from the visit
			// service and ongoing and finished visits are restored, and then the list is read
			// again.
			if (personnelActivities.size() <= 0) {
				getApp().setHasActiveVisit(false);
				getApp().visitController.requiredData = getApp().visitController.getVisitService().loadAll();
				personnelActivities.clear();
				personnelActivities = getApp().visitController.getPlannedActivities();
				getApp().restoreOngoingVisits();
				getApp().restoreFinishedVisits();
			}
			if (personnelActivities.size() > 0) {
				PersonnelActivity activity = null;
				startedVisits = new Vector();
				Vector notStarvtedList = new Vector();
				// Splits the planned activities. A Visit with an end time is reported with status
				// 3 (the value of STATUS_COMPLETED), saved, submitted and left off the list. A
				// started Visit goes into the green section and any other Visit into the orange
				// one. A non-Visit activity is listed as not started only while its expected end
				// time is still in the future.
				for (Iterator iterator = personnelActivities.iterator(); iterator.hasNext();) {
					activity = (PersonnelActivity) iterator.next();

					if (activity instanceof Visit) {
						if (((Visit)activity).endTime != null) {
							getApp().visitController.reportVisitStatusSimple((Visit) activity, 3);
							((Visit)activity).status = 3;
							getApp().visitController.saveVisit((Visit)activity);
							getApp().visitController.submitActivity(activity);
							
						}else if (((Visit)activity).isStarted()) {
							startedVisits.addElement(activity);
						}
						else {
							notStarvtedList.addElement(activity);
						}
					} else if(activity.getExpectedEndTime() > AppIcon.now().getTime()) {
						notStarvtedList.addElement(activity);
					}
				}
				// With no started visits the application is told there is no active visit.
				if (startedVisits.size() > 0 ) {
					MessageLog.log("Started Visits size = "+startedVisits.size());
					adapter.addSectionWithBackground(getString(R.string.visitListVisitHeader), new PersonnelListAdapter(this, this, R.layout.list_item, startedVisits), R.drawable.green_ribbon_tall);
				}else{
					getApp().setHasActiveVisit(false);
				}
				if (notStarvtedList.size() > 0) {
					MessageLog.log("remaining Visits size = "+notStarvtedList.size());
					adapter.addSectionWithBackground(getString(R.string.notStartedVisitType), new PersonnelListAdapter(this, this, R.layout.list_item, notStarvtedList), R.drawable.orange_ribbon_tall);
				}
			}
			setListAdapter(adapter);
			if(!getApp().settings.isLockAdminMode()){
				getApp().selectedLock = null;
			}
			getApp().adminMode = false;
			nfcHelper.enableForegroundDispatch();
			// In combined action and alarm mode, the plain no-active-alarm warning is shown once
			// when the server connection has no ongoing alarm.
			if(getApp().settings.isActionMode() && getApp().settings.isAlarmMode()){
				if(!getApp().serverConnection.hasOngoingAlarm() && !alarmWarningShown){
					showDialog(DIALOG_ALARM_WARNING);
					alarmWarningShown=true;
				}
			}
			
			
    	}
		// After a user switch, a non-empty RFID status message is shown in a modal dialog that
		// cannot be cancelled. The early returns above skip this step in lock admin and alarm-only
		// modes.
		if (getApp().userSwitched) {
			String message = RfidMessageStorage.readStatus();
			if (!TextUtils.isEmpty(message)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.infoSttHeader));
				builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(getText(R.string.actionOkLabel), new ResumeDialogListener(this));
				AlertDialog dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		}
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        versionInfo = new VersionInfo(HomeActivity.this);
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);        
        ActivityHeaderHelper.setupScreen (R.layout.home_list_with_profile, this, this.getApp());
        
        // The notes item is added first when it is enabled, and the remaining items follow in the
        // order they are added below.
        final QuickAction quickAction = new QuickAction(this, 1);
        nfcHelper = new NfcForegroundHelper(this, 0);
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Set up the footer
        menuImage = (ImageView)findViewById(R.id.m_notes);
        menuImage.setImageResource(R.drawable.pin);
        notesLayout = (LinearLayout)findViewById(R.id.m_notes_layout);
        notesLayout.setOnClickListener(new NotesClickListener(this));
        
        RelativeLayout.LayoutParams activetesMessageParams = new RelativeLayout.LayoutParams(
                    menuImage.getLayoutParams());
        activetesMessageParams.setMargins(0, 12, 12, 0);
        activetesMessageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        menuImage.setLayoutParams(activetesMessageParams);
        menuImage.setVisibility(View.VISIBLE);
        
        // Unless notes mode is 3, the footer notes area is hidden and notes are reached through a
        // menu item instead. onResume sets the footer visibility again from the notify flag.
        if(getApp().settings.useNotesMode != 3){
			notesLayout.setVisibility(View.GONE);
			ActionItem messageItem = new ActionItem(NOTES_ID,getString(R.string.tesMessage), getResources().getDrawable(R.drawable.messages_large));
		    quickAction.addActionItem(messageItem);
		    
		}
       
        ActionItem sharedVistItem 		= new ActionItem(COMMONVISIT_ID,getResources().getString(R.string.menuCommonVisit),getResources().getDrawable(R.drawable.newvisitlight_large));
        ActionItem timeStampItem 		= new ActionItem(TIMESTAMP_ID,getResources().getString(R.string.timestampMenu),getResources().getDrawable(R.drawable.clock));
        
        ActionItem searchItem 		= new ActionItem(SEARCH_ID,getResources().getString(R.string.searchMenu),getResources().getDrawable(R.drawable.search_large));
        ActionItem findlockItem 	= new ActionItem(FIND_LOCK_ID,getResources().getString(R.string.findLockMenu),getResources().getDrawable(R.drawable.search_large));
        ActionItem tagSearchItem 	= new ActionItem(TAG_SEARCH_ID,getResources().getString(R.string.tagSearchMenuItem),getResources().getDrawable(R.drawable.search_large));
        ActionItem optionsItem		=new ActionItem(OPTIONS_ID,getResources().getString(R.string.optionsMenu),getResources().getDrawable(R.drawable.work));
        ActionItem historyItem 		= new ActionItem(HISTORY_ID,getResources().getString(R.string.historyMenu),getResources().getDrawable(R.drawable.clock));
        ActionItem mailItem 		= new ActionItem(MAIL_ID,getResources().getString(R.string.menuMailtome),getResources().getDrawable(R.drawable.messages_large));
        ActionItem alarmItem 		= new ActionItem(ALARMRING_ID,getResources().getString(R.string.alarmRingTone),getResources().getDrawable(R.drawable.bell));
        ActionItem pRefrenceItem 	= new ActionItem(PREFERENCE_ID,getResources().getString(R.string.menuPreferences),getResources().getDrawable(R.drawable.settings));
        ActionItem startVisitItem 	= new ActionItem(START_VISIT_ID,getResources().getString(R.string.startScann),getResources().getDrawable(R.drawable.start_visit_scan));
        
        // The shared-visit item is added only when shared visits are enabled, and the alarm-tone
        // item only in alarm mode with changeAlarmSignal set.
        if(getApp().settings.enableSharedVist)
        	quickAction.addActionItem(sharedVistItem);
        quickAction.addActionItem(timeStampItem);
        quickAction.addActionItem(searchItem);
        quickAction.addActionItem(findlockItem);
        quickAction.addActionItem(tagSearchItem);
        quickAction.addActionItem(optionsItem);
        quickAction.addActionItem(historyItem);
        if(getApp().settings.isAlarmMode() && getApp().settings.changeAlarmSignal)
        	quickAction.addActionItem(alarmItem);
        quickAction.addActionItem(mailItem);
	    quickAction.addActionItem(pRefrenceItem);
	    quickAction.addActionItem(startVisitItem);
	    
	    quickAction.setAnimStyle(2);
	    quickAction.setOnActionItemClickListener(this);
	    
	    menuImage.setOnClickListener(new ActionMenuClickListener(this,quickAction));

        ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new ListItemClickListener(this));
        

        Intent startIntent = getIntent();
        
        // A search launch only shows its query as a toast.
        if (Intent.ACTION_SEARCH.equals(startIntent.getAction())) {
			String query = startIntent.getStringExtra("query");
			Toast.makeText(HomeActivity.this, query, Toast.LENGTH_LONG).show();
		}
		else if (Intent.ACTION_VIEW.equals(startIntent.getAction())) {
			if(!startIntent.getData().getLastPathSegment().equals("-1")){
				if(getApp().settings.isAlarmMode() && !getApp().settings.isActionMode()) {
					Intent  alarmIntent = new Intent(this, AlarmLockActivity.class);
					alarmIntent.setAction(Intent.ACTION_VIEW);
					alarmIntent.setData(startIntent.getData());
					startActivity(alarmIntent);
					finish();
				}else {
					Intent visitIntent = new Intent(this, ConsumerActionActivity.class);
					visitIntent.setAction(Intent.ACTION_VIEW);
					visitIntent.setData(startIntent.getData());
					startActivity(visitIntent);
					finish();
				}

			}
		}
    }
    

    @Override
    protected void onDestroy() {
		// The destroy work runs on a separate thread so onDestroy returns without waiting for it.
		new Thread(new DestroyRunnable(this)).start();
        super.onDestroy();
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
	}
	

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each case builds one managed dialog. Dialogs that are not cancellable and cannot be
        // dismissed by an outside touch force the user to answer with a button. Unknown ids return
        // null.
        switch(id) {
        case DIALOG_ENABLE_BLUETOOTH:
        	dialog = builder.setMessage(getText(R.string.bluetoothUnEnabled))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel), new DialogOkListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        // The download dialog is stored in downloadDialog, shown immediately and returned
        // directly, so getDownloadDialog exposes the same instance to other classes.
        case DIALOG_DOWNLOADING_APP:
        	downloadDialog = new ProgressDialog(HomeActivity.this);
            // Set the message
            downloadDialog.setMessage(getText(R.string.mDownloadMessage));

            // Set the horizontal progress style.
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            // Set the cancelable property
            downloadDialog.setCancelable(false);
            
            downloadDialog.setCanceledOnTouchOutside(false);
            
            // Show the progress Dialog.
            downloadDialog.show();

        	return downloadDialog;
        case DIALOG_NO_PASSWORD_SET:
        	dialog = builder.setMessage(getText(R.string.login_no_password_set))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel), new NotFoundListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        // Managed dialogs are built once per id and reused by showDialog, and onPrepareDialog does
        // not change the text. The text therefore comes from dialogMessage at the time this case
        // first runs.
        case DIALOG_LOG_OUT:
            
            dialog = builder.setMessage(dialogMessage)
            .setCancelable(false)
            .setPositiveButton(getText(R.string.yesNo_yes), new ConfirmDialogListener(HomeActivity.this))
            .setNegativeButton(getText(R.string.yesNo_no), new CancelDialogListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;   
        case DIALOG_ALARM_WARNING:
        	builder.setTitle(getText(R.string.error));
            builder.setIcon(android.R.drawable.stat_sys_warning);
        	dialog = builder.setMessage(getText(R.string.noActiveAlarmWarning))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel),new WarningDialogListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
        case DIALOG_ALARM_WARNING_LOCKSUPPORTED:
        	builder.setTitle(getText(R.string.error));
            builder.setIcon(android.R.drawable.stat_sys_warning);
        	dialog = builder.setMessage(getText(R.string.noActiveAlarmWarning2))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel),new AlarmWarningListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;

        case DIALOG_APP_UPDATE:
        	dialog = builder.setMessage(getText(R.string.mApplicationUpdateMsg))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.yesNo_yes), new DialogYesListener(HomeActivity.this))
            .setNegativeButton(getText(R.string.yesNo_no), new DialogNoListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;	

        case DIALOG_APP_UPDATE2:
        	dialog = builder.setMessage(getText(R.string.applicationNewUpdateCompleted))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel), new RequiredUpdateOkListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
            
        case DIALOG_OPTION_DB_ERROR:
        	dialog = builder.setMessage(getText(R.string.unknown_error))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel),new DialogDismissListener(HomeActivity.this))
            .create();
            break;
            
        case DIALOG_APP_FETCH_ERROR:
            dialog = builder.setMessage(getText(R.string.unableappComplete))
            .setCancelable(false)
            .setPositiveButton(getText(R.string.actionOkLabel),new ErrorDialogListener(HomeActivity.this))
            .create();
            dialog.setCanceledOnTouchOutside(false);
            break;
            
        // The progress dialog is stored in orderClassDialog as well as returned, so it can be
        // reached after showDialog.
        case DIALOG_UPDATING_ORDER_CLASSES:
            orderClassDialog = new ProgressDialog(this);
            orderClassDialog.setTitle("");
            orderClassDialog.setMessage(getText(R.string.orderClassActionUpdatePleaseWait));
            orderClassDialog.setCanceledOnTouchOutside(false);
            orderClassDialog.setCancelable(false);
            dialog = orderClassDialog;
            break;
        }
        return dialog;
    }
    
	/**
	 * Shows an indeterminate progress dialog and hands it to a ProgressThread that works with both
	 * activity references.
	 */
	private void showDownloadProgress(HomeActivity activity) {
		ProgressDialog dialog = ProgressDialog.show(activity, "", getText(R.string.applicationDownloading), true);
		new ProgressThread(HomeActivity.this,activity, dialog).start();
	}

    /**
     * Same sequence as the static refresh: cancel the online connection, refresh on a new thread,
     * then log out with the refresh callback.
     */
    private void refreshVisits(){
		getApp().cancelConnectOnline();
		new Thread(new RefreshRunnable(this)).start();
		getApp().logout(new RefreshCallback(this));
		
    }



	private void downloadApk() {
		String remoteFilename = getApp().settings.requiredAppUrl.concat(apkFileName);
        new ApkDownloadTask(this, (byte) 0).execute(new String[]{remoteFilename});

	}

	@SuppressWarnings("unused")
	private void saveScreenshot() {
		String path = getFilesDir().toString()+"/"+"picture"+".jpg";

		View rootView = this.getWindow().getDecorView();
		rootView.setDrawingCacheEnabled(true);

		Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

		rootView.setDrawingCacheEnabled(false);

		File file= new File(path);

		FileOutputStream fos = null; 
		try {
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
			fos.flush(); fos.close(); 
		} catch (FileNotFoundException e) { 
			e.printStackTrace(); 
		} 

		catch (IOException e) { 
			e.printStackTrace(); 
		} 

	}

	/**
	 * True when alarm mode has at least one loaded alarm, or when action mode has at least one
	 * planned Visit that is started. A mode that is off contributes false.
	 */
	private boolean hasActiveAlarmsOrVisits() {
		Vector alarmList = null, visitList = null;
		if(getApp().settings.isAlarmMode()){
			alarmList = getApp().getConnectionState().loadAlarms(HomeActivity.this);
		}
		if(getApp().settings.isActionMode()){
			Vector planes = getApp().visitController.getPlannedActivities();
			if(planes != null && planes.size()>0){
				PersonnelActivity activity = null;
				visitList = new Vector();
				for (Iterator iterator = planes.iterator(); iterator.hasNext();) {
					activity = (PersonnelActivity) iterator.next();
					if (activity instanceof Visit) {
						if (((Visit)activity).isStarted()) visitList.addElement(activity);
					}
				}
			}
		}
		return (alarmList != null && alarmList.size()> 0) || (visitList != null && visitList.size() > 0);
		
		
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean value = super.onKeyDown(keyCode, event);
        // A long press on the menu key is always reported as handled. Other keys return whatever
        // the superclass returned.
        if(keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()){
            value = true;
        }
        return value;
    }

	private void uploadTestFile() {
		try {

			HashMap postDataParams;
			postDataParams = new HashMap();

	        Authenticator.setDefault(new ProxyAuthenticator(this));

			/*  define the url we have to connect with  */
			URL url = new URL("http://203.0.113.2:80/test/test.txt");
			
			/* make a URL connection to the given URL */
			URLConnection con =  url.openConnection();
			
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);

			DataOutputStream dos = new DataOutputStream(con.getOutputStream());
			
			dos.writeBytes("this is a test");

			dos.flush();
			dos.close();
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	@Override
	public void onItemClick(QuickAction source, int pos, int actionId) {
		switch (actionId) {
	
		// Clears the notify flag and the current message, then opens the message list with a
		// reload request.
		case NOTES_ID:
			getApp().setNotifyEnabled(false);
			getApp().tesMessage = null;
			Intent intent = new Intent(this, TesMessageListActivity.class);
			intent.putExtra("reload", true);
			startActivity(intent);
			
            break;

		case TIMESTAMP_ID:
			startActivity(
					new Intent(this, TimeStampActivity.class));
			break; 
			
		case START_VISIT_ID:
			boolean visitStarted = false;
			boolean hasPendingVisit = false;
			boolean hasStartedVisit = false;
			// Active alarms and visits are counted only outside lock admin mode.
			if (!getApp().settings.isLockAdminMode()) { 
				hasStartedVisit = hasActiveAlarmsOrVisits();
			}
			// A "work_status" preference equal to "start" means work time is already running.
			String status = prefs.getString("work_status", "");
			
			if (status.equals("start")) {
				visitStarted = true;
			}

			// If either condition holds, a yes/no dialog is raised with a message that lists the
			// matching reports. For example, with both true the message includes
			// workStartErrorReport1 and workStartErrorReport2. With neither, pending messages are
			// cleared and a logout task starts right away.
			if (hasStartedVisit && visitStarted) {
				dialogMessage = getString(R.string.startWorkTime)+"\n\n"+getString(R.string.workStartErrorReport1)+"\n"+getString(R.string.workStartErrorReport2)+"\n\n"+getString(R.string.workStartDisplayText1);
				showDialog(DIALOG_LOG_OUT);
		    }
			else if (hasStartedVisit) {
				dialogMessage = getString(R.string.startWorkTime)+"\n\n"+getString(R.string.workStartErrorReport1)+"\n\n"+getString(R.string.workStartDisplayText1);
				showDialog(DIALOG_LOG_OUT);
			}
			else if (visitStarted) {
				dialogMessage = getString(R.string.startWorkTime)+"\n\n"+getString(R.string.workStartErrorReport2)+"\n\n"+getString(R.string.workStartDisplayText1);
				showDialog(DIALOG_LOG_OUT);
			}
			else {
				alarmWarningShown = false;
				getApp().visitController.clearPendingMessages();
				new LogoutTask(this, (byte) 0).execute();
			}
			
			
            break;

		case ALARMRING_ID:
			Intent sndIntent =new Intent(this,AlarmRingTone.class);
			sndIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(sndIntent);
			break;		

		case OPTIONS_ID:
			// Options require a ready database. Otherwise the generic error dialog is shown.
			if(!getApp().isDatabaseReady()){
				showDialog(DIALOG_OPTION_DB_ERROR);
			}else{
				Intent optionSelectionintent = new Intent(this, OptionsTeamSelection.class);
				optionSelectionintent.putExtra(OPTIONSTART, true);
				startActivityForResult(optionSelectionintent, ACTIVITY_TEAM_SELECTION);
			}
			
			
			break;

		case PREFERENCE_ID:
			startActivity(new Intent(this,ApplicationPrefernces.class));
			break;
			
		case FIND_LOCK_ID:
			// Without lock support, a notice dialog is shown instead. Without a Bluetooth adapter,
			// nothing happens. If Bluetooth is off, the user is asked to enable it.
			if(!getApp().settings.lockSupportEnabled){
				showDialog(DIALOG_NO_PASSWORD_SET);
				break;
			}
			
			if(bluetoothAdapter !=null){
				if(!bluetoothAdapter.isEnabled()) {
					showDialog(DIALOG_ENABLE_BLUETOOTH);
					break;
				}
				Intent intent1;
				// Devices that report Bluetooth LE support get the LE-capable finder screen.
				if (getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
					intent1 = new Intent(this, FindlockAndBleActivity.class);
				}else {
					intent1 = new Intent(this, FindlockActivity.class);
				}
				intent1.putExtra(START_SEARCH, true);
				startActivity(intent1);
			}
			break;

		case TAG_SEARCH_ID:
			if(bluetoothAdapter !=null){
				if(!bluetoothAdapter.isEnabled()) {
					showDialog(DIALOG_ENABLE_BLUETOOTH);
					break;
				}
				startActivity(new Intent(getApplicationContext(),TagSearchActivity.class));
			}
            break;
		case SEARCH_ID:
			onSearchRequested();
			break;
		case HISTORY_ID:
			startActivity(new Intent(this,HistoryActivity.class));
			break;
		case MAIL_ID:
			// Writes a JPEG of the current window (quality 90) to picture.jpg in the app's files
			// directory before opening MailActivity. Does nothing if the database is not ready.
			if(getApp().isDatabaseReady()){
				// Allow the screenshot to be taken
				getWindow().clearFlags( WindowManager.LayoutParams. FLAG_SECURE);				
	            String path = getFilesDir().toString()+"/"+"picture"+".jpg";

	            View rootView = this.getWindow().getDecorView();
	            rootView.setDrawingCacheEnabled(true);

	            Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());

	            rootView.setDrawingCacheEnabled(false);

	            File file= new File(path);

	            FileOutputStream fos = null; 
	            try {
	              fos = new FileOutputStream(file);
	              bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos); 
	              fos.flush(); fos.close(); 
	            } catch (FileNotFoundException e) { 
	              e.printStackTrace(); 
	            } 

	            catch (IOException e) { 
	              e.printStackTrace(); 
	            }
				
			Intent mailIntent =new Intent(this,MailActivity.class);
			startActivity(mailIntent);
			// FLAG_SECURE is set on the window again once MailActivity has been started.
			getWindow().setFlags(WindowManager.LayoutParams. FLAG_SECURE, WindowManager.LayoutParams. FLAG_SECURE);
			}
			break;
		case COMMONVISIT_ID:
			Intent visitIntent = new Intent(this,CommonVisitActivity.class);
			CommonVisit commonVisit = new CommonVisit();
			commonVisit.name = getString(R.string.common_visit_name);
			// A new common visit, named from resources, becomes the application's current common
			// visit before its screen opens. This case has no break and falls into default, which
			// only breaks.
			getApp().currentCommonVisit = commonVisit;
			startActivity(visitIntent);
		default:
			break;
		}
	}
	
/**
 * Same cleanup sequence as the static removeData, run on this instance.
 */
private void removeOldData() {
		
		getApp().loggingOut = true;
		getApp().cancelConnectOnline();
		getApp().logout(new LogoutCallback(this));
		try 
		{
			

			 LockInfoStore lockInfo = new LockInfoStore(this);
			 lockInfo.deleteUnprotectedLockInfo();
			 PersonInfoStore employeeInfo = new PersonInfoStore(this);
			 employeeInfo.deleteAllExceptProtected();
			 VisitInfoStorage visitdb = new VisitInfoStorage(this);
			 VisitStorage htvisit = new VisitStorage(this);
			 Date td = new Date((System.currentTimeMillis()-getApp().settings.timeToStoreFinishedVisits*1000));
			 lockInfo.deleteUnprotectedLockInfo();
			 employeeInfo.deleteAllExceptProtected();
			 visitdb.deleteFinishedVisits();
			 visitdb.deleteOldVisits(td);
			 visitdb.deleteFinishedVisits();
			 employeeInfo.deleteExpiredDeleted(td);
			 htvisit.deleteVisitsBefore(td);
			 NoteInfoStorage notesmessage = new NoteInfoStorage(this);
			 notesmessage.deleteOlderThan(td);
			
			 SharedPreferences.Editor prefEditor = prefs.edit();
			 prefEditor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
			 prefEditor.commit();
	         RequiredVisitStorage.clearAllStored();
             getApp().visitController.stopReminder();
             getApp().getConnectionState().getAlarms().clear();
             SettingsStorage.getInstance().clearSessionSettings();
            
 		    MessageLog.log("Removing data ended");
 		   lockInfo.openDatabase();
		
		} catch(Exception e) 
		{
			
		} 
	}
	
}
