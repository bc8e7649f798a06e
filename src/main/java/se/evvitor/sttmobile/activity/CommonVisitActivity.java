/*
 * Runs a single "common" visit that may cover several consumers at once, kept in the application's
 * currentCommonVisit. onCreate builds a service tab (service groups read through ServiceInfoDao
 * and shown in an expandable list) and a consumer tab (persons from PersonInfoStore), plus one
 * start/end button. startVisit either asks for confirmation or marks the visit started and submits
 * it to the VisitController. endVisit validates patients, services and a 30-second minimum, then
 * splits the elapsed time across the chosen consumers, stores the visit and finishes.
 * currentVisit, visitStartDate and timeSpentOnVisit are shared by the timing code in
 * selectVisitTab, endVisit and onDestroy.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.CommonVisit;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;

import unnamed.MessageLog;
import unnamed.NamedList;
import unnamed.VisitStorage;
import unnamed.PersonInfoStore;
import unnamed.ServiceInfoDao;
import unnamed.NfcForegroundHelper;
import unnamed.ActivityHeaderHelper;
import unnamed.TabStyle;
import unnamed.AppIcon;
import unnamed.SessionManager;
import unnamed.StartVisitRunnable;
import unnamed.AutoStartOffTabListener;
import unnamed.TabResetClickListener;
import unnamed.PatientToggleListener;
import unnamed.QuickActionClickListener;
import unnamed.ServiceButtonClickListener;
import unnamed.ActionModeLongClickListener;
import unnamed.StartVisitConfirmNoListener;
import unnamed.StartVisitConfirmYesListener;
import unnamed.AutoStartOffCancelListener;
import unnamed.ReloadClickListener;
import unnamed.AutoStartOffTabSwitchListener;
import unnamed.ConsumerArrayAdapter;
import unnamed.ServiceExpandableAdapter;
import unnamed.ServiceCheckedListener;

/**
 * Implements ServiceCheckedListener so the ServiceExpandableAdapter built in onCreate reports each
 * service checkbox change back through onServiceChecked.
 */
public class CommonVisitActivity extends SttMobileTabActivity implements ServiceCheckedListener{
	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog; they only need to be
	 * distinct, giving 0, 1, 2, 3 and 12.
	 */
	private static final int DIALOG_START_CONFIRM = 0;
	private static final int DIALOG_END_CONFIRM = DIALOG_START_CONFIRM + 1;
	private static final int DIALOG_SERVICE_MISSING = DIALOG_END_CONFIRM + 1;
	
	
	private static final int DIALOG_NO_PATIENTS = DIALOG_SERVICE_MISSING + 1;
	
	private static final int DIALOG_EXIT = DIALOG_NO_PATIENTS + 9;
	/**
	 * Compared with settings.visitStartClickMode; only CLICK_MODE_LONG (3) is tested here, and it
	 * adds a long-click listener to the start/end button.
	 */
	private static final int CLICK_MODE_SINGLE = 1;
	private static final int CLICK_MODE_DOUBLE = CLICK_MODE_SINGLE + 1;
	private static final int CLICK_MODE_LONG = CLICK_MODE_DOUBLE + 1;
	
	/**
	 * These four names serve both as the type passed to ServiceInfoDao queries and as the group
	 * headings shown in the service list.
	 */
	private static final String administrationGroupName = "Administration";
	private static final String hslGroupName = "HSL";
	private static final String lssGroupName = "LSS";
	private static final String solGroupName = "SoL";
	
	private static int modeStart = 1;
	private static int modeEnd = 2;
	
	public TabHost tabHost;
	public QuickAction quickAction = null;
	
    private static int pendingCount = 0;
	private String pendingServiceName;
	private Vibrator vibrator;
	
	private static int sessionFlag = 1;
	private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Read from getApp().currentCommonVisit in onCreate and again in onResume; endVisit and
     * onBackPressed clear the application field, but this field keeps the object so onDestroy can
     * still store it.
     */
    private CommonVisit currentVisit;
	private static String startVisitAction = "StartVisit";
	private static String endVisitAction = "EndVisit";
	private static String visitExceptionGuidKey = "VisitExceptionGuid";
	private static String visitExceptionTextKey = "VisitExceptionText";
    /**
     * Start of the current timing period; stays null until selectVisitTab runs, and endVisit and
     * onDestroy add elapsed time only when it is non-null.
     */
    private Date visitStartDate;
    
	private TextView timeView;
	private TextView descriptionView;
	
	 private NfcForegroundHelper sessionTracker;
	 private CheckedTextView checkedServiceView;
	 private TextView patientView;
	 private TextView durationView;
	 /**
	  * Counter changed only through the static accessors below, which the listener classes call.
	  */
	 private int performedCount = 0;
	 private ListView consumerList;
	 /**
	  * List of NamedList groups built by loadServiceGroups and handed to ServiceExpandableAdapter.
	  */
	 private List serviceGroups;
	 
	 private Vector consumers = new Vector();
	 private ExpandableListView serviceList; 
	 private String visitTitle;
	 /**
	  * Shown only while some performed service has serviceType set; onCreate, onServiceChecked and
	  * toggleServiceCheck all recompute this.
	  */
	 private ImageView serviceIndicator;

