/*
 * Searches for nearby locks on a low-priority background thread, then lists the results either as
 * one section of visits or as visits grouped by consumer, and drives unlock, lock registration and
 * lock-admin actions from them. Callbacks and listeners built here receive the activity and reach
 * its private state through the static accessors and static copies of registerLock, unlockVisit
 * and findUnlockedLock. The app's currentVisit is the shared state: the unlock and admin methods
 * set it, and findUnlockedLock and the confirm-unlock dialog read it, so it must be set before
 * those run. The visible flag follows onResume and onPause, so unlockVisit only shows its progress
 * dialog while the screen is in front.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.widget.ListView;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.lock.Lock;

import unnamed.MessageLog;
import unnamed.LockInfoStore;
import unnamed.NfcForegroundHelper;
import unnamed.SectionedAdapter;
import unnamed.ActivityHeaderHelper;
import unnamed.LockScanner;
import unnamed.LeLockSearchTask;
import unnamed.ClassicLockSearchTask;
import unnamed.Dm80ConnectionListener;
import unnamed.SessionManager;
import unnamed.SearchResultClickListener;
import unnamed.LockSearchTimeMismatchOkListener;
import unnamed.LockSearchRegisterLockCallback;
import unnamed.LockSearchUnlockCallback;
import unnamed.LockSearchListCallback;
import unnamed.LockSearchVisitCallback;
import unnamed.SearchDialogCancelListener;
import unnamed.LockSearchReassignListener;
import unnamed.LockSearchWrongConsumerOkListener;
import unnamed.LockSearchTamperWarningOkListener;
import unnamed.LockSearchInvalidVisitOkListener;
import unnamed.LockSearchCancelListener;
import unnamed.LockInfoListAdapter;
import unnamed.LockSearchVisitListAdapter;

public class LockSearchActivity extends SttMobileListActivity
{
	/**
	 * Foreground dispatch on this helper is enabled in onResume and disabled in onPause, so it is
	 * active only while the screen is in front.
	 */
	private NfcForegroundHelper bleScanner;

	public Context context;
	private Vibrator vibrator;
	/**
	 * True from a logged-in onResume until onPause; read by the unlockVisit methods and by
	 * callbacks through isVisible.
	 */
	private boolean visible = false;
	/**
	 * Set only by the unlockVisit methods, and only while visible; other flows pass a local dialog
	 * straight to their callback, and callbacks read this one through getProgressDialog.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Ids handled by onCreateDialog; each of ids 2, 3 and 20 to 22 shows an error with a single OK
	 * button.
	 */
	private static final int DIALOG_CONFIRM_UNLOCK = 0;
	private static final int DIALOG_WARNING_2 = 2;
	private static final int DIALOG_WARNING_3 = 3;
	private static final int DIALOG_WARNING_20 = 20;
	private static final int DIALOG_WARNING_21 = 21;
	private static final int DIALOG_WARNING_22 = 22;

	/**
	 * Static, so it is shared by every instance and outlives any one of them; written and read
	 * through setSelectedLock and getSelectedLock.
	 */
	private static LockInfo selectedLock; // temporary holder
	
	@Override
	public void onPause()
	{
		super.onPause();
		MessageLog.log("LockSearchActivity NotVisible");
		bleScanner.disableForegroundDispatch();
		visible = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MessageLog.log("LockSearchActivity Visible");
		// When logged out, redirect to login and close without enabling dispatch, so visible stays
		// false.
		if (!getApp().isLoggedIn())
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		else
		{
			visible = true;
			bleScanner.enableForegroundDispatch();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bleScanner = new NfcForegroundHelper(this, 0);

		context = this;
		ActivityHeaderHelper.setupScreen(R.layout.list_header, this, getApp()); 
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

		ListView lv = getListView();
		lv.setTextFilterEnabled(true);
		lv.setDivider(null);
		lv.setDividerHeight(0);

		// The listener receives the activity so it can call back into the methods and accessors
		// below.
		lv.setOnItemClickListener(new SearchResultClickListener(this));
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Runs on every start, so a fresh search begins each time the screen returns; the dialog
		// goes to LockSearchListCallback, which receives the search result.
		ProgressDialog progressDialog = ProgressDialog.show(LockSearchActivity.this, "", getText(R.string.lastInsearchfor_lock), true);
		LockScanner lockScanner = new LockScanner();
		Context applicationContext = getApplicationContext();
		LockSearchListCallback lockSearchListener = new LockSearchListCallback(this, progressDialog);
		SessionManager sessionManager = getApp();
		// search with BLE where the device supports it
		if (applicationContext.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
		{
			Thread thread = new Thread(new LeLockSearchTask(lockScanner, applicationContext, sessionManager, lockSearchListener));
			thread.setPriority(1);
			thread.start();
		}
		else
		{
			Thread thread = new Thread(new ClassicLockSearchTask(lockScanner, applicationContext, sessionManager, lockSearchListener));
			thread.setPriority(1);
			thread.start();
		}
	}

	/**
	 * The reply to the configuration request goes to LockSearchRegisterLockCallback together with
	 * the dialog shown here.
	 */
	private void configureLock(Lock lock, ServiceConsumer serviceConsumer)
	{
		final ProgressDialog progressDialog = ProgressDialog.show(LockSearchActivity.this, "", getText(R.string.datashakingwit_lock), true);
		lock.requestConfiguration(new LockSearchRegisterLockCallback(this, lock, serviceConsumer, progressDialog));

	}

	/**
	 * Binds the found lock to the consumer: person id, server id, and validFrom and validUntil
	 * both set to now, then requests configuration, adds the lock to the consumer and stores it; a
	 * failed save is only printed, so the lock stays on the consumer in memory.
	 */
	private void addLockToConsumer(LockInfo foundLock, ServiceConsumer serviceConsumer)
	{
		Lock aLock = new Lock(foundLock.address);
		foundLock.personId = serviceConsumer.id;
		foundLock.validFrom = new Date();
		foundLock.validUntil = new Date();
		foundLock.serverID = serviceConsumer.serverId;
		final ProgressDialog progressDialog = ProgressDialog.show(LockSearchActivity.this, "", getText(R.string.datashakingwit_lock), true);

		aLock.requestConfiguration(new LockSearchRegisterLockCallback(this, aLock, serviceConsumer, progressDialog));

		serviceConsumer.addLock(foundLock);
		LockInfoStore lockInfoStore = new LockInfoStore(context);
		try
		{
			lockInfoStore.saveLockInfo(foundLock, serviceConsumer.serverId);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * With no visits the list gets an empty adapter; otherwise all visits go in one section with a
	 * background bar.
	 */
	private void showVisitList(Vector<Visit> visits)
	{
		SectionedAdapter sectionedAdapter = new SectionedAdapter(this);
		if (visits.size() > 0)
		{
			String headline = getString(R.string.registerLockInsearchlockScree);
			LockInfoListAdapter adapter = new LockInfoListAdapter(context, R.layout.unlockitem, visits);
			sectionedAdapter.addSectionWithBackground(headline, adapter, R.drawable.section_bar);
		}
		setListAdapter(sectionedAdapter);

	}

	public final void showGroupedVisits(Vector<Visit> args)
	{

		SectionedAdapter sectionedAdapter = new SectionedAdapter(this);
		if (args.size() > 0)
		{
			Vector<Visit> iterateVisit = new Vector<Visit>();
			Visit firstVisit = args.get(0);
			for (Visit visit : args)
			{
				// firstVisit holds the previous visit here; a visit joins the run when its
				// consumer id matches and the previous visit has a name and planned services, and
				// with matching ids but either of those null it goes into no section.
				if ((firstVisit != null) && (firstVisit.name != null) && (firstVisit.plannedServices != null) && (firstVisit.consumer.id == visit.consumer.id))
				{
					iterateVisit.add(visit);
				}
				else if ((firstVisit != null) && (firstVisit.consumer.id != visit.consumer.id))
				{

					// add section:

					Visit unplannedVisit = new Visit();
					unplannedVisit.description = "@@Unplanned";
					unplannedVisit.consumer = firstVisit.consumer;
					iterateVisit.add(unplannedVisit);
					LockSearchVisitListAdapter visitListAdapter = new LockSearchVisitListAdapter(context, R.layout.visitlistitem, iterateVisit);
					sectionedAdapter.addSection(firstVisit.consumer.firstName + " " + firstVisit.consumer.lastName, visitListAdapter);

					// reset:
					iterateVisit = new Vector<Visit>();
					iterateVisit.add(visit);
				}
				firstVisit = visit;
			}
			// Closes the last run, titled by the consumer of the last visit.
			if (iterateVisit.size() >= 0)
			{
				Visit unplannedVisit = new Visit();
				unplannedVisit.description = "@@Unplanned";
				unplannedVisit.consumer = firstVisit.consumer;
				iterateVisit.add(unplannedVisit);
				LockSearchVisitListAdapter visitListAdapter = new LockSearchVisitListAdapter(context, R.layout.visitlistitem, iterateVisit);
				sectionedAdapter.addSection(firstVisit.consumer.firstName + " " + firstVisit.consumer.lastName, visitListAdapter);
			}

		}

		this.setListAdapter(sectionedAdapter);

	}

	@Override
	public void onBackPressed()
	{
		// Closes the screen before default back handling runs.
		finish();
		super.onBackPressed();
	}

	/**
	 * currentVisit is set before unlocking so the callback and dialogs can read it; firstElement
	 * throws NoSuchElementException when the consumer has no locks.
	 */
	private void unlockVisit(Visit visit)
	{
		getApp().currentVisit = visit;
		if (visible)
			progressDialog = ProgressDialog.show(LockSearchActivity.this, "", getText(R.string.Formmessage1), true);

		Lock aLock = new Lock((LockInfo) visit.consumer.locks.firstElement());

		aLock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), new LockSearchVisitCallback(this));
	}

	/**
	 * Returns the first lock of the current visit's consumer for which isLegacyDevice is false, or
	 * null when the list is null, empty or all legacy. Example: [legacy, X, Y] returns X.
	 */
	private LockInfo findUnlockedLock()
	{

		Vector<LockInfo> locks = getApp().currentVisit.consumer.locks;
		if (locks != null && locks.size() > 0)
			for (int i = 0; i < locks.size(); i++)
			{
				if (!Dm80ConnectionListener.isLegacyDevice(locks.get(i)))
				{
					return (LockInfo) getApp().currentVisit.consumer.locks.get(i);
				}
			}
		return null;

	}

	/**
	 * Builds a new visit instead of using the given one: only the consumer is copied, autoStart is
	 * set and the presence method is "STT-LOCK"; it becomes currentVisit before the first lock of
	 * that consumer is unlocked.
	 */
	protected final void startAutoUnlockVisit(Visit visit)
	{
		Visit activeVisit = new Visit();
		activeVisit.consumer = visit.consumer;
		activeVisit.autoStart = true;
		activeVisit.name = getText(R.string.lock_visit).toString();
		activeVisit.presenceVerificationMethod = "STT-LOCK";

		getApp().currentVisit = activeVisit;
		ProgressDialog progressDialog = ProgressDialog.show(LockSearchActivity.this, "", getText(R.string.Formmessage1), true);

		Lock aLock = new Lock((LockInfo) activeVisit.consumer.locks.firstElement());
		LockSearchUnlockCallback autoUnlockListener = new LockSearchUnlockCallback(this, activeVisit, progressDialog);

		aLock.unlock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), autoUnlockListener);
	}

	/**
	 * Opens the lock administration for the given visit
	 * 
	 * @param visit the visit whose lock is administered
	 */
	public final void startLockAdmin(Visit visit)
	{
		// The visit is renamed and passed on through currentVisit; finish keeps back from
		// returning to this screen.
		visit.name = getText(R.string.Locksettings).toString();

		getApp().currentVisit = visit;
		startActivity(new Intent(LockSearchActivity.this, LockAdminVisitActivity.class));
		finish();
	}

	/**
	 * Returns its argument so a caller can store and use the lock in one expression.
	 */
	public static LockInfo setSelectedLock(LockInfo selectedLock)
	{
		LockSearchActivity.selectedLock = selectedLock;
		return selectedLock;
	}

	/**
	 * Static accessor letting callbacks reach the vibrator fetched in onCreate.
	 */
	public static Vibrator getVibrator(LockSearchActivity lockSearchActivity)
	{
		return lockSearchActivity.vibrator;
	}


	/**
	 * Static copy of addLockToConsumer for callbacks, with the same steps and the same handling of
	 * a failed save, using the given activity's context for storage.
	 */
	public static void registerLock(LockSearchActivity lockSearchActivity, LockInfo lockInfo, ServiceConsumer serviceConsumer)
	{
		Lock aLock = new Lock(lockInfo.address);
		lockInfo.personId = serviceConsumer.id;
		lockInfo.validFrom = new Date();
		lockInfo.validUntil = new Date();
		lockInfo.serverID = serviceConsumer.serverId;
		final ProgressDialog progressDialog = ProgressDialog.show(lockSearchActivity, "", lockSearchActivity.getText(R.string.datashakingwit_lock), true);

		aLock.requestConfiguration(new LockSearchRegisterLockCallback(lockSearchActivity, aLock, serviceConsumer, progressDialog));

		serviceConsumer.addLock(lockInfo);
		LockInfoStore lockInfoStore = new LockInfoStore(lockSearchActivity.context);
		try
		{
			lockInfoStore.saveLockInfo(lockInfo, serviceConsumer.serverId);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Static copy of the instance unlockVisit; the dialog it shows is stored on the given activity
	 * so getProgressDialog can return it.
	 */
	public static void unlockVisit(LockSearchActivity lockSearchActivity, Visit visit)
	{
		lockSearchActivity.getApp().currentVisit = visit;
		if (lockSearchActivity.visible)
			lockSearchActivity.progressDialog = ProgressDialog.show(lockSearchActivity, "", lockSearchActivity.getText(R.string.Formmessage1), true);

		Lock aLock = new Lock((LockInfo) visit.consumer.locks.firstElement());

		aLock.unlock(lockSearchActivity.getApp().getUser().name, lockSearchActivity.getApp().createUserSession(), true, lockSearchActivity.getApp(), new LockSearchVisitCallback(lockSearchActivity));
	}

	public static LockInfo getSelectedLock()
	{
		return selectedLock;
	}
	
	/**
	 * Lets callbacks skip UI work while the screen is hidden.
	 */
	public static boolean isVisible(LockSearchActivity lockSearchActivity)
	{
		return lockSearchActivity.visible;
	}
	
	/**
	 * Null until an unlockVisit ran while the screen was visible.
	 */
	public static ProgressDialog getProgressDialog(LockSearchActivity lockSearchActivity)
	{
		return lockSearchActivity.progressDialog;
	}
	
	/**
	 * Static copy of the instance findUnlockedLock, reading currentVisit through the given
	 * activity.
	 */
	public static LockInfo findUnlockedLock(LockSearchActivity lockSearchActivity)
	{
		Vector<LockInfo> locks = lockSearchActivity.getApp().currentVisit.consumer.locks;
		if (locks != null && locks.size() > 0)
			for (int i = 0; i < locks.size(); i++)
			{
				if (!Dm80ConnectionListener.isLegacyDevice(locks.get(i)))
				{
					return (LockInfo) lockSearchActivity.getApp().currentVisit.consumer.locks.get(i);
				}
			}
		return null;
	}

	/**
	 * Every dialog is non-cancelable, so only its button closes it, and an unknown id returns
	 * null; the confirm-unlock message reads currentVisit's consumer, so currentVisit must be set
	 * before that dialog is first shown, and Android reuses a dialog created here for later
	 * showings of the same id.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
			case DIALOG_CONFIRM_UNLOCK:
				builder.setMessage(getText(R.string.askUnlockLock) + " " + getApp().currentVisit.consumer.firstName + " " + getApp().currentVisit.consumer.lastName + "? " + getText(R.string.chooseOk))
						.setCancelable(false).setPositiveButton(getText(R.string.yes), new LockSearchReassignListener(this)).setNegativeButton(getText(R.string.no), new SearchDialogCancelListener(this));
				dialog = builder.create();
				break;
			case DIALOG_WARNING_2:
				builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.errorTitle)).setMessage(getText(R.string.unfixedFault)).setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new LockSearchCancelListener(this));
				dialog = builder.create();
				break;
			case DIALOG_WARNING_20:
				builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.errorTitle)).setMessage(getText(R.string.illegalConsumer)).setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new LockSearchWrongConsumerOkListener(this));
				dialog = builder.create();
				break;
			case DIALOG_WARNING_21:
				builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.errorTitle)).setMessage(getText(R.string.tamperwarning)).setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new LockSearchTamperWarningOkListener(this));
				dialog = builder.create();
				break;
			case DIALOG_WARNING_22:
				builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.errorTitle)).setMessage(getText(R.string.illegalVisit)).setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new LockSearchInvalidVisitOkListener(this));
				dialog = builder.create();
				break;
			case DIALOG_WARNING_3:
				builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.errorTitle)).setMessage(getText(R.string.incompareThemsec)).setCancelable(false)
						.setPositiveButton(getText(R.string.ok), new LockSearchTimeMismatchOkListener(this));
				dialog = builder.create();
				break;
			default:
				dialog = null;
		}
		return dialog;
	}
}
