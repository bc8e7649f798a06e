/*
 * Lists the planned visits of one service consumer and unlocks that consumer's lock to start or
 * resume a visit. onStart reads the consumer from the "myObject" extra and, if a started visit
 * exists, resumes it in VisitActivity and closes. Otherwise it builds the list, or in lock admin
 * mode fetches lock info in the background. Every unlock path picks the first non-legacy lock:
 * device type 3 goes through LockChainActivity, whose result returns via onActivityResult to
 * handleLockResult; other types unlock directly with a callback. The app's currentVisit is the
 * shared state these steps set and read.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

import unnamed.LockUtils;
import unnamed.MessageLog;
import unnamed.LockInfoStore;
import unnamed.SectionedAdapter;
import unnamed.ActivityHeaderHelper;
import unnamed.Dm80ConnectionListener;
import unnamed.LockVisitsItemClickListener;
import unnamed.LockVisitsCancelListener;
import unnamed.LockVisitsBatteryWarningOkListener;
import unnamed.LockVisitsLocksCallback;
import unnamed.LockVisitsUnlockCallback;
import unnamed.LockVisitController;
import unnamed.LockVisitsStartVisitClickListener;
import unnamed.LockVisitsLockFailedOkListener;
import unnamed.ConnectionCancelListener;
import unnamed.LockCancelListener;
import unnamed.PinCancelListener;
import unnamed.ReasonCancelListener;
import unnamed.MailCancelListener;
import unnamed.TeamCancelListener;
import unnamed.LockVisitsPriorVisitAdapter;

public class LockVisitsActivity extends SttMobileListActivity
{	
	/**
	 * Set in onStart from the "myObject" extra and handed out through getConsumer.
	 */
	private ServiceConsumer consumer = null;
	/**
	 * True from onResume (after the login check passes) until onPause; the LockVisitController
	 * unlock paths show a progress dialog only while it is true.
	 */
	private boolean visible = false;

	/**
	 * Dialog ids handled by onCreateDialog and chosen in handleLockResult from the error code and
	 * lock status.
	 */
	private static final int DIALOG_LOCK_FAILED = 20;
	private static final int DIALOG_LOCK_BUSY = 21;
	private static final int DIALOG_LOCK_TIMEOUT = 22;
	private static final int DIALOG_NO_BLE = 23;
	/**
	 * Shown when the returned configuration has status 6.
	 */
	private static final int DIALOG_LOCK_STATUS_6 = 24;
	private static final int MODE_CODE_TWO = 2;
	/**
	 * Battery warning, shown whenever the returned battery_state is 3, before any status check.
	 */
	private static final int DIALOG_WARNING = 3;
	
	/**
	 * handleLockResult shows 159 for status 8, 160 for status 11 and 158 for any other positive
	 * status.
	 */
	private static final int DIALOG_STATUS_158 = 158;
	private static final int DIALOG_STATUS_159 = 159;
	private static final int DIALOG_STATUS_160 = 160;
	
	private static String tagIdKey="TagId";
	/**
	 * onActivityResult acts only on results carrying this request code.
	 */
	private static final int REQUEST_LOCK_CHAIN = 230;
	
	/**
	 * Assigned only when a LockVisitController unlock starts while visible, so it can still hold
	 * an older dialog or be null.
	 */
	private ProgressDialog progressDialog;
	private Vibrator vibrator;	
	
	public static ServiceConsumer getConsumer(LockVisitsActivity context) {
		return context.consumer;
	}
	
	/**
	 * Makes a fresh auto-start visit with presence method "STT-LOCK", stores it as currentVisit,
	 * then unlocks the first non-legacy lock. For locks [legacy, A, B] it picks A; with no locks
	 * or only legacy ones nothing is unlocked, but currentVisit has still been replaced.
	 */
	public static void startLockVisit(LockVisitsActivity context, ServiceConsumer consumer) {
		Visit visit = new Visit();
		visit.consumer = consumer;
		
		visit.autoStart = true;
		visit.name = context.getText(R.string.visit_label).toString();
		visit.presenceVerificationMethod = "STT-LOCK";
		context.getApp().currentVisit = visit;
		Vector<LockInfo> locks = visit.consumer.locks;
		if(locks != null && locks.size() > 0)
		{
			LockInfo newlock = null;
			for(int i=0; i < locks.size();i++) {
				
				if(Dm80ConnectionListener.isLegacyDevice(locks.get(i)) == false) {
					newlock = locks.get(i);
					break;
				}
				
			}
			
			if(newlock != null) {
				Lock lock = new Lock(newlock);

			// Type 3 locks are handled over Bluetooth LE by LockChainActivity with operation 1;
			// without the BLE feature the no-BLE dialog is shown instead.
			if(lock.getDeviceType() == 3)
			{
				if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					context.showDialog(DIALOG_NO_BLE);
				else
				{
	            	
	            	Intent intent = new Intent(context, LockChainActivity.class);
	            	intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
	            	intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 1);
	            	intent.putExtra("Lock", lock);
	            	
	            	context.startActivityForResult(intent, REQUEST_LOCK_CHAIN);
				}
			}
			else
			{
				// Shown whether or not the activity is visible, and passed to
				// LockVisitsUnlockCallback together with the visit.
				ProgressDialog pd = ProgressDialog.show(context, "", context.getText(R.string.unlocking),true); 
				 
				lock.unlock(context.getApp().getUser().name, context.getApp().createUserSession(), true, context.getApp(), new LockVisitsUnlockCallback(context, pd, visit)); 
				
			}
			}
		}
	}
	
	/**
	 * Same lock selection as startLockVisit, but keeps the given visit unchanged and reports
	 * through LockVisitController, which reaches this activity's state through the static
	 * accessors.
	 */
	public static void unlockWithVisit(LockVisitsActivity context, Visit visit) {
		context.getApp().currentVisit = visit;
		Vector<LockInfo> locks = visit.consumer.locks;
		if(locks != null && locks.size() > 0)
		{
			LockInfo newlock = null;
			for(int i=0; i < locks.size();i++) {
				
				if(Dm80ConnectionListener.isLegacyDevice(locks.get(i)) == false) {
					newlock = locks.get(i);
					break;
				}
				
			}
			
			if(newlock != null) {
				Lock lock = new Lock(newlock);

			if(lock.getDeviceType() == 3)
			{
				if(!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					context.showDialog(DIALOG_NO_BLE);
				else
				{
	            	
	            	Intent intent = new Intent(context, LockChainActivity.class);
	            	intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
	            	intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 1);
	            	intent.putExtra("Lock", lock);
	            	
	            	context.startActivityForResult(intent, REQUEST_LOCK_CHAIN);
				}
			}
			else
			{
				if(context.visible)
					context.progressDialog = ProgressDialog.show(context, "", context.getText(R.string.unlocking),true);
				lock.unlock(context.getApp().getUser().name, context.getApp().createUserSession(), true, context.getApp(), new LockVisitController(context));
			}
			}
		}
	}
	
	// Accessors used by the listener and callback classes
	public static Vibrator getVibrator(LockVisitsActivity context) {
		return context.vibrator;
	}
	
	public static boolean isVisible(LockVisitsActivity context) {
		return context.visible;
	}
	
	public static ProgressDialog getProgressDialog(LockVisitsActivity context) {
		return context.progressDialog;
	}
	
	/**
	 * findFirstLock reads getApp().currentVisit.consumer, so a current visit with a consumer must
	 * be set before this is called.
	 */
	public static LockInfo getFirstLock(LockVisitsActivity context) {
		return context.findFirstLock();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.lock_visits);
	    // May be null; handleLockResult checks it before vibrating.
	    vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	    ListView lv = getListView();
	    lv.setTextFilterEnabled(true);
	    lv.setOnItemClickListener(new LockVisitsItemClickListener(this));
	}
	
	/**
	 * Reads the column named by db.getCOLUMN_NAME() from the cursor's current row;
	 * getColumnIndexOrThrow throws IllegalArgumentException if that column is absent.
	 */
	private static String readColumnString(Cursor c, PersonInfoTable db) {
		return c.getString(c.getColumnIndexOrThrow(db.getCOLUMN_NAME()));
	}

	@Override
	protected void onStart() {
	    super.onStart();
	    
	    // Without extras the consumer keeps its earlier value; on a first start it stays null and
	    // the next step dereferences it, so the launching intent must carry "myObject".
	    if(getIntent() != null) {
	    	Bundle b = getIntent().getExtras();
	    	
	    	if(b != null)
	    		this.consumer = (ServiceConsumer)b.get("myObject");
	    }
	    
	    ActivityHeaderHelper.setTitle(this, consumer.getName());
	    
	    Button button = new Button(this);
	    button.setText(getText(R.string.visit_label));
	 
	    TextView footer;
	    footer = new TextView(this);
		footer.setText(getText(R.string.visit_label));
		footer.setTextSize(25);
		footer.setPadding(15, 15, 15, 15);
		ListView lv = this.getListView();
		// The footer row acts as the start-visit button through LockVisitsStartVisitClickListener.
		if (lv.getFooterViewsCount() == 0)
			lv.addFooterView(footer);
		footer.setOnClickListener(new LockVisitsStartVisitClickListener(this));

		SectionedAdapter myadapter = new SectionedAdapter(this);	
	    Vector<Visit> visits = this.getApp().visitController.findPlannedVisitsFor(consumer);
	    if(visits.size() > 0) {
	    	for(Visit visit : visits) {
	    		// Visits not yet started lose their performedServices before being listed.
	    		if(visit.isStarted() == false)
	    			visit.performedServices = null;
	    		// The first started visit wins: its locks are reloaded by server person id, it is
	    		// made current as an auto-start "STT-LOCK" visit, VisitActivity opens, and this
	    		// activity finishes before any adapter is set.
	    		if(visit.isStarted()) {
	    			MessageLog.log("Found a started visit");
	    			try {
	    				LockInfoStore store = new LockInfoStore(this.getApplicationContext());
		    			Cursor c = store.queryLockInfoByServerPersonId(visit.consumer.serverId);
		    			if (c!= null) {
		    				visit.consumer.locks = LockInfoStore.readLockInfoListSafely(c);
		    				if (c!=null)
		    				    c.close();
		    			}
		    			
		    			visit.autoStart = true;
	    				visit.presenceVerificationMethod = "STT-LOCK";
	    				this.getApp().currentVisit = visit;
	    				startActivity(new Intent(LockVisitsActivity.this, VisitActivity.class));
	    				// Runs only if no exception occurs earlier in the block; the catch
	    				// swallows errors and finish() still runs.
	    				this.getApp().visitResumePending = false;
	    			} catch(Exception ex) {	}
	    				
	    			finish();
	    			return;
	    		}
	    	}
	    }
	    
	    // In admin mode openLockAdminVisit finishes the activity, though the empty adapter is
	    // still set below; otherwise a "prior visits" section appears only when there are visits.
	    if(getApp().settings.isLockAdminMode()) {
			openLockAdminVisit(consumer);
		} else {
			if(visits.size() > 0) {
				myadapter.addSection(getString(R.string.PriorVisits), new LockVisitsPriorVisitAdapter(this, R.layout.visit_item, visits));
			}
		}
	    setListAdapter(myadapter);
	}

	/**
	 * Maps each dialog id to an error alert with one positive button whose listener decides what
	 * happens next. Only DIALOG_WARNING can be cancelled; unknown ids return null. DIALOG_WARNING
	 * and DIALOG_LOCK_STATUS_6 show the same battery text but use different listeners.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case DIALOG_LOCK_FAILED:
			  builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_failed)).setCancelable(false).setPositiveButton(getText(R.string.yes), new LockVisitsLockFailedOkListener(LockVisitsActivity.this));
			  dialog = builder.create();
			  break;
			 case DIALOG_LOCK_BUSY:
			  builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_busy)).setCancelable(false).setPositiveButton(getText(R.string.yes), new ConnectionCancelListener(LockVisitsActivity.this));
			  dialog = builder.create();
			  break;
		case DIALOG_WARNING:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.batteristatus)).setCancelable(true).setPositiveButton(getText(R.string.yes), new LockVisitsBatteryWarningOkListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_STATUS_158:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_failed_not_covered)).setCancelable(false).setPositiveButton(getText(R.string.yes), new MailCancelListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_LOCK_STATUS_6:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.batteristatus)).setCancelable(false).setPositiveButton(getText(R.string.yes), new LockVisitsCancelListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_LOCK_TIMEOUT:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_time_out)).setCancelable(false).setPositiveButton(getText(R.string.yes), new LockCancelListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_STATUS_159:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_failed_no_team)).setCancelable(false).setPositiveButton(getText(R.string.yes), new TeamCancelListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_STATUS_160:
			builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.error)).setMessage(getText(R.string.lock_failed_unregistered_code)).setCancelable(false).setPositiveButton(getText(R.string.yes), new ReasonCancelListener(LockVisitsActivity.this));
			dialog = builder.create();
			break;
		case DIALOG_NO_BLE:
			 builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.no_ble_title)).setMessage(getText(R.string.getbleadaptor)).setCancelable(false).setPositiveButton(getText(R.string.yes), new PinCancelListener(LockVisitsActivity.this));
			 dialog = builder.create();
			 break;
		}
		return dialog;
	}
	
	/**
	 * The visit here has no autoStart or presence method; lock info is fetched asynchronously into
	 * LockVisitsLocksCallback and the activity finishes without waiting, so the callback carries
	 * the work on. Exceptions are only logged.
	 */
	private void openLockAdminVisit(ServiceConsumer consumer) {
		Visit visit = new Visit();
		visit.consumer = consumer;
		visit.name = this.getText(R.string.visit_label).toString();
		this.getApp().currentVisit = visit;
		
		try
		{
			LockInfoStore store = new LockInfoStore(this.getApplicationContext());
			store.fetchLockInfoAsync(visit.consumer, new LockVisitsLocksCallback(this, visit));			
		} catch(Exception e) {
			MessageLog.log("ConsumerActionActivity:openLockAdminVisit:" + e.getMessage() + "\n\r" + e.getStackTrace());
		}
		this.finish();
	}
	
	/**
	 * Opens a manual (non-auto-start) visit; locks are loaded from the store only when the
	 * consumer has none in memory.
	 */
	private void openVisit(ServiceConsumer consumer) {
		Intent intent = new Intent(LockVisitsActivity.this, VisitActivity.class);
		Visit visit = new Visit();
		visit.consumer = consumer;
		visit.autoStart = false;
		visit.name = getText(R.string.visit_label).toString();
		if(visit.consumer.locks == null)
		{
			LockInfoStore store = new LockInfoStore(this.getApplicationContext());
			Cursor c = store.queryLockInfoByServerPersonId(visit.consumer.serverId);
			visit.consumer.locks = LockInfoStore.readLockInfoListSafely(c);
			if (c!=null)
			    c.close();
		}
		this.getApp().currentVisit = visit;
    	startActivity(intent);
		this.finish();
	}

	protected void onResume() {
	    super.onResume();
		
	    MessageLog.log("LockVisitsActivity Visible");
	    // A logged-out user is sent to LoginActivity, and visible stays false.
	    if(!getApp().isLoggedIn()) {
    		Intent intent = new Intent(LockVisitsActivity.this, LoginActivity.class);
    		startActivity(intent);
    		finish();    		
    		return;
    	}
	    
	    visible=true;
	}
	
	protected void onPause() {
	    super.onPause();
		MessageLog.log("LockVisitsActivity NotVisible");
	    visible=false;
	}
	
	/**
	 * Instance form of startLockVisit: same visit setup, lock choice and routing.
	 */
	private void startAutoLockVisit(ServiceConsumer consumer) {
		Visit visit = new Visit();
		visit.consumer = consumer;
		
		visit.autoStart = true;
		visit.name = this.getText(R.string.visit_label).toString();
		visit.presenceVerificationMethod = "STT-LOCK";
		this.getApp().currentVisit = visit;
		Vector<LockInfo> locks = visit.consumer.locks;
		if(locks != null && locks.size() > 0)
		{
			LockInfo newlock = null;
			for(int i=0; i < locks.size();i++) {
				
				if(Dm80ConnectionListener.isLegacyDevice(locks.get(i)) == false) {
					newlock = locks.get(i);
					break;
				}
				
			}
			
			if(newlock != null) {
				Lock lock = new Lock(newlock);

			if(lock.getDeviceType() == 3)
			{
				if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					this.showDialog(DIALOG_NO_BLE);
				else
				{
	            	
	            	Intent intent = new Intent(LockVisitsActivity.this, LockChainActivity.class);
	            	intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
	            	intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 1);
	            	intent.putExtra("Lock", lock);
	            	
	            	LockVisitsActivity.this.startActivityForResult(intent, REQUEST_LOCK_CHAIN);
				}
			}
			else
			{
				ProgressDialog pd = ProgressDialog.show(LockVisitsActivity.this, "", this.getText(R.string.unlocking),true); 
				 
				lock.unlock(this.getApp().getUser().name, this.getApp().createUserSession(), true, this.getApp(), new LockVisitsUnlockCallback(this, pd, visit)); 
				
			}
			}
		}
	}
	
	/**
	 * Instance form of unlockWithVisit.
	 */
	private void unlockVisit(Visit visit) {
		this.getApp().currentVisit = visit;
		Vector<LockInfo> locks = visit.consumer.locks;
		if(locks != null && locks.size() > 0)
		{
			LockInfo newlock = null;
			for(int i=0; i < locks.size();i++) {
				
				if(Dm80ConnectionListener.isLegacyDevice(locks.get(i)) == false) {
					newlock = locks.get(i);
					break;
				}
				
			}
			
			if(newlock != null) {
				Lock lock = new Lock(newlock);

			if(lock.getDeviceType() == 3)
			{
				if(!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
					this.showDialog(DIALOG_NO_BLE);
				else
				{
	            	
	            	Intent intent = new Intent(LockVisitsActivity.this, LockChainActivity.class);
	            	intent.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
	            	intent.putExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 1);
	            	intent.putExtra("Lock", lock);
	            	
	            	LockVisitsActivity.this.startActivityForResult(intent, REQUEST_LOCK_CHAIN);
				}
			}
			else
			{
				if(visible)
					progressDialog = ProgressDialog.show(LockVisitsActivity.this, "", this.getText(R.string.unlocking),true); 
				lock.unlock(this.getApp().getUser().name, this.getApp().createUserSession(), true, this.getApp(), new LockVisitController(LockVisitsActivity.this)); 
			}
			}
		}
	}
	
	/**
	 * Returns the first lock of the current visit's consumer that is not a legacy device, or null
	 * when the list is null, empty or all legacy.
	 */
	private LockInfo findFirstLock() {
		Vector<LockInfo> locks = getApp().currentVisit.consumer.locks;

		if(locks != null && locks.size() > 0)
		{
			for(int i=0; i < locks.size();i++) {
				
				if(Dm80ConnectionListener.isLegacyDevice(locks.get(i)) == false)
					return (LockInfo) getApp().currentVisit.consumer.locks.get(i);
				
			}
		}
		
		return null;		
	}
	
	/**
	 * A long press of the menu key is always reported as consumed; other keys keep the result of
	 * the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (event.isLongPress())
			{
				consumed = true;
			}
		}
		return consumed;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		// Both branches act only for REQUEST_LOCK_CHAIN with non-null data; other result codes are
		// ignored.
		switch (resultCode) {
			case RESULT_OK:
				if(requestCode == REQUEST_LOCK_CHAIN && data != null)
				{
					// The battery object may be null; handleLockResult then skips voltage, battery
					// warning and lock message.
					BleConfigurationValues returnValue = (BleConfigurationValues) data.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
					int operation = data.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					int errorCode = 0;
					Lock lock = (Lock)data.getSerializableExtra("Lock");
					if(lock != null)
					{
						String lockAddress = lock.lockAddress;
						
						// Argument order matters: success passes isPhase2 = 0 (the local
						// errorCode) and errorCode = 1, which takes the success branch.
						handleLockResult(lock, returnValue, operation, errorCode,1);
					}
				}
				break;
			case RESULT_CANCELED:
				if(requestCode == REQUEST_LOCK_CHAIN && data != null)
				{
					BleConfigurationValues returnValue = (BleConfigurationValues) data.getSerializableExtra(LockChainActivity.EXTRA_BATTERY_OBJECT);
					// Falls back to -1 when LockChainActivity sends no "ResultCode", so the
					// error-code checks fall through to the status checks.
					Integer returnCode = (Integer) data.getIntExtra("ResultCode",-1);
					if(returnValue !=null){
						MessageLog.log(returnValue.toString());
					}
					int operation = data.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0);
					Lock lock = (Lock)data.getSerializableExtra("Lock");
					if(lock != null)
					{
						String lockAddress = lock.lockAddress;

						// Cancellation passes isPhase2 = 1, which leads to the error-dialog branch
						// of handleLockResult.
						handleLockResult(lock, returnValue, operation, 1,returnCode);
					}
				}
				break;
		}
    }
	
	/**
	 * Finishes a LockChainActivity round: on success (isPhase2 0) it marks the visit locked or
	 * unlocked, vibrates, reports, and opens VisitActivity after an unlock; on failure it clears
	 * currentVisit and shows one error dialog. Needs getApp().currentVisit to be set.
	 */
	private void handleLockResult(Lock lock, BleConfigurationValues conf, int operation, int isPhase2,int errorCode)
	{

		Visit visit = getApp().currentVisit;
		// Operation 1 (unlock) sends lockForce 0; any other operation sends 1.
		int lockForce = 1;
		
		if(operation == 1)
			lockForce = 0;
		if(isPhase2==0)
		{
			if(operation == 1) {
				// Unlock gives a single 600 ms vibration; locking plays LockInfo.VIBRATE_PATTERN
				// once (repeat index -1).
				visit.setLocked(false);
				if(vibrator!=null)
				    vibrator.vibrate(600);
			}
			else {
				visit.setLocked(true);
				if(vibrator!=null)
				    vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
			}
		}
		
		visit.consumer.mainLock = true;
        boolean showBattery = false;
		if(conf != null) {
			int voltage = conf.batteryVoltage_mv;
			if(visit != null)
				visit.visitLockBatteryLevel = voltage;
		
			if (conf.battery_state == 3)
				showBattery = true;
			
			// The lock message goes out only when configuration values came back.
			lock.sendLockMessage(conf, lockForce, isPhase2, getApp());
						
		}
		
		if(isPhase2==0) {
			
			if(operation == 1) {
				visit.setLocked(false);
				
				visit.autoStart = true;
				visit.presenceVerificationMethod = "STT-LOCK";
				this.getApp().currentVisit = visit;
				this.startActivity(new Intent(this, VisitActivity.class));
				
			}
			
			this.finish();
		} else {
			this.getApp().currentVisit = null;
			try
			{
				// Order decides the dialog: battery warning first, then errorCode 0 or 2, then
				// status. Example: cancelled with ResultCode -1, battery_state 1 and status 8
				// gives DIALOG_STATUS_159; status 5 gives DIALOG_STATUS_158.
				if (showBattery)
					this.showDialog(DIALOG_WARNING);
				else if (errorCode == 0 || errorCode == 2)
					this.showDialog(DIALOG_LOCK_FAILED);
				else if (conf.status == 6)
					this.showDialog(DIALOG_LOCK_STATUS_6);
				else if (conf.status == 8)
					this.showDialog(DIALOG_STATUS_159);
				else if (conf.status == 11)
					this.showDialog(DIALOG_STATUS_160);
				else if (conf.status > 0)
					this.showDialog(DIALOG_STATUS_158);
				else if (conf.status == -1)
					this.showDialog(DIALOG_NO_BLE);
			}
			catch(Exception e) {
			}
		}
    }
	

}