	 // Accessors used by the listener classes of this activity.
	 public static int resetCounter(CommonVisitActivity commonVisitActivity, int i) {
		 // The int argument is ignored; the counter is set to zero and 0 is always returned.
		 commonVisitActivity.performedCount = 0;

		 return 0;
	 }
	 
	 public static CommonVisit getCurrentVisit(CommonVisitActivity commonVisitActivity) {
			 return commonVisitActivity.currentVisit; 
		 }
	 
	 public static void updateVisitDescription(CommonVisitActivity commonVisitActivity, int patientCount, String serviceName) {
		 commonVisitActivity.updateVisitDescription(patientCount, serviceName);
	 }
	 
	 // Returns the value before the increment.
	 public static int incrementCounter(CommonVisitActivity commonVisitActivity) {
		 return commonVisitActivity.performedCount++;
	 }

	 public static int getCounter(CommonVisitActivity commonVisitActivity) {
		 return commonVisitActivity.performedCount;
	 }
	 
	/**
	 * Three outcomes: an already started visit only switches to the visit tab, a manual start
	 * shows the confirm dialog and leaves the decision to its listeners, and an auto start marks
	 * the visit started right here. A null currentVisit returns with no effect.
	 */
	public final void startVisit(boolean isAutoStarted) {
		if (currentVisit == null)
			return;
		MessageLog.log("Start visit Start");
        if (currentVisit.isStarted()) {
        	selectVisitTab();
        } else if (!isAutoStarted) {
        	showDialog(DIALOG_START_CONFIRM);
        } else {
            currentVisit.autoStart = false;
            // The start time is taken once, so the header line and the stored startTime show the
            // same moment.
            currentVisit.startTime = AppIcon.now();
            currentVisit.started = true;
            currentVisit.status = 1;
            
            StringBuilder t = new StringBuilder();
            // Appends a new line "Start: " plus the short start time to whatever header text is
            // already shown.
            t.append(((TextView)findViewById(R.id.CommonVisitHeaderText)).getText().toString());
            t.append("\n"); t.append(getString(R.string.Start)); t.append(": ");
            t.append(AppIcon.formatShortTime(currentVisit.startTime));

            setViewText(R.id.CommonVisitHeaderText, t);
         
            selectVisitTab();
            
            // An unplanned visit is added to the planned activities so that endVisit's
            // removeFromPlannedActivities has an entry to remove.
            if (!currentVisit.isPlanned())
            	getApp().visitController.getPlannedActivities().add(currentVisit);
            
            getApp().visitController.submitActivity((PersonnelActivity) currentVisit);
            
            (new Thread(new StartVisitRunnable(this))).start();
            MessageLog.log("Start visit Stop");
        }
	}
	
    public final void endVisit(boolean isAutoEnd) {
    	MessageLog.log("endVisit start");
    	// Services are required only when the controller has a non-empty service list; with a null
    	// or empty list a visit may end with no services.
    	boolean serviceListNotEmpty = getApp().visitController.getServiceList() != null && getApp().visitController.getServiceList().size() > 0 ? true : false;
    	
    	// Checks run in a fixed order and each failure shows a dialog and returns, leaving the
    	// visit open: no consumers, missing services, then a too-short manual visit.
    	if (currentVisit == null || currentVisit.isFinished()) {
            return;
        }
    	// This check also guarantees patientCount is above zero for the division in
    	// createVisitRecords.
    	if (currentVisit.patiensArray == null || currentVisit.patiensArray.isEmpty()) {
    		showDialog(DIALOG_NO_PATIENTS);
    		return;
    	}
    	
    	// An unplanned visit needs at least one performed service; a planned one needs services
    	// only if it had planned services.
    	if (!currentVisit.isPlanned() && currentVisit.performedServices.isEmpty() && serviceListNotEmpty) {
    		showDialog(DIALOG_SERVICE_MISSING);
    		return;
    	}
    	
    	if (currentVisit.isPlanned()) {
    		if (currentVisit.plannedServices != null && !currentVisit.plannedServices.isEmpty()
    				&& currentVisit.performedServices.isEmpty() && serviceListNotEmpty) {
    			showDialog(DIALOG_SERVICE_MISSING);
    			return;
    		}
    	}

    	// Manual ends less than 30 000 ms after startTime ask for confirmation, e.g. started at
    	// 10:00:00 and ended at 10:00:20 gives 20 000 ms. This relies on startTime having been set
    	// when the visit started.
    	if (!isAutoEnd && (AppIcon.now().getTime() - currentVisit.startTime.getTime() < 1000 * 30)) {
    		showDialog(DIALOG_END_CONFIRM);
    		
    		return;
       	}
    	
        // With no visitStartDate the tab was never selected in this instance, so nothing is
        // recorded or stored, though the visit is still cleared and removed below.
        if (currentVisit != null && visitStartDate != null) {
        	// endTime is set before the service checks so the branch below can reset it to null
        	// and keep the visit open.
        	currentVisit.endTime = AppIcon.now();
        
        	if (currentVisit.performedServices != null && currentVisit.performedServices.size() > 0) {
            
            	MessageLog.log("report STATUS_SERVICED visit");
            
        	} else if (currentVisit.performedServices != null &&
        			currentVisit.performedServices.isEmpty() && currentVisit.plannedServices != null && currentVisit.plannedServices.size() > 0) {
        		currentVisit.endTime = null;
        		showDialog(DIALOG_SERVICE_MISSING);
        		return;
        	} 

            // Adds whole seconds since visitStartDate; integer division drops the rest, e.g. 125
            // 400 ms adds 125.
            currentVisit.timeSpentOnVisit += (AppIcon.now().getTime() - visitStartDate.getTime()) / 1000;

            MessageLog.log("report end visit");

        	// createVisitRecords reads startTime, endTime and patiensArray, so endTime must
        	// already be set here.
        	currentVisit.status = 3;
            createVisitRecords();

            VisitController vc = getApp().visitController;
            
            CommonVisit visit = currentVisit;
            
            MessageLog.log("Saving finished visit to db.");
            // The operator is the logged-in user's name; the finished visit is stored and inserted
            // at index 0 of finishedVisits, so the newest comes first.
            visit.operator = vc.appState.getUser().name;
            VisitStorage storage = new VisitStorage(vc.getBaseContext());
            storage.storeVisit(visit);
            VisitController.toVector(vc.finishedVisits).add(0, visit);
        }
        	// With the application field cleared, a later onCreate or onResume finds no common
        	// visit and finishes.
        	getApp().currentCommonVisit = null;
        	// Any failure to remove is swallowed so that the vibration and finish() still run.
        	try {
        		getApp().visitController.removeFromPlannedActivities((PersonnelActivity) currentVisit);
        	} catch (Exception e) {
               
        	}
        MessageLog.log("endVisit stop");
        // Android vibration pattern: wait 0 ms, vibrate 50, pause 100, vibrate 50; repeat index -1
        // plays it once.
        long[] pattern = {0, 50, 100, 50};

        vibrator.vibrate(pattern, -1);
        finish();
    }
  
	/**
	 * Picks the admin tab when the layout contains cvActivityTabsAdmin, otherwise the service tab,
	 * turns the button into an end button and sets visitStartDate for timing.
	 */
	private void selectVisitTab() {

		 TabHost tabs = getTabHost();
		 if(findViewById(R.id.cvActivityTabsAdmin) != null)
			 tabs.setCurrentTabByTag(getText(R.string.CommonVisitAdminTab).toString());
		 else
			 tabs.setCurrentTabByTag(getText(R.string.CommonVisitServiceTab).toString());
		 Button button = (Button)findViewById(R.id.cvAtivityStartEnd);
		 button.setText(R.string.END_VISIT_BUTTON);
		 button.invalidate();
         // A visit not yet started begins timing now; a started one resumes from its start time
         // plus the time already counted.
         if (!currentVisit.isStarted()) {
         	visitStartDate = AppIcon.now();
         	getApp().currentVisit.startTime = visitStartDate;
         } else {
         	// Example: started 10:00:00 with 300 s counted gives 10:05:00; ending at 10:20:00 then
         	// adds 900 s for 1200 in total. The 1000L makes the product a long.
         	visitStartDate = new Date(currentVisit.startTime.getTime() + currentVisit.timeSpentOnVisit * 1000L);
         }
	}
    
    /**
     * Null or empty text clears the view to "" so it never keeps earlier text; the id must name a
     * TextView.
     */
    private void setViewText(int id, CharSequence text) {
    	TextView v = (TextView)findViewById(id);
    	
    	if (text != null && text.length() > 0) {

    		v.setText(text);
    	} else
    		v.setText("");
    }
    
    /**
     * Same rule as setViewText: non-empty text is shown, null or empty text clears the view.
     */
    private void setViewTextOrEmpty(int id, CharSequence text) {
    	TextView v = (TextView)findViewById(id);
    	
    	if (text != null && text.length() > 0)
    		v.setText(text);
    	else
    		v.setText("");
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, enabled in onResume and disabled in onPause.
        sessionTracker = new NfcForegroundHelper(this, 0);
        ActivityHeaderHelper.setupScreen(R.layout.cv_activity, this, getApp());

		consumerList = (ListView)findViewById(R.id.consumer_list);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        currentVisit = getApp().currentCommonVisit;
        consumers = loadConsumers();
        // loadConsumers returns an empty Vector when the query throws, so null arrives here only
        // if the store's conversion returns null.
        if (consumers == null) {
        	finish();
        } else {
	        ConsumerArrayAdapter adapter = new ConsumerArrayAdapter(this, R.layout.twoline_simple_list_item_single_choice, consumers);
			consumerList.setAdapter(adapter);
		
			
			serviceIndicator = ((ImageView)findViewById(R.id.cvActivityServiceIndicator));
			serviceIndicator.setImageResource(R.drawable.divider_expandable);
			// Places the indicator at the parent's right edge with 12-pixel top and right margins;
			// clicks open the quick action.
			RelativeLayout.LayoutParams indicatorLayoutParams = new RelativeLayout.LayoutParams(serviceIndicator.getLayoutParams());
		    indicatorLayoutParams.setMargins(0, 12, 12, 0);
		    indicatorLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		    serviceIndicator.setLayoutParams(indicatorLayoutParams);
			serviceIndicator.setOnClickListener(new QuickActionClickListener(this));
	
	        if (currentVisit == null) {
	            finish();
	            return;
	        }
	        
	        if (currentVisit != null && currentVisit.name != null)
	        	ActivityHeaderHelper.setTitle(this, currentVisit.name);
	        else
	        	ActivityHeaderHelper.setTitle(this, "");
	        
	        // A visit opened for the first time starts with one new Service built from each
	        // planned service, so every planned service begins checked.
	        if (currentVisit.performedServices == null) {
	        	currentVisit.performedServices = new ArrayList<Service>();
	        	
	        	if (currentVisit.plannedServices != null) {
		        	for (int i=0;i<currentVisit.plannedServices.size();i++) {
		        		Service service = (Service) currentVisit.plannedServices.get(i);
		        		Service rs = new Service(service);
		        		currentVisit.performedServices.add(rs);
		        	}
	        	} 
	        }
	        
	        if (currentVisit.patiensArray == null) {
	        	currentVisit.patiensArray = new Vector();
	        }
	
	        StringBuilder t = new StringBuilder();
	
	        // The header shows the time span when both times exist, and for a started visit in
	        // status 1 its description followed by a "Start: time" line.
	        if (currentVisit.startTime != null && currentVisit.endTime != null) {
	            t.append(currentVisit.getTimeSpan());
	            t.append(' ');
	        }
	
	        if (currentVisit.status == 1 && currentVisit.startTime != null) {
	        	
	        	if (!TextUtils.isEmpty(currentVisit.description))
	        		t.append(currentVisit.description);
	        	
	            t.append("\n"); t.append(getString(R.string.Start)); t.append(": ");
	            t.append(AppIcon.formatShortTime(currentVisit.startTime));
	        }
	        setViewText(R.id.CommonVisitHeaderText, t);
	        
	        tabHost = getTabHost();
	        // Only visits without an endTime get the service tab and the consumer selection; an
	        // ended visit shows just the consumer tab.
	        if (currentVisit.endTime == null) {
	        	
	        	loadServiceGroups();
	        	
	        	ArrayList checkedServices = currentVisit.performedServices;
	        	serviceList = (ExpandableListView)findViewById(R.id.CheckedServiceList);
	            ServiceExpandableAdapter listAdapter = new ServiceExpandableAdapter(this, serviceList, serviceGroups, this, checkedServices);
	            serviceList.setAdapter(listAdapter);
	            
	            // Group 0 is expanded only when its name equals the administration group string
	            // resource.
	            if (serviceGroups != null && serviceGroups.size() > 0) {
	            	String group = ((NamedList)serviceGroups.get(0)).name;
	            	if (group.equals(getString(R.string.CommonVisitServiceAdministrationGroup)))
	            		serviceList.expandGroup(0);
	            }
	        	
	            TabHost.TabSpec tabSpec = tabHost.newTabSpec(getText(R.string.CommonVisitServiceTab).toString()).setContent(R.id.CheckedServiceList);
	        	tabSpec.setIndicator(getText(R.string.CommonVisitServiceTab));
	        	tabHost.addTab(tabSpec);
	        	
	        	setupConsumerList(R.id.consumer_list, consumers, currentVisit.patiensArray);
	        	
	        	
	        	
	        }
        	
	        tabHost.addTab(tabHost.newTabSpec(getText(R.string.CommonVisitConsumerTab).toString()).setIndicator(getText(R.string.CommonVisitConsumerTab)).setContent(R.id.consumer_list));
	        
	        // Tab 0 is the service tab when it was added, otherwise the consumer tab.
	        tabHost.setCurrentTab(0);
	        
	        // Button states: open and started switches to the end button, open and not started
	        // shows the start text in action mode and is hidden otherwise, and an ended visit in
	        // status 3 hides it.
	        if (currentVisit.endTime == null) {
	        	if (currentVisit.started) 
	        		selectVisitTab();
	        	else {
	        		if (getApp().settings.isActionMode())
	        			setViewText(R.id.cvAtivityStartEnd, getText(R.string.VISIT_BUTTON_TEXT));
	        		else
	        			findViewById(R.id.cvAtivityStartEnd).setVisibility(View.GONE);
	        	}
	        } else {
	        	if (currentVisit.status == 3)
	        		findViewById(R.id.cvAtivityStartEnd).setVisibility(View.GONE);
	        }
	        
	
	        // The click mode goes to ServiceButtonClickListener; only long mode also gets
	        // ActionModeLongClickListener.
	        int clickMode = getApp().settings.visitStartClickMode;
	
	        
	        Button button = (Button)findViewById(R.id.cvAtivityStartEnd);
	        button.setOnClickListener(new ServiceButtonClickListener(this, clickMode));
	
	        if (clickMode == CLICK_MODE_LONG)
	        	button.setOnLongClickListener(new ActionModeLongClickListener(this));
	        
	        // The indicator becomes visible if any performed service has serviceType set, e.g. one
	        // such service among five is enough.
	        boolean added = false;
	        
	        if(currentVisit.performedServices != null){
		        for(Service s : (List<Service>) currentVisit.performedServices){
			        if(s.serviceType){
			        	added = true;
			        	break;
			        }
		        }
	        }
	        
	        if(added)
	        	serviceIndicator.setVisibility(View.VISIBLE);
			else
				serviceIndicator.setVisibility(View.INVISIBLE);	
        	
        	TabWidget widget = getTabWidget();
        	
        	
        	// Tab heights are scaled after every tab has been added.
        	TabStyle.scaleTabHeights(widget);
        	
        }
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	
        MessageLog.log("VisitActivity Notvisible");
        sessionTracker.disableForegroundDispatch();
    }
    
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        VisitStorage storage = new VisitStorage(this);
        storage.storeVisit(currentVisit);
     }
    
    @Override
    public void onResume() {
        super.onResume();
        sessionTracker.enableForegroundDispatch();
        
        MessageLog.log("VisitActivity visible");
        
        if (!getApp().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        currentVisit = getApp().currentCommonVisit;

    	if (currentVisit == null) {
    		finish();
    		return;
    	}
        
        getApp().hasActiveVisit = false;
        
        sessionTracker.enableForegroundDispatch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        
	    if (currentVisit != null && !currentVisit.isFinished() && visitStartDate != null) {
	    	currentVisit.timeSpentOnVisit += (AppIcon.now().getTime() - visitStartDate.getTime()) / 1000;
	    	VisitStorage storage = new VisitStorage(this);
	        storage.storeVisit(currentVisit);
	    }
	    
	    if (tabHost != null)
	    	tabHost.clearAllTabs();
	    
	    tabHost = null;
    }

    @Override
    protected void onStart() {
    	super.onStart();

    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        AlertDialog alert = null;
        switch (id) {
        case DIALOG_SERVICE_MISSING:
        	
        	builder.setMessage(getText(R.string.CvServiceMissingText))
        	.setCancelable(true)
        	.setPositiveButton(getText(R.string.DIALOG_OK), new AutoStartOffTabSwitchListener(this));
        	
        	alert = builder.create();
        	break;
        	
        case DIALOG_START_CONFIRM:
        	
        	builder.setMessage(getText(R.string.AppareantMissedStartVisit))
        	.setCancelable(false)
    		.setPositiveButton(getText(R.string.DIALOG_YES), new StartVisitConfirmYesListener(this))
        	.setNegativeButton(getText(R.string.DIALOG_NO), new StartVisitConfirmNoListener(this));
    		alert = builder.create();
        	break;
        	
        case DIALOG_END_CONFIRM:
        	
        	builder.setMessage(getText(R.string.AppareantMissedEndVisit))
        	.setCancelable(false)
    		.setPositiveButton(getText(R.string.DIALOG_YES), new ReloadClickListener(this))
        	.setNegativeButton(getText(R.string.DIALOG_NO), new AutoStartOffCancelListener(this));
        	alert = builder.create();
        	break;
        	
        case DIALOG_EXIT:
        	
        	builder.setMessage(getText(R.string.AppareantMissedActiveVisit))
        	.setCancelable(false)
    		.setPositiveButton(getText(R.string.OK), new TabResetClickListener(this));
         	alert = builder.create();
        	break;
        	
        case DIALOG_NO_PATIENTS:
        	
        	builder.setMessage(getText(R.string.cvActivityMissingConsumers))
        	.setCancelable(true)
        	.setPositiveButton(getText(R.string.DIALOG_OK), new AutoStartOffTabListener(this));
        	alert = builder.create();
        	break;
        	
        default:
        	alert = null;
        }

    	return alert;
    }
    

	@Override
	public void onBackPressed() {
		getApp().currentCommonVisit = null;
		super.onBackPressed();
	}
	
	@Override
	public final void onServiceChecked(Service service, boolean checked) {
		ArrayList checkedServices = getApp().visitController.getServiceList();
		if(checked) {
			int pos = checkedServices.indexOf(service);
			if (pos != -1) {
				Service fromCache = (Service)checkedServices.get(pos);
				service.copy(fromCache);
				if (currentVisit.performedServices != null)
					currentVisit.performedServices.add(service);
			}
		} else {
			if (currentVisit.performedServices != null) {
				int pos = currentVisit.performedServices.indexOf(service);
				
				if (pos != -1) {
					currentVisit.performedServices.get(pos);
					currentVisit.performedServices.remove(pos);
				}
			}
		}
		
		boolean added = false;
		
		if(currentVisit.performedServices != null){
	        for(Service s : (List<Service>) currentVisit.performedServices){
		        if(s.serviceType){
		        	added = true;
		        	break;
		        }
	        }
        }
        
        if(added)
        	serviceIndicator.setVisibility(View.VISIBLE);
		else
			serviceIndicator.setVisibility(View.INVISIBLE);	
        	
		if(currentVisit.performedServices != null && currentVisit.performedServices.size() > 0){
			// The header uses the first performed service's name with the consumer count, e.g. a
			// service named X and 2 consumers gives "X", the fors string, "2" and the consumers
			// text; patiensArray was made non-null in onCreate.
			updateVisitDescription(currentVisit.patiensArray.size(), ((Service) currentVisit.performedServices.get(0)).name);			
		}else{
			updateVisitDescription(currentVisit.patiensArray.size(), null);
		}
	}
	/**
	 * Builds a new adapter over the current serviceGroups and the given checked list, using the
	 * same expansion rule as onCreate.
	 */
	private void refreshServiceList(ArrayList checkedServices){
		
		serviceList = (ExpandableListView)findViewById(R.id.CheckedServiceList);
        ServiceExpandableAdapter listAdapter = new ServiceExpandableAdapter(this, serviceList, serviceGroups, this, checkedServices);
        serviceList.setAdapter(listAdapter);
        
        if (serviceGroups != null && serviceGroups.size() > 0) {
        	String group = ((NamedList)serviceGroups.get(0)).name;
        	if (group.equals(getString(R.string.CommonVisitServiceAdministrationGroup)))
        		serviceList.expandGroup(0);
        }
	}
	
	/**
	 * Without SessionManager.keepRunning there is one group per service type in the order SoL,
	 * HSL, LSS, Administration, skipping empty ones; with it there is one group per subcategory as
	 * built by loadServicesByCategory. The four flat queries run in both cases.
	 */
	private void loadServiceGroups() {

		ServiceInfoDao serviceDao = new ServiceInfoDao();
		// The variable lss holds the SoL query result and becomes the SoL group.
		Cursor c = serviceDao.queryByType(solGroupName); 
		List lss = serviceDao.readServicesSafely(c); 
		
		c = serviceDao.queryByType(administrationGroupName);
		List listAdministration = serviceDao.readServicesSafely(c); 
		
		c = serviceDao.queryByType(hslGroupName);
		List listHsl = serviceDao.readServicesSafely(c);

		c = serviceDao.queryByType(lssGroupName);
		List listLss = serviceDao.readServicesSafely(c);
		
		
        serviceGroups = new ArrayList();
        
        if(!SessionManager.keepRunning) {
	        if (lss != null && lss.size() > 0) {
	    		NamedList nl = new NamedList();
	    		nl.name = solGroupName;
	    		nl.entries.addAll(lss);
	    		
	    		serviceGroups.add(nl);
	    	}
	
	        if (listHsl != null && listHsl.size() > 0) {
	    		NamedList nl = new NamedList();
	    		nl.name = hslGroupName;
	    		nl.entries.addAll(listHsl);
	    		serviceGroups.add(nl);
	    	}
	
			if (listLss != null && listLss.size() > 0) {
				NamedList nl = new NamedList();
				nl.name = lssGroupName;
				nl.entries.addAll(listLss);
				serviceGroups.add(nl);
			}
			
			if (listAdministration != null && listAdministration.size() > 0) {
	
				NamedList nl = new NamedList();
				nl.name = administrationGroupName;
				nl.entries.addAll(listAdministration);
				serviceGroups.add(nl);
			}
        } else {
        	ArrayList categories = new ArrayList();
        	ArrayList sug = loadServicesByCategory(solGroupName);
        	ArrayList hslg = loadServicesByCategory(hslGroupName);
        	ArrayList lssg = loadServicesByCategory(lssGroupName);
        	ArrayList administrationg = loadServicesByCategory(administrationGroupName);
        	categories.add(sug);
        	categories.add(hslg);
        	categories.add(lssg);
        	categories.add(administrationg);
        	

        	// categories always holds four lists; each element of a list is a one-entry map from a
        	// group key to its services.
        	if (categories != null && categories.size()  > 0) {
        		Iterator i;
        		
        		
        		for (int g=0;g<categories.size();g++) {
        			
        			ArrayList categoryElements = (ArrayList) categories.get(g);
        		
	        		if (categoryElements != null && categoryElements.size() > 0) {
	        			i = categoryElements.iterator(); 
	        			
	    				while (i.hasNext()) {
	    					
	    					Map map = (Map)i.next();
	    					Set es = map.entrySet();
	    					Iterator ei = es.iterator();
	    					
	    					while (ei.hasNext()) {
	    						Map.Entry entry = (Map.Entry)ei.next();
	    						String key = (String)entry.getKey();
	    						
	    						List tts = (List)entry.getValue();
	    						
	    						NamedList nl = new NamedList();
	    						nl.name = key;
	    						nl.entries.addAll(tts);
	    						
	    						serviceGroups.add(nl);
	    					}
	    					
	    				}
	        		}
        		}
        		
        	}
        	
        	
        }
	}
	
	/**
	 * Returns one single-entry HashMap per subcategory, mapping a key to the services of that
	 * category and subcategory. A null cursor or no subcategories gives an empty list.
	 */
	private static ArrayList loadServicesByCategory(String category) {
  	  ArrayList list = new ArrayList();
  	  ServiceInfoDao serviceInfoDao = new  ServiceInfoDao();
  	  Cursor c = serviceInfoDao.querySubcategories(category);
  	  List subCategories = null;
  	  
  	  if (c != null) {
  		  subCategories = serviceInfoDao.readSubcategories(c);
  	  }
  	  
  	  // The cursor is closed once the subcategory names are read, before the per-subcategory
  	  // queries run.
  	  if (c != null) c.close();
  	  
  	  if (subCategories != null && subCategories.size() > 0) {
			HashMap m = null;
  		  Iterator i = subCategories.iterator();
  	  		
  	  		while (i.hasNext()) {
  	  			String sc = (String)i.next();
  	  			
  	  			List tts = serviceInfoDao.readServicesSafely(serviceInfoDao.queryByTypeAndSubcategory(category, sc));
				
				String subkey = category; 

  	  			m = new HashMap();
  	  			
  				// A subcategory with the category's own name keeps the bare name only if it is the
  				// sole subcategory, e.g. "HSL" with ["HSL"] gives "HSL", but with ["HSL","Wound"]
  				// gives "HSL/HSL" and "HSL/Wound".
  				if (!sc.equals(category)) {
  					subkey = category + "/" + sc;
  				} else {
  					
  					//if category has no subcategories, just category will be used
  					if (subCategories.size() == 1)
  						subkey = category;
  					else
  						subkey = category + "/" + sc;
  				}
  				
  				m.put(subkey, tts);
  				list.add(m);
  			}
  	  		
  	  		
  	  }
  	  
  	  return list;
    }
	/**
	 * Errors are logged and an empty Vector is returned when the query throws before assignment;
	 * the cursor is always closed in finally.
	 */
	private Vector loadConsumers() {
		Vector consumerVector = new Vector();
		
		PersonInfoStore store = new PersonInfoStore(this);
		Cursor c = null;
		try {
			c = store.queryAllOrderedByName();
			
			MessageLog.log("Found " + c.getCount() + " persons");
			
			consumerVector = store.consumersFromCursor(c);
		} catch (Exception e) {
			MessageLog.log("loadServiceConsumers:" + e.getMessage());
		} finally {
			if (c != null)
				c.close();
		}

		return consumerVector;
	}
	
	/**
	 * Rows whose consumer is in alreadySelected (matched by equals) are checked; index follows the
	 * row position in consumers. Later clicks go to PatientToggleListener.
	 */
	private void setupConsumerList(int listId,
			Vector consumers, Vector alreadySelected) {
		ListView consumerList = (ListView) findViewById(listId);
		ConsumerArrayAdapter adapter = new ConsumerArrayAdapter(	
				this,
				R.layout.twoline_simple_list_item_single_choice,
				consumers);
		consumerList.setAdapter(adapter);
		
		if (alreadySelected != null && alreadySelected.size() > 0) {
			int index = 0;
			for (Object tempServiceconsumer : consumers) {
	            ServiceConsumer consumer = (ServiceConsumer)tempServiceconsumer;
				if (alreadySelected.indexOf(consumer) != -1)
					consumerList.setItemChecked(index, true);
				index++;
			}
		}
		
		consumerList.setOnItemClickListener(new PatientToggleListener(this, consumers));
	}
	
	/**
	 * Data from the visit's planned list wins over the controller's cache; this path only adds a
	 * service, never removes one. A planned service also checks its list row at planned index plus
	 * one.
	 */
	private void toggleServiceCheck(CheckedTextView ctv) {
		Service service = (Service)ctv.getTag();
		
		ListView csl = (ListView)findViewById(R.id.CheckedServiceList);
		
		if (currentVisit.plannedServices != null && currentVisit.plannedServices.indexOf(service) != -1) {
			csl.setItemChecked(currentVisit.plannedServices.indexOf(service) + 1, true);
		}
		ArrayList checkedServices = getApp().visitController.getServiceList();
		int pos = -1;
		if (currentVisit != null && currentVisit.plannedServices != null
				&& (pos = currentVisit.plannedServices.indexOf(service)) != -1) {
			Service fromPlannedList = (Service)currentVisit.plannedServices.get(pos);
			service.copy(fromPlannedList);
			if (currentVisit.performedServices != null)
				currentVisit.performedServices.add(service);
		} else {
			pos = checkedServices.indexOf(service);
			if (pos != -1) {
				Service fromCache = (Service)checkedServices.get(pos);
				service.copy(fromCache);
				if (currentVisit.performedServices != null)
					currentVisit.performedServices.add(service);
			}
		}
		
		boolean added = false;
		
		if(currentVisit.performedServices != null){
	        for(Service s : (List<Service>) currentVisit.performedServices){
		        if(s.serviceType){
		        	added = true;
		        	break;
		        }
	        }
    	}
        
        if(added)
        	serviceIndicator.setVisibility(View.VISIBLE);
		else
			serviceIndicator.setVisibility(View.INVISIBLE);	
		
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean code = super.onKeyDown(keyCode, event);
	    
	    if (keyCode == KeyEvent.KEYCODE_MENU) {
	    	if (event.isLongPress()) {
	    		return true;
	    	}
	    }
	    
		return code;
	}
    
	/**
	 * Splits the visit's duration evenly across consumers and reports each as its own chained
	 * Visit with statuses 1, 2 and 3. Requires at least one consumer, which endVisit checks. The
	 * int cast holds durations up to about 24.8 days.
	 */
	private void createVisitRecords() {
        int timeDiff = (int)(currentVisit.endTime.getTime() - currentVisit.startTime.getTime());
        int patientCount = currentVisit.patiensArray.size();
        // Example: 10:00:00 to 10:31:00 with 3 consumers gives 1 860 000 ms and 620 000 ms (10 min
        // 20 s) each.
        int timeToAppend = timeDiff / patientCount;
        System.out.println("time to append" + timeToAppend);
        
        Date startDate = currentVisit.startTime;
        	
        Calendar calendarCompareTime = new GregorianCalendar();
        calendarCompareTime.setTime(startDate);
        if (calendarCompareTime.get(Calendar.SECOND) > 0)
        	calendarCompareTime.add(Calendar.MINUTE, 0);
        
        // Seconds are zeroed, so a start of 10:00:40 counts from 10:00:00.
        calendarCompareTime.set(Calendar.SECOND, 0);
        
        startDate = calendarCompareTime.getTime();
        
        long start = startDate.getTime();
        
        for (int i = 0; i < patientCount; i++) {
        	ServiceConsumer pa = (ServiceConsumer)currentVisit.patiensArray.get(i);
        	Visit v = new Visit();
        	v.consumer = pa;
        	// Every Visit gets the same performedServices list object.
        	v.performedServices = currentVisit.performedServices;
        	v.startTime = roundUpToMinute(new Date(start));
        	
        	System.out.println("starttime: " + v.startTime);

        	getApp().visitController.reportVisitStatusSimple(v, 1);
        	
        	// Continuing the example: ends are rounded up to 10:11, 10:22 and 10:33, since each
        	// start is the rounded end before it.
        	v.endTime = roundUpToMinute(new Date(v.startTime.getTime() + timeToAppend));
        	
        	System.out.println("endtime: " + v.endTime);
        	
        	getApp().visitController.reportVisitStatusSimple(v, 2);
        	getApp().visitController.reportVisitStatusSimple(v, 3);
        	
        	// the next consumer's visit starts where this one ended
        	start = v.endTime.getTime();
        }
	}

    /**
     * With no service name the header shows only the start line for a started visit, or is
     * cleared. With a name it builds "<name> <fors> <count> <consumers>", saves that as the
     * visit's description without the start line, then adds the start line for display.
     */
    private void updateVisitDescription(int patiencesCount, String serviceName) {
    	StringBuilder t = new StringBuilder();
    	
    	if(serviceName == null){
    		if(currentVisit.isStarted()){
    			t.append(getString(R.string.Start));
                t.append(": ");
                t.append(AppIcon.formatShortTime(currentVisit.startTime));
    		}else {
    			setViewText(R.id.CommonVisitHeaderText, t);
    			return;
    		}
    	}else{
	    	t.append(serviceName);
	    	t.append(" ");
	    	t.append(getString(R.string.fors));
	    	t.append(" ");
	    	t.append(patiencesCount);
	    	t.append(" ");
	    	t.append(getString(R.string.MdrVstVivoConsumersButtonText));
	    	
	    	currentVisit.description = t.toString();
	    	
	    	if (currentVisit.isStarted()) {
	        	t.append("\n"); t.append(getString(R.string.Start)); t.append(": ");
	            t.append(AppIcon.formatShortTime(currentVisit.startTime));
	    	} 
    	}
    	setViewText(R.id.CommonVisitHeaderText, t);

	}

    /**
     * Builds the same four category lists, in the same order, as the keepRunning branch of
     * loadServiceGroups.
     */
    private ArrayList buildCategoryLists() {
  	  ArrayList categories = new ArrayList();
  	  
  	  ArrayList sug = loadServicesByCategory(solGroupName);
  	  ArrayList hslg = loadServicesByCategory(hslGroupName);
  	  ArrayList lssg = loadServicesByCategory(lssGroupName);
  	  ArrayList administrationg = loadServicesByCategory(administrationGroupName);
  	  categories.add(sug);
  	  categories.add(hslg);
  	  categories.add(lssg);
  	  categories.add(administrationg);
  	  
  	  return categories;
    }
   
    /**
     * Any non-zero seconds move to the next whole minute, e.g. 10:10:20 gives 10:11:00, while
     * 10:11:00 stays as is.
     */
    private static Date roundUpToMinute(Date dateToRound) {
        Calendar calendarCompareTime = new GregorianCalendar();
        calendarCompareTime.setTime(dateToRound);
        if (calendarCompareTime.get(Calendar.SECOND) > 0)
        	calendarCompareTime.add(Calendar.MINUTE, 1);
        
        calendarCompareTime.set(Calendar.SECOND, 0);
        
        return calendarCompareTime.getTime();
    }
    
    @SuppressWarnings("unused")
	private static Date truncateToMinute(Date date) {
        Calendar calendarCompareTime = new GregorianCalendar();
        calendarCompareTime.setTime(date);
        if (calendarCompareTime.get(Calendar.SECOND) > 0)
        	calendarCompareTime.add(Calendar.MINUTE, 0);
        
        calendarCompareTime.set(Calendar.SECOND, 0);
        
        return calendarCompareTime.getTime();
    }
    
}
