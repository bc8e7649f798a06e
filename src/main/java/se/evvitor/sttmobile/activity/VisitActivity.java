/*
 * Runs one care visit on screen: onCreate takes the application's current visit, fills the header,
 * address, contact and relative fields, and builds tabs for visit info, planned services,
 * selectable service groups and notes. Starting and ending go through startVisit and endVisit,
 * which set the visit's status to 1 or 3, its times and its counted seconds, and report each step
 * through the app's visit controller. Lock, unlock and firmware menu items either open
 * LockChainActivity or FirmwareUpgradeActivity for device type 3 or drive the Lock object
 * directly; onActivityResult and handleLockResult then apply lock state, battery warnings and a
 * pending end. onResume re-reads the visit from getApp().currentVisit, and helper listeners,
 * runnables and callbacks reach private state through the static accessors at the end.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.londatiga.android.QuickAction;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.RelativeInfo;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.storage.schema.ServiceInfoTable;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.visit.VisitController;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

import unnamed.ActivityHeaderHelper;
import unnamed.AppIcon;
import unnamed.AudioRecordClickListener;
import unnamed.BluetoothEnableClickListener;
import unnamed.SessionManager;
import unnamed.ConfirmClickListener;
import unnamed.PersonInfoStore;
import unnamed.CurrentTabClickListener;
import unnamed.DisableAutoStartClickListener;
import unnamed.DismissClickListener;
import unnamed.ExceptionActivityClickListener;
import unnamed.FirmwareUpgrader;
import unnamed.LockInfoStore;
import unnamed.Flip3DAnimation;
import unnamed.LoadNotesTask;
import unnamed.LockAndRefreshClickListener;
import unnamed.LockCallback;
import unnamed.LockChooserDialog;
import unnamed.LockScanner;
import unnamed.LockSelectClickListener;
import unnamed.LockSelectRetryClickListener;
import unnamed.Dm80ConnectionListener;
import unnamed.LockInfoClickListener;
import unnamed.LockUtils;
import unnamed.Logger;
import unnamed.NamedList;
import unnamed.NfcForegroundHelper;
import unnamed.NfcTagConsumer;
import unnamed.NoOpClickListener;
import unnamed.NoOpClickListenerAlt;
import unnamed.NoteAdapter;
import unnamed.NoteInfoStorage;
import unnamed.NoteSaveListener;
import unnamed.NoteTabChangeListener;
import unnamed.OpenMapListener;
import unnamed.PostAnimationListener;
import unnamed.PresenceCheckRunnable;
import unnamed.PresenceMethodListener;
import unnamed.WrongMainLockUnlockOkListener;
import unnamed.RefreshClickListener;
import unnamed.RelayPlaybackController;
import unnamed.RfidPresenceRunnable;
import unnamed.RotateClickListener;
import unnamed.SearchCallbackUnlock;
import unnamed.SearchCallbackVersion;
import unnamed.SendNoteClickListener;
import unnamed.ServiceArrayAdapter;
import unnamed.ServiceCheckClickListener;
import unnamed.ServiceCheckedListener;
import unnamed.ServiceClickListener;
import unnamed.ServiceExpandableAdapter;
import unnamed.ServiceInfoDao;
import unnamed.SharedStateHolder;
import unnamed.ShowActionMenuListener;
import unnamed.SmsInfoSendListener;
import unnamed.StartLockClickListener;
import unnamed.TabStyle;
import unnamed.TabSwitchClickListener;
import unnamed.UnlockCallback;
import unnamed.VisitNoopListener;
import unnamed.VisitNoLockOrUpgradeFailedOkListener;
import unnamed.VisitButtonListener;
import unnamed.VisitCancelListener;
import unnamed.VisitNoNetworkOkListener;
import unnamed.VisitUnlockPromptOkListener;
import unnamed.VisitRegisterTagPromptOkListener;
import unnamed.VisitLockStatusBatteryCriticalOkListener;
import unnamed.VisitLockNoAnswerOkListener;
import unnamed.VisitLockWrongAnswerOkListener;
import unnamed.VisitBluetoothMissingOkListener;
import unnamed.VisitGreenLightBatteryOkListener;
import unnamed.VisitGreenLightLockedOkListener;
import unnamed.VisitGreenLightTriesOkListener;
import unnamed.VisitStartBeforeUnlockOkListener;
import unnamed.VisitLockBatteryLowOkListener;
import unnamed.VisitBatteryNotSupportedOkListener;
import unnamed.VisitListRequest;
import unnamed.VisitLockCallback;
import unnamed.VisitProgressRunnable;
import unnamed.VisitRefreshRunnable;
import unnamed.VisitSearchCallback;
import unnamed.VisitStartRunnable;
import unnamed.VisitUnlockCancelListener;
import unnamed.VisitUnlockBatteryCriticalOkListener;
import unnamed.TagRegistrationClickListener;

public class VisitActivity extends SttMobileTabActivity implements ServiceCheckedListener
{
		/**
		 * Ids passed to showDialog; onCreateDialog builds one AlertDialog per id in its switch,
		 * and an id without a case there yields a null dialog.
		 */
		private static final int				DIALOG_ID_0							= 0;
		private static final int				DIALOG_ID_1							= 1;
		private static final int				DIALOG_ID_2							= 2;

		private static final int				DIALOG_ID_4							= 4;
		private static final int				DIALOG_ID_6							= 6;
		private static final int				DIALOG_ID_7							= 7;
		private static final int				DIALOG_ID_8							= 8;
		private static final int				DIALOG_ID_9							= 9;
		private static final int				DIALOG_ID_10						= 10;
		private static final int				DIALOG_ID_11						= 11;
		private static final int				DIALOG_ID_12						= 12;
		private static final int				DIALOG_ID_13						= 13;
		private static final int				DIALOG_ID_14						= 14;
		private static final int				DIALOG_ID_15						= 15;
		private static final int				DIALOG_ID_16						= 16;
		private static final int				DIALOG_ID_17						= 17;
		private static final int				DIALOG_ID_18						= 18;
		private static final int				DIALOG_ID_19						= 19;
		private static final int				DIALOG_ID_20						= 20;
		private static final int				DIALOG_ID_21						= 21;
		private static final int				DIALOG_ID_22						= 22;
		private static final int				DIALOG_ID_23						= 23;
		private static final int				DIALOG_ID_24						= 24;
		private static final int				DIALOG_ID_25						= 25;
		private static final int				DIALOG_ID_26						= 26;
		private static final int				DIALOG_ID_27						= 27;
		private static final int				DIALOG_ID_28						= 28;
		private static final int				DIALOG_ID_157						= 157;
		private static final int				DIALOG_ID_158						= 158;
		private static final int				DIALOG_ID_159						= 159;
		private static final int				DIALOG_ID_160						= 160;

		/**
		 * Request code for VisitExceptionActivity; a RESULT_OK with this code closes the visit
		 * with the returned exception guid and note, then finishes the activity.
		 */
		private static final int				REQUEST_VISIT_EXCEPTION				= 1;

		private static final int				REQUEST_CODE_2						= 2;

		private static final int				REQUEST_CODE_3						= 3;

		/**
		 * When the settings' visitStartClickMode equals this value, bindVisitStartButton also
		 * registers the start/end listener for long clicks; any other mode gets only the normal
		 * click.
		 */
		private static int						clickModeLong						= 3;

		private static int						clickModeShort						= 1;

		/**
		 * Boolean extras read in onResume: StartVisit calls startVisit(true), and EndVisit calls
		 * endVisit(false, false, false) only when StartVisit is absent, because the start test
		 * comes first.
		 */
		private static String					EXTRA_START_VISIT					= "StartVisit";
		private static String					EXTRA_END_VISIT						= "EndVisit";

		private static String					EXTRA_EXCEPTION_GUID				= "VisitExceptionGuid";
		private static String					EXTRA_EXCEPTION_TEXT				= "VisitExceptionText";
		/**
		 * Compared case-insensitively with the TES item ids from getMissedExceptions in onResume;
		 * endVisit stores it on a planned visit only when some planned service is missing and the
		 * item was found.
		 */
		private static final String				EXCEPTION_GUID						= "8050EC19-FCF2-4BD7-840A-C005C890753D";

		private static String					HISTORY_ACTIVITY_KEY				= "histroyactivity";

		/**
		 * Request code whose OK result appends "service name: note" to the visit's note
		 * description; a cancel re-selects the stored service instead.
		 */
		private static int						REQUEST_NOTE						= 4;
		private static int						BUFFER_LARGE						= 6400;
		private static int						BUFFER_MEDIUM						= 6000;

		/**
		 * Service type strings; loadServiceGroups queries one service list per type, and they also
		 * serve as group names and as category titles in buildServiceCategory.
		 */
		private static final String				TYPE_HSL							= "HSL";
		private static final String				TYPE_LSS							= "LSS";
		private static final String				TYPE_ADMINISTRATION					= "Administration";
		private static final String				TYPE_SOL							= "SoL";

		/**
		 * Values of consumer.showAllServices; SHOW_CUSTOM_SERVICES builds a single group from the
		 * controller's service list, every other value goes through loadServiceGroups.
		 */
		private static final int				SHOW_ALL_SERVICES					= 1;
		private static final int				SHOW_NO_SERVICES					= 0;
		private static final int				SHOW_CUSTOM_SERVICES				= -2;

		/**
		 * Request code for LockChainActivity; both RESULT_OK and RESULT_CANCELED results carrying
		 * a Lock extra end up in handleLockResult.
		 */
		private static int						REQUEST_LOCK_OPERATION				= 5;

		/**
		 * Request code for FirmwareUpgradeActivity; OK updates the stored installed version and
		 * sends a success report, cancel sends a failure report.
		 */
		private static int						REQUEST_FIRMWARE_UPGRADE			= 6;

		private static ArrayList				cachedServices;

		private static int						unusedCount;

		private static int						modeOne								= 1;

		private static int						modeTwo								= 2;

		/**
		 * Static, so it is shared by every instance in the process; setupServiceList replaces it
		 * with the visit's performed-services list rather than copying it.
		 */
		static public ArrayList					services;

		static
		{
				new ArrayList();
				services = new ArrayList();
		}

		/**
		 * Filled with NamedList groups by loadServiceGroups or buildServiceGroups and handed to
		 * ServiceExpandableAdapter; the order of groups decides which one onCreate expands.
		 */
		private ExpandableListView				serviceList;
		private List							serviceGroups;
		private PowerManager					powerManager;
		/**
		 * Set by helpers through setWakeLock; onPause releases it when still held and clears the
		 * field so a later release is not attempted twice.
		 */
		private PowerManager.WakeLock			wakeLock;
		private LockInfoStore					lockDatabase;

		private NoteAdapter						notesAdapter;

		private RelayPlaybackController			noteListController;

		private int								reservedInt1;
		private int								reservedInt2;
		private int								reservedInt3;
		private int								reservedInt4;
		private int								reservedInt5;
		private int								reservedInt6;
		private int								reservedInt7;

		/**
		 * The visit on screen; taken from getApp().currentVisit in onCreate and re-read in
		 * onResume, so a replacement of currentVisit elsewhere is picked up on the next resume.
		 */
		private Visit							visit;

		/**
		 * Base time for elapsed seconds added to visit.timeSpentOnVisit in endVisit, onDestroy and
		 * the exception result; showVisitTabs sets it, and while it is null no time is added.
		 */
		private Date							visitStartTime;

		private NfcForegroundHelper				nfcHelper;

		private Geocoder						geocoder;

		private RelativeLayout					rootLayout;

		private ViewGroup						contentLayout;

		private LinearLayout					bottomLayout;

		private CheckedTextView					checkedTextView;

		public Vibrator							vibrator;

		public TabHost							tabHost;

		public ImageView						statusImage;

		public QuickAction						quickAction;

		private int								actionCounter						= 0;

		/**
		 * Used both to terminate appended note entries and to find where an entry ends in
		 * removeNoteEntry, so the two must stay the same string.
		 */
		private String							lineSeparator						= "\r\n";

		// When set, the visit is ended once the lock has been locked
		private boolean							lockResultPending					= false;

		/**
		 * Created by onNewIntent for each incoming intent and consumed once in onResume, which
		 * sets it back to null after reading the tag.
		 */
		private NfcTagConsumer					rfidScanner							= null;

		/**
		 * When true, endVisit skips the dialog that asks for a service to be chosen.
		 */
		private boolean							warningShown						= false;

		// Set when the TES list contains the exception item
		private boolean							exceptionTagged						= false;

		/**
		 * Null on a device without Bluetooth; the lock, unlock, tag search and upgrade menu items
		 * check for null and then do nothing.
		 */
		private BluetoothAdapter				bluetoothAdapter					= BluetoothAdapter.getDefaultAdapter();

		/**
		 * Read from the "tagsearchActivity" extra in onResume; the extra is reset on the intent so
		 * the tag-search handling runs only once per return.
		 */
		private boolean							tagSearchReturned					= false;

		/**
		 * Emptied before every notes load in onResume and startPresenceTimer; a null value is
		 * replaced by a new Vector first.
		 */
		public Vector							listItems							= new Vector();

		/**
		 * Set in onCreateOptionsMenu to the first non-legacy lock needing an upgrade, or else the
		 * last non-legacy lock seen; exposed through getSelectedLockInfo and getLockKeyInfo.
		 */
		private LockInfo						selectedLock						= null;
		/**
		 * Set by helpers through setSelectedService; the REQUEST_NOTE result uses its name as the
		 * prefix of the new note line and re-selects it on cancel.
		 */
		private Service							selectedService						= null;
		private Lock							currentLock							= null;
		private String							noteText							= "";

		private boolean							reservedFlag						= false;

		/**
		 * Kept apart from the local battery value in handleLockResult; only getBatteryLevel and
		 * setBatteryLevel touch it.
		 */
		private int								batteryLevel						= 0;

		/**
		 * Set to 10, 11 or 13 just before the lock chooser is shown for menu items 1, 2 and 8, so
		 * the same VisitLockCallback can tell which action was asked for.
		 */
		public int								pendingAction						= 0;

		/**
		 * Request code for LockAdminVisitActivity; its OK result reloads the consumer's locks from
		 * the lock database by server id.
		 */
		private int								adminRequestCode					= 323;

		/**
		 * Fills a plain ListView with a new list holding each given service, so changes made
		 * through the adapter do not touch the visit's own list; it also points the static
		 * services list at the performed services before wiring ServiceClickListener.
		 */
		private void setupServiceList(int listId, ArrayList serviceList, ArrayList performedServices, ArrayList notes)
		{
				ListView list = (ListView) findViewById(listId);
				ArrayList visitItems = new ArrayList();
				for (int i = 0; i < serviceList.size(); i++)
				{
						Service pa = (Service) serviceList.get(i);
						visitItems.add(pa);
				}
				ServiceArrayAdapter customAdapter = new ServiceArrayAdapter(this, R.layout.service_item, visitItems);
				list.setAdapter(customAdapter);
				VisitActivity.services = performedServices;
				list.setOnItemClickListener(new ServiceClickListener(this));
		}

		/**
		 * Removes the given entry and the rest of its line from the notes text.
		 */
		private String removeNoteEntry(String notes, String entry)
		{
				String result;
				if (!TextUtils.isEmpty(notes))
				{
						String separator = lineSeparator;
						// Searches for the separator only after the entry text. Example: notes "A:
						// x\r\nB: y\r\n", entry "A:" gives start 0, search from 2 finds "\r" at 4,
						// end 6, so the result is "B: y\r\n".
						int start = notes.indexOf(entry);
						int sepIndex = notes.indexOf(separator, entry.length() + start);
						// With no separator after the entry, the cut runs to the end of the text,
						// so an entry on the last line removes everything after it.
						int end = sepIndex != -1 ? sepIndex + separator.length() : notes.length();
						String before;
						String after;
						// An entry that is not found leaves before as the whole text and after
						// empty, so the input is returned unchanged.
						if (start != -1)
						{
								before = start != 0 ? notes.substring(0, start) : "";
								after = notes.substring(end, notes.length());
						}
						else
						{
								before = notes;
								after = "";
						}
						result = before + after;
				}
				else
				{
						result = "";
				}
				return result;
		}

		/**
		 * Null or empty text is replaced by the shared empty-value string, so fields show that
		 * marker instead of a blank.
		 */
		private void setViewText(int viewId, CharSequence text)
		{

				TextView v = (TextView) findViewById(viewId);
				if (text != null && text.length() > 0)
				{
						v.setText(text);
				}
				else
				{
						v.setText(R.string.activity_consumer_action_empty_value);
				}
		}
		
		/**
		 * Applies the same text rule as setViewText.
		 */
		private void setViewTextWithPadding(int viewId, CharSequence text, int extraTopMargin)
		{

				TextView v = (TextView) findViewById(viewId);
				if (text != null && text.length() > 0)
				{
						v.setText(text);
				}
				else
				{
						v.setText(R.string.activity_consumer_action_empty_value);
				}

		}

		/**
		 * Shows an indeterminate progress dialog, then scans the given LockInfo vector with a new
		 * LockScanner and hands the dialog to VisitSearchCallback; the unlock and version variants
		 * below differ only in message and callback type.
		 */
		public final void startLockSearch(Context context, Vector lockinfo)
		{
				ProgressDialog progress = ProgressDialog.show(this, "", getText(R.string.visit_view_lock_dialog_message), true);
				LockScanner scanner = new LockScanner();
				scanner.findLocksInVector(context, new VisitSearchCallback(this, progress), lockinfo);
		}

		private void startLockSearchUnlock(Context context, Vector lockinfo)
		{
				ProgressDialog progress = ProgressDialog.show(this, "", getText(R.string.visit_view_unlock_dialog_message), true);
				LockScanner scanner = new LockScanner();
				scanner.findLocksInVector(context, new SearchCallbackUnlock(this, progress), lockinfo);
		}

		private void startLockSearchVersion(Context context, Vector lockinfo)
		{
				ProgressDialog progress = ProgressDialog.show(this, "", getText(R.string.visit_view_version_dialog_message), true);
				LockScanner scanner = new LockScanner();
				scanner.findLocksInVector(context, new SearchCallbackVersion(this, progress), lockinfo);
		}

		/**
		 * With showError false it only shows the confirmation dialog DIALOG_ID_0; true starts the
		 * visit at once. An already started visit just switches tabs, and a null visit does
		 * nothing.
		 */
		public final void startVisit(boolean showError)
		{
				if (this.visit == null)
				{
						return;
				}
				Logger.log("Start visit Start");
				if (this.visit.isStarted())
				{
						showVisitTabs();

				}
				else
				{
						if (!showError)
						{
								showDialog(DIALOG_ID_0);
						}
						else
						{
								// Clears autoStart and sets startTime, started and status 1 before
								// showVisitTabs runs, so that method sees the visit in its started
								// state when choosing its time base.
								this.visit.autoStart = false;
								this.visit.startTime = AppIcon.now();

								this.visit.started = true;
								this.visit.status = 1;

								TextView tv = (TextView) findViewById(R.id.visit_view_header);
								CharSequence ss = tv.getText();
								// Appends a new line "performed time: hh:mm" to the header text
								// already shown, keeping the planned time and name on the first
								// line.
								StringBuffer timeString = new StringBuffer();
								timeString.append(ss.toString());
								timeString.append("\n" + getString(R.string.consumer_performedtime) + ": "
												+ AppIcon.formatShortTime(this.visit.startTime));
								setViewText(R.id.visit_view_header, timeString.toString());
								showVisitTabs();

								// An unplanned visit is added to the controller's planned
								// activities so it is listed there while running; endVisit and the
								// exception result remove it again.
								if (!this.visit.isPlanned())
								{
										VisitController controller = getApp().visitController;
										Vector plannedVisits = controller.getPlannedActivities();
										plannedVisits.add(this.visit);
								}

								// The visit is submitted before status 1 is reported, so the
								// controller holds it when the status report arrives.
								getApp().visitController.submitActivity(this.visit);
								getApp().visitController.reportVisitStatus(this.visit, 1);

								// VisitStartRunnable runs on a new thread, off the UI thread.
								final Runnable updateLocker = new VisitStartRunnable(this);
								new Thread(updateLocker).start();

								// The upgrade notice appears only for lock-based presence and when
								// the consumer's first non-legacy lock reports a recommended
								// upgrade.
								if (this.visit != null && this.visit.presenceVerificationMethod.equals("STT-LOCK")
												&& isUpgradeRecommendedFor(this.visit))
								{
										showDialog(DIALOG_ID_6);
								}
								vibrator.vibrate(100);

								Logger.log("Start visit Stop");
						}
				}
		}

		/**
		 * Tries the blocking cases in order: null or finished visit does nothing; no performed
		 * service while services exist asks for one; less than 30 s since start asks for
		 * confirmation unless forced; a non-legacy lock asks to lock first unless isAdmin;
		 * otherwise the visit is closed and the activity finishes.
		 */
		public final void endVisit(boolean forceEnd, boolean isException, boolean isAdmin)
		{
				Logger.log("endVisit start");

				boolean registeredTags = false;
				// True when the controller's service list is non-empty; without any services the
				// "choose a service" check below is skipped.
				if (getApp().visitController.getServiceList() != null && getApp().visitController.getServiceList().size() > 0)
				{
						registeredTags = true;
				}

				if (this.visit == null || this.visit.isFinished())
				{
				}

				else if ((!this.visit.isPlanned() && (this.visit.performedServices != null && this.visit.performedServices.isEmpty()) && registeredTags)
								|| (this.visit.isPlanned() && this.visit.plannedServices != null && !this.visit.plannedServices.isEmpty()
												&& (this.visit.performedServices.isEmpty()) && registeredTags))
				{
						// Dont allow ending the visit until a service has been
						// chosen
						if (!warningShown)
						{
								showDialog(DIALOG_ID_2);
						}
				}

				else if (!forceEnd && (AppIcon.now().getTime() - this.visit.startTime.getTime()) < 30000)
				{
						showDialog(DIALOG_ID_1);
				}

				else
				{
						// With lock support on and a non-legacy lock present, a normal end is
						// diverted to DIALOG_ID_9 (lock and end); admin ends from handleLockResult
						// pass isAdmin true and go through.
						if (getApp().settings.lockSupportEnabled)
						{
								Vector lockInfos = this.visit.consumer.locks;
								if (lockInfos != null && lockInfos.size() > 0)
								{
										LockInfo defaultLock = null;
										for (int i = 0; i < lockInfos.size(); i++)
										{
												if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockInfos.get(i)))
												{
														continue;
												}
												defaultLock = (LockInfo) lockInfos.get(i);
												break;
										}
										if (defaultLock != null)
										{

												if (!isAdmin)
												{

														showDialog(DIALOG_ID_9);
														return;
												}
										}
								}
						}

						/* Allow ending visit. */
						if (this.visit != null && this.visitStartTime != null)
						{
								// endTime is set first; if planned services exist and none were
								// performed it is put back to null and the method returns before
								// any status is reported.
								this.visit.endTime = AppIcon.now();

								if (this.visit.performedServices != null && this.visit.performedServices.size() > 0)
								{
										Logger.log("report STATUS_SERVICED visit");
										getApp().visitController.reportVisitStatus(this.visit, 2);
								}
								else if (this.visit.performedServices != null && this.visit.performedServices.isEmpty()
												&& this.visit.plannedServices != null && this.visit.plannedServices.size() > 0)
								{
										this.visit.endTime = null;
										showDialog(DIALOG_ID_2);
										return;
								}

								// Whole seconds since visitStartTime. Example: visitStartTime
								// 10:00:00 and now 10:12:30 adds 750 to timeSpentOnVisit.
								final long visitDuration = ((AppIcon.now().getTime() - this.visitStartTime.getTime()) / 1000);
								this.visit.timeSpentOnVisit += visitDuration;

								// Add EXCEPTION_GUID if some planned services
								// have not been performed and the exception item is available.
								if (this.visit.isPlanned())
								{
										boolean allPlannedPerformed = true;
										if (this.visit.plannedServices != null)
										{
												if (this.visit.performedServices == null)
												{
														allPlannedPerformed = false;
												}
												else
												{
														for (int ps = 0; ps < this.visit.plannedServices.size(); ps++)
														{
																Service pPlannedService = (Service) this.visit.plannedServices.get(ps);
																if (this.visit.performedServices.indexOf(pPlannedService) == -1)
																{
																		allPlannedPerformed = false;
																		break;
																}
														}
												}
										}

										if (!allPlannedPerformed)
										{
												if (exceptionTagged)
												{
														this.visit.exceptionGuid = EXCEPTION_GUID;
												}
										}

								}

								Logger.log("report end visit");

								// Status 3 is reported before the local status is set and the
								// finished visit is saved.
								getApp().visitController.reportVisitStatus(this.visit, 3);

								this.visit.status = 3;
								getApp().visitController.saveFinishedVisit(this.visit);

						}

						// Cleared whether or not the report block ran, so a new VisitActivity
						// created afterwards finds no visit and finishes.
						getApp().currentVisit = null;

						// Removal errors are swallowed so the vibration and finish still happen.
						try
						{
								getApp().visitController.removeFromPlannedActivities(this.visit);
						}
						catch (Exception f)
						{
								;
						}

						Logger.log("endVisit stop");

						// Vibration pattern in milliseconds: no delay, 50 on, 100 off, 50 on; -1
						// plays it once.
						long pattern[] = new long[]
											{ 0, 50, 100, 50 };
						vibrator.vibrate(pattern, -1);
						this.finish();

				}
		}

		/**
		 * Selects the visit tab when the visit view exists, otherwise the services tab, relabels
		 * the bottom button as end, and sets visitStartTime as the existing comment below
		 * explains.
		 */
		private void showVisitTabs()
		{

				TabHost tabHost = this.getTabHost();
				if (findViewById(R.id.visit_view_main_view) != null)
				{
						tabHost.setCurrentTabByTag(this.getText(R.string.visit_view_tab_visit).toString());
				}
				else
				{
						tabHost.setCurrentTabByTag(this.getText(R.string.visit_view_tab_services).toString());
				}
				Button endBtn = (Button) findViewById(R.id.visit_view_end);
				endBtn.setText(R.string.visit_view_end);
				endBtn.invalidate();
				// A visit not yet started measures time from now, and currentVisit gets the same
				// start. A started one measures from its stored start time plus the time already
				// counted, so earlier sessions are not added again.
				if (!this.visit.isStarted())
				{
						this.visitStartTime = AppIcon.now();

						getApp().currentVisit.startTime = this.visitStartTime;
				}
				else if (this.visit.startTime != null)
				{
						// Example: startTime 09:00 with 600 seconds counted gives 09:10; ending at
						// 09:30 then adds 1200 seconds, for 1800 in all, the span since 09:00.
						this.visitStartTime = new Date(this.visit.startTime.getTime() + this.visit.timeSpentOnVisit * 1000L);
				}

		}

		/**
		 * Null planned services count as all performed and null performed services as not; an
		 * empty planned list also yields true, and each planned service is matched with indexOf.
		 */
		private boolean allPlannedPerformed()
		{
				boolean allPlannedPerformed = false;
				if (this.visit.plannedServices == null)
				{
						allPlannedPerformed = true;
				}
				else if (this.visit.performedServices == null)
				{
						allPlannedPerformed = false;
				}
				else
				{
						allPlannedPerformed = true;
						for (int ps = 0; ps < this.visit.plannedServices.size(); ps++)
						{
								Service pPlannedService = (Service) this.visit.plannedServices.get(ps);
								if (this.visit.performedServices.indexOf(pPlannedService) == -1)
								{
										allPlannedPerformed = false;
										break;
								}
						}
				}

				return allPlannedPerformed;

		}

		/**
		 * Called when the activity starts.
		 */
		@Override
		public void onCreate(Bundle b)
		{
				// Order matters below: the NFC helper must exist before onPause or onResume touch
				// it, and setupScreen must inflate the layout before any findViewById.
				super.onCreate(b);
				
				nfcHelper = new NfcForegroundHelper(this, NfcForegroundHelper.MODE_VISIT);

				ActivityHeaderHelper.setupScreen(R.layout.visit_view, this, getApp());
				this.visit = getApp().currentVisit;

				lockDatabase = new LockInfoStore(getApplicationContext());
				this.powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
				contentLayout = (ViewGroup) findViewById(R.id.visit_notes_view_layout);
				bottomLayout = (LinearLayout) findViewById(R.id.visit_view_end_layout);
				rootLayout = (RelativeLayout) findViewById(R.id.visit_view_background);
				statusImage = (ImageView) findViewById(R.id.visit_view_status_layout);
				this.statusImage.setImageResource(R.drawable.list_item_status_active);

				// Copies the status image's layout params, adds 12 px top and right margins and
				// aligns it to the parent's right edge.
				RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(this.statusImage.getLayoutParams());
				lp2.setMargins(0, 12, 12, 0);
				lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				this.statusImage.setLayoutParams(lp2);

				ImageButton refreshBtn = (ImageButton) findViewById(R.id.activity_header_main_logout);
				// The header button shows when the user has primary or secondary access or the
				// consumer has at least one lock; refreshConsumerButton applies the same rule
				// later.
				if (getApp().hasPrimaryAccess() || (visit != null && visit.consumer != null && visit.consumer.locks != null && visit.consumer.locks.size() > 0) || getApp().hasSecondaryAccess())
				{
						refreshBtn.setVisibility(View.VISIBLE);
				}
				else
				{
						refreshBtn.setVisibility(View.GONE);
				}
				refreshBtn.setOnClickListener(new LockInfoClickListener(this, (byte) 0));
				
				// Notes mode 3 turns the notes list off; the notes tab is then not added and its
				// layout is hidden further down.
				if (getApp().settings.useNotesMode != 3)
				{
						ListView noteListView = (ListView) findViewById(R.id.note_list);
						noteListView.setEmptyView(findViewById(R.id.note_list_empty_progress));
						this.notesAdapter = new NoteAdapter(this);
						noteListView.setAdapter(notesAdapter);
						noteListController = new RelayPlaybackController(this, contentLayout);

						noteListController.loadLatest();
				}

				statusImage.setOnClickListener(new ShowActionMenuListener(this));

				new Geocoder(this);
				this.vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				Vector lockInfoList = null;

				// Marks the consumer as having a main lock when its lock list is non-empty; an
				// exception here, for example from a null current visit, is swallowed so the null
				// check below can finish the activity.
				try
				{
						if (getApp().currentVisit.consumer.locks != null)
						{
								lockInfoList = getApp().currentVisit.consumer.locks;
						}
						if (lockInfoList != null && lockInfoList.size() > 0)
						{
								getApp().currentVisit.consumer.mainLock = true;
						}
				}
				catch (Exception e)
				{
						;
				}

				// Without a visit the activity finishes at once.
				if (this.visit != null)
				{

						String consumerName = "";
						if (this.visit != null)
						{
								if (this.visit.consumer != null)
								{
										if (this.visit.consumer.getName() != null)
										{
												consumerName = this.visit.consumer.getName();
												if (this.visit.consumer.isInactive)
												{
														consumerName = consumerName + " (" + getString(R.string.consumerlist_indicinactive) + ")";
												}
										}
								}
						}
						ActivityHeaderHelper.setTitle(this, consumerName);

						// On first open the performed list is filled with a copy of each planned
						// service, so a planned visit starts with all its planned services marked
						// as performed.
						if (this.visit.performedServices == null)
						{
								this.visit.performedServices = new ArrayList();
								if (this.visit.plannedServices != null)
								{
										for (int i = 0; i < this.visit.plannedServices.size(); i++)
										{
												Service sPlanned = (Service) this.visit.plannedServices.get(i);
												Service s = new Service(sPlanned);
												this.visit.performedServices.add(s);
										}
								}
						}

						StringBuilder sb = new StringBuilder();

						if (this.visit.isPlanned())
						{
								// olddate keeps the first known start time; later starts do not
								// overwrite it, so the header shows the original planned time.
								if (this.visit.olddate == null && this.visit.startTime != null)
								{
										this.visit.olddate = this.visit.startTime;
								}
								if (this.visit.status == 3)
								{
										if (this.visit.startTime != null && this.visit.endTime != null && this.visit.startTime.before(this.visit.endTime))
										{
												sb.append(this.visit.getTimeSpan());
												sb.append(' ');

										}

								}
								else if (this.visit.olddate != null && !SessionManager.loginRetryPending)
								{
										if (getApp().settings.expectedEndTime)
										{
												sb.append(this.visit.calculateTime(this.visit.olddate));
										}
										else
										{
												sb.append(AppIcon.formatShortTime(this.visit.olddate));
										}
										sb.append(' ');

								}
								sb.append(this.visit.name);

								// add info that start visit has been done but
								// not mark as finish.
								if (this.visit.status == 1 && this.visit.startTime != null)
								{
										sb.append("\n");
										sb.append(getString(R.string.consumer_performedtime));
										sb.append(": ");
										sb.append(AppIcon.formatShortTime(this.visit.startTime));
								}
						}
						else
						{
								if (this.visit.startTime != null && this.visit.endTime != null)
								{
										sb.append(this.visit.getTimeSpan());
										sb.append(' ');

								}
								sb.append(this.getText(R.string.visit_view_unplanned));

								// add info that start visit has been done but
								// not mark as finish.
								if (this.visit.status == 1 && this.visit.startTime != null)
								{
										sb.append("\n");
										sb.append(getString(R.string.consumer_performedtime));
										sb.append(": ");
										sb.append(AppIcon.formatShortTime(this.visit.startTime));
								}
						}
						setViewText(R.id.visit_view_header, sb.toString());
						tabHost = this.getTabHost();
						tabHost.addTab(tabHost.newTabSpec(getText(R.string.visit_view_tab1).toString()).setIndicator(getText(R.string.visit_view_tab1))
										.setContent(R.id.tab_visit_info));
						// Address and city are joined with ", " and shown in a selected TextView;
						// the map icon is shown and made clickable only when the showAddressInMap
						// setting is on.
						String myAddress = this.visit.consumer.address + ", " + this.visit.consumer.city;
						ImageView mapimage = (ImageView) findViewById(R.id.map_image);
						setViewText(R.id.visit_view_address, myAddress);
						((TextView) findViewById(R.id.visit_view_address)).setSelected(true);

						if (getApp().settings.showAddressInMap)
						{
								if (myAddress != null && myAddress.length() > 0)
								{
										mapimage.setVisibility(View.VISIBLE);

										mapimage.setOnClickListener(new OpenMapListener(this));
								}
						}
						else
						{
								mapimage.setVisibility(View.INVISIBLE);
						}

						setViewText(R.id.visit_view_notes_phone, this.visit.consumer.phoneNo);
						setViewText(R.id.detail_view_dooropendescription, this.visit.consumer.doorCode);
						setViewText(R.id.visit_view_notes_keyinfo, this.visit.consumer.keyInfo);
						setViewText(R.id.visit_view_notes_routedescription, this.visit.consumer.routeDescription);
						setViewText(R.id.visit_view_notes_importantnotes, this.visit.consumer.importantNotes);
						setViewText(R.id.detail_view_specialnotes, this.visit.nextPlannedVisitDescription);
						// The SSN view is only set when an SSN exists; otherwise it keeps its
						// layout text.
						if (!TextUtils.isEmpty(this.visit.consumer.ssn))
						{
								setViewText(R.id.visit_view_ssn, this.visit.consumer.ssn);
						}

						// Co-worker rows are shown for planned visits and hidden for unplanned
						// ones.
						if (this.visit.isPlanned())
						{

								findViewById(R.id.coworkerlayout).setVisibility(View.VISIBLE);
								findViewById(R.id.visit_view_header2).setVisibility(View.VISIBLE);
								findViewById(R.id.visit_view_header3).setVisibility(View.VISIBLE);
								findViewById(R.id.visit_view_header4).setVisibility(View.VISIBLE);

								setViewText(R.id.visit_view_header3, this.visit.CoWorkerVisitDescription);
								setViewText(R.id.visit_view_header4, this.visit.CoWorkerVisitPhone);

						}

						else
						{
								findViewById(R.id.visit_view_header2).setVisibility(View.GONE);
								findViewById(R.id.visit_view_header3).setVisibility(View.GONE);
								findViewById(R.id.visit_view_header4).setVisibility(View.GONE);
								findViewById(R.id.coworkerlayout).setVisibility(View.GONE);
						}

						Vector relatives = this.visit.consumer.relatives;
						String relatives2 = null;

						if (relatives != null && relatives.size() > 0)
						{
								StringBuilder sb1 = new StringBuilder();

								// Writes each relative's name on its own line and adds the phone
								// line only when both name and phone exist. Example: {name A,
								// phone 1} and {no name, phone 2} give "A\n1\n".
								for (Object o: relatives)
								{
										RelativeInfo ri = (RelativeInfo) o;
										if (!TextUtils.isEmpty(ri.mName))
										{
												sb1.append(ri.mName).append("\n");
										}

										if (!TextUtils.isEmpty(ri.mName) && !TextUtils.isEmpty(ri.mPhoneNumber))
										{
												sb1.append(ri.mPhoneNumber).append("\n");
										}
								}

								relatives2 = sb1.toString();

						}

						if (relatives2 != null && !TextUtils.isEmpty(relatives2))
						{
								setViewText(R.id.visit_view_relatives, relatives2);
						}
						else
						{
								setViewText(R.id.visit_view_relatives, this.getText(R.string.activity_consumer_action_empty_value));
						}

						// Service tabs are added only while the visit has no end time.
						if (this.visit.endTime == null)
						{
								if (this.visit.description != null)
								{
										// The visit tab exists only when the visit has a
										// description; the list header is added before
										// setupServiceList sets the adapter, as ListView requires
										// on older platforms.
										tabHost.addTab(tabHost.newTabSpec(getText(R.string.visit_view_tab_visit).toString())
														.setIndicator(getText(R.string.visit_view_tab_visit)).setContent(R.id.visit_view_main_view));

										ListView servicesList = (ListView) findViewById(R.id.visit_view_main_list);
										LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
										servicesList.addHeaderView(mInflater.inflate(R.layout.service_list_header, null));
										setViewText(R.id.visit_view_main_description, this.visit.description);
										setViewText(R.id.special_notesview, this.visit.specialNotesVisit);
										if (this.visit.plannedServices != null)
										{
												setupServiceList(R.id.visit_view_main_list, this.visit.plannedServices, this.visit.performedServices, null);
										}
								}

								// SHOW_CUSTOM_SERVICES uses one group built from the controller's
								// services minus the planned ones; other modes read groups from
								// the service database.
								if (this.visit.consumer.showAllServices != SHOW_CUSTOM_SERVICES)
								{
										this.loadServiceGroups();
								}
								else
								{
										buildServiceGroups(getApp().visitController.getServiceList(), this.visit.plannedServices); 
								}
								ArrayList servicesPerformed = this.visit.performedServices;
								this.serviceList = (ExpandableListView) findViewById(R.id.activity_service_list_services);
								ServiceExpandableAdapter adapter = new ServiceExpandableAdapter(this, this.serviceList, this.serviceGroups, this,
												servicesPerformed);
								this.serviceList.setAdapter(adapter);

								// Custom mode expands its single group when present; otherwise the
								// first group is expanded only when it is the granted-services
								// group.
								if (this.visit.consumer.showAllServices == SHOW_CUSTOM_SERVICES)
								{
										if (this.serviceGroups.size() > 0)
										{
												this.serviceList.expandGroup(0);
										}

								}
								else
								{

										if (this.serviceGroups != null && this.serviceGroups.size() > 0)
										{
												if (((NamedList) this.serviceGroups.get(0)).name.equals(this.getString(R.string.activity_service_list_granted)))
												{
														this.serviceList.expandGroup(0);
												}
										}
								}

								// The status image is visible when any performed service has
								// serviceType set; selectService and onServiceChecked apply the
								// same test after each change.
								boolean hasServices = false;
								if (this.visit.performedServices != null)
								{
										for (Object o: this.visit.performedServices)
										{
												Service service = (Service) o;
												if (service.serviceType)   
												{
														hasServices = true;
														break;

												}

										}

								}

								if (hasServices)
								{
										this.statusImage.setVisibility(View.VISIBLE);
								}
								else
								{
										this.statusImage.setVisibility(View.INVISIBLE);
								}

								TabHost.TabSpec visitspec = tabHost.newTabSpec(getText(R.string.visit_view_tab_services).toString())
												.setContent(R.id.activity_service_list_services);
								// The services tab label says planned services when the visit has
								// any, and plain services otherwise.
								if (this.visit.plannedServices != null && this.visit.plannedServices.size() > 0)
								{
										visitspec.setIndicator(getText(R.string.visit_view_tab_plannedservices));
								}
								else
								{
										visitspec.setIndicator(getText(R.string.visit_view_tab_services));
								}
								tabHost.addTab(visitspec);
								if (!this.visit.isPlanned())
								{
										// Set to invisible in order to
										// show tab and
										// allow blank
										findViewById(R.id.visit_view_main_view).setVisibility(View.INVISIBLE);
								}

								findViewById(R.id.visit_view_services_placeholder).setVisibility(View.INVISIBLE);
						}

						if (getApp().settings.useNotesMode != 3)
						{
								tabHost.addTab(tabHost.newTabSpec(getString(R.string.text_notes)).setIndicator(getString(R.string.text_notes)).setContent(R.id.visit_notes_view_layout));

						}
						else
						{

								findViewById(R.id.visit_notes_view_layout).setVisibility(View.INVISIBLE);
						}
						tabHost.setOnTabChangedListener(new NoteTabChangeListener(this));

						Button sendNote = (Button) findViewById(R.id.visit_view_send);
						Button cancelNote = (Button) findViewById(R.id.visit_view_cancel);

						ImageButton highPriorityButton = (ImageButton) findViewById(R.id.visit_view_high_prio);
						ImageButton lowPriorityButton = (ImageButton) findViewById(R.id.visit_view_low_prio);
						ImageButton startNoteButton = (ImageButton) findViewById(R.id.startRecordingButton);

						startNoteButton.setOnClickListener(new AudioRecordClickListener(this));

						// Low priority, high priority and cancel share RotateClickListener with a
						// direction of 1 or -1 and a 0 to 90 degree span; send uses
						// SendNoteClickListener.
						lowPriorityButton.setOnClickListener(new RotateClickListener(this, 1, 0, 90));
						cancelNote.setOnClickListener(new RotateClickListener(this, -1, 0, 90));
						sendNote.setOnClickListener(new SendNoteClickListener(this, (byte) 0));
						highPriorityButton.setOnClickListener(new RotateClickListener(this, 1, 0, 90));

						// The main layout starts hidden and the first tab, the info tab, is shown.
						findViewById(R.id.mainLayoutView).setVisibility(View.INVISIBLE);
						tabHost.setCurrentTab(0);
						// Unfinished and started visits go straight to the visit tabs; unstarted
						// ones show a start label in action mode or hide the button; finished
						// visits with status 3 hide it.
						if (this.visit.endTime == null)
						{
								if (this.visit.started)
								{
										showVisitTabs();
								}
								else
								{
										if (getApp().settings.isActionMode())
												setViewText(R.id.visit_view_end, this.getText(R.string.visit_view_start));
										else
										{
												findViewById(R.id.visit_view_end).setVisibility(View.GONE);
										}
								}
						}
						else
						{
								if (this.visit.status == 3)
								{
										findViewById(R.id.visit_view_end).setVisibility(View.GONE);
								}
						}

						// Bound after the label and visibility are set, with the click mode from
						// settings.
						this.bindVisitStartButton();
						
						TabStyle.scaleTabHeights(this.getTabWidget());

						contentLayout.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

				}
				else
				{
						// No current visit means nothing to show, so the activity closes.
						finish();
				}
		}
		
		/**
		 * Sets up the notes list and loads the latest notes, the same steps onCreate runs when
		 * notes mode is not 3.
		 */
		private void setupNoteList()
		{
				ListView noteListView = (ListView) findViewById(R.id.note_list);
				noteListView.setEmptyView(findViewById(R.id.note_list_empty_progress));
				notesAdapter = new NoteAdapter(this);
				noteListView.setAdapter(notesAdapter);
				noteListController = new RelayPlaybackController(this, contentLayout);

				noteListController.loadLatest();
		}

		private void bindVisitStartButton()
		{
				int clickMode = getApp().settings.visitStartClickMode;
				VisitButtonListener listener = new VisitButtonListener(this, clickMode);

				Button visitStart = (Button) findViewById(R.id.visit_view_end);
				visitStart.setOnClickListener(listener);
				if (clickMode == clickModeLong)
				{
						visitStart.setOnLongClickListener(listener);
				}
		}

		/**
		 * Replaces the adapter's contents with the given notes in order.
		 */
		private void setNoteItems(Vector newNotes)
		{
				NoteAdapter adapter = notesAdapter;
				adapter.clear();
				for (int idx = 0; idx < newNotes.size(); idx++)
				{
						adapter.add(newNotes.get(idx));
				}
		}

		/**
		 * Releases a held wake lock, logging any failure, and turns off NFC foreground dispatch,
		 * which Android requires to be disabled while the activity is not in the foreground.
		 */
		@Override
		public void onPause()
		{
				super.onPause();
				Logger.log("VisitActivity Notvisible");
				if (wakeLock != null)
				{
						Logger.log("VisitActivity: MSG_RELEASE_WAKE_LOCK");
						try
						{
								if (this.wakeLock.isHeld())
										this.wakeLock.release();
								this.wakeLock = null;
						}
						catch (Exception e)
						{
								Logger.log("exception: " + e);
						}

				}

				nfcHelper.disableForegroundDispatch();

		}

		/**
		 * When the user leaves with Home, an unplanned visit whose status is not 0 is saved so it
		 * can be restored later.
		 */
		@Override
		protected void onUserLeaveHint()
		{
				super.onUserLeaveHint();
				if (visit != null && visit.status != 0 && !visit.isPlanned())
				{
						getApp().visitController.saveVisit(visit);
				}
		}

		/**
		 * NFC dispatch is enabled again on each resume, before the login check.
		 */
		@Override
		public void onResume()
		{
			super.onResume();
			
			nfcHelper.enableForegroundDispatch();

			Logger.log("VisitActivity visible");

			findViewById(R.id.visit_view_main_layout_top).invalidate();

				// Without a login the user is sent to LoginActivity and this activity finishes;
				// nothing below runs.
				if (!getApp().isLoggedIn())
				{
						Intent initIntent = new Intent(this, LoginActivity.class);
						startActivity(initIntent);

						this.finish();
				}
				else
				{

						if (getApp() != null)
						{
								// Marks the exception item as available when any missed-exception
								// item id matches EXCEPTION_GUID ignoring case.
								Vector tesItemsLoaded = getApp().visitController.getMissedExceptions();
								if (tesItemsLoaded != null && tesItemsLoaded.size() > 0)
								{
										for (int i = 0; i < tesItemsLoaded.size(); i++)
										{
												TesListItem tesListItem = (TesListItem) tesItemsLoaded.elementAt(i);
												if (tesListItem.itemId.toLowerCase().equals(EXCEPTION_GUID.toLowerCase()))
												{
														exceptionTagged = true;
														break;
												}
										}
								}
						}
						// tagsearch
						tagSearchReturned = getIntent().getBooleanExtra("tagsearchActivity", false);

						// On return from tag search, a visit that started automatically is
						// force-ended with tag-based presence, and the method returns.
						if (tagSearchReturned)
						{
								setIntent(this.getIntent().putExtra("tagsearchActivity", false));
								this.visit = getApp().currentVisit;
								if (this.visit != null)
								{
										if (this.visit.autoStart && this.visit.isStarted())
										{

												this.visit.presenceVerificationMethod = "STT-BT-TAG";

												endVisit(true, false, false);
												return;
										}
								}
						}

						// rfid
						if (rfidScanner != null)
						{
								// read tag
								ServiceConsumer rfidVictim = rfidScanner.getServiceConsumer();

								// When the scanner has no consumer, the tag id from the intent is
								// matched case-insensitively against the RFID of each planned
								// visit's consumer; lookup errors are swallowed.
								if (rfidVictim == null)
								{
										Intent intent = getIntent();

										if (intent != null)
										{
												String rfidAddress = NfcTagConsumer.getTagId(intent);

												if (rfidAddress != null)
												{
														Logger.log("visitactivity rfidAdress is: " + rfidAddress);

														try
														{
																Vector pa = getApp().visitController.getPlannedActivities();
																this.visit = getApp().currentVisit;
																if (this.visit != null && pa != null && pa.size() > 0)
																{
																		for (PersonnelActivity o: (Vector<PersonnelActivity>) pa)
																		{
																				if (o instanceof Visit)
																				{
																						Visit v = (Visit) o;
																						if (v.consumer != null && v.consumer.rfid != null
																										&& v.consumer.rfid.toLowerCase().equals(rfidAddress.toLowerCase()))
																						{
																								rfidVictim = v.consumer;
																								break;
																						}
																				}
																		}
																}

														}
														catch (Exception e)
														{
																;
														}
												}
										}
								}

								rfidScanner = null;

								// check if the rfidvictim is same as current
								// visit
								if (!SessionManager.isConnectionEnabled())
								{
										this.visit = getApp().currentVisit;
										if (this.visit != null)
										{
												this.visit.presenceVerificationMethod = "RFID";
										}
										if (rfidVictim != null)
										{

												// This comparison of tag values is case-sensitive,
												// unlike the lookup above; a started visit gets a
												// presence runnable and the method returns, an
												// unstarted one is started without confirmation.
												if (this.visit != null && rfidVictim.rfid != null && rfidVictim.rfid.equals(this.visit.consumer.rfid)
														&& !this.visit.isFinished())
												{
														if (this.visit.isStarted())
														{
																final Runnable updateLocker = new RfidPresenceRunnable(this);
																runOnUiThread(updateLocker);
																return;
														}
														else
														{
																this.startVisit(true);
														}
												}
										}
								}
						}

						// Re-read after all branches above, since they may have changed or ended
						// the current visit.
						this.visit = getApp().currentVisit;

						if (this.visit == null)
						{
								finish();
						}
						else
						{
								// This catch covers the whole resume tail. An exception in it
								// skips note loading; the catch logs it, resets
								// visitResumePending and enables NFC dispatch again.
								try
								{
										if (this.visit.consumer != null)
										{
												int battLevel = -1;
												try
												{
														// A stored lock battery level of 0 or more is
														// re-applied so the battery alert and main lock
														// value match the last lock reading.
														if (this.visit.visitLockBatteryLevel >= 0)
														{
																battLevel = this.visit.visitLockBatteryLevel;
																updateBatteryLevel(battLevel, false, false);
														}
												}
												catch (Exception d)
												{
												}
										}
										if (this.visit != null)
										{
												if (this.getIntent().getBooleanExtra(EXTRA_START_VISIT, false))
												{
														this.startVisit(true);
												}
												else if (this.getIntent().getBooleanExtra(EXTRA_END_VISIT, false))
												{
														this.endVisit(false, false, false);
												}
												// An auto-started visit that is already running only
												// posts a presence runnable and returns, so notes
												// loading and the visitResumePending reset below are
												// skipped for it.
												if (this.visit.autoStart)
												{
														if (this.visit.isStarted())
														{
																if (this.visit.presenceVerificationMethod.equals("STT-LOCK"))
																{

																		final Runnable updateLocker = new PresenceCheckRunnable(this);
																		runOnUiThread(updateLocker);
																}
																else
																{
																		final Runnable updateLocker = new VisitRefreshRunnable(this);
																		runOnUiThread(updateLocker);
																}
																return;
														}
														else
														{
																this.startVisit(true);
														}
												}

												// Load notes
												if (this.visit != null && this.visit.consumer != null)
												{
														// Notes are loaded on a new thread by LoadNotesTask
														// after the item list has been emptied.
														final NoteInfoStorage noteStorage = new NoteInfoStorage(this);
														if (listItems == null)
														{
																listItems = new Vector();
														}
														if (listItems != null)
														{
																listItems.removeAllElements();
																if (listItems.size() == 0)
																{
																		new Thread(new LoadNotesTask(this, noteStorage)).start();
																}

														}
												}
												// Cleared at the end of a normal resume and in the
												// catch below, so both paths leave it false.
												getApp().visitResumePending = false;
												nfcHelper.enableForegroundDispatch();

										}

								}
								catch (Exception e)
								{
										Logger.log("exception: " + e);
										getApp().visitResumePending = false;
										nfcHelper.enableForegroundDispatch();
								}
						}
				}

		}

		/**
		 * Checks every lock in the list; true when any has device type 3, false for an empty list.
		 */
		private static boolean hasBleLock(Vector lockInfos)
		{
				boolean hasBleUnLock = false;
				for (Lock lockInfo: (Vector<Lock>) lockInfos)
				{
						if (lockInfo.getDeviceType() == 3)
						{
								hasBleUnLock = true; 
						}
				}
				return hasBleUnLock;
		}

		/**
		 * An unfinished visit with a time base gets its elapsed seconds added, is saved, and a
		 * reminder starts; tabs are then cleared and the field released.
		 */
		@Override
		public void onDestroy()
		{
				super.onDestroy();

				if (this.visit != null && !this.visit.isFinished() && this.visitStartTime != null)
				{
						long visitSeconds = ((AppIcon.now().getTime() - this.visitStartTime.getTime()) / 1000);
						this.visit.timeSpentOnVisit += visitSeconds;
						getApp().visitController.saveVisit(this.visit);
						getApp().visitController.startReminder();

				}

				if (this.tabHost != null)
				{
						this.tabHost.clearAllTabs();
						this.tabHost = null;
				}

		}

		@Override
		protected void onStart()
		{
			super.onStart();
		}

		/**
		 * Android calls this once per id and reuses the dialog on later showDialog calls, so a
		 * message built here does not change afterwards.
		 */
		@Override
		protected Dialog onCreateDialog(int id)
		{
				Dialog dialog; 
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				switch (id)
				{
					case DIALOG_ID_0:
						builder.setMessage(getText(R.string.visit_view_visittime_message)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_yes), new ConfirmClickListener(this))
										.setNegativeButton(getText(R.string.text_no), new DismissClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_1:
						builder.setMessage(getText(R.string.visit_view_endtime_message)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_yes), new RefreshClickListener(this))
										.setNegativeButton(getText(R.string.text_no), new DisableAutoStartClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_2:
						builder.setMessage(getText(R.string.visit_view_endtime_message2)).setCancelable(true)
										.setPositiveButton(getText(R.string.text_ok), new TabSwitchClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_4:
						builder.setMessage(getText(R.string.visit_view_endtime_message3)).setCancelable(true)
										.setPositiveButton(getText(R.string.text_ok), new NoOpClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_6:
						builder.setMessage(getString(R.string.visit_view_upgrade_message)).setCancelable(true)
										.setPositiveButton(getText(R.string.text_ok), new NoOpClickListenerAlt(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_7:
						builder.setMessage(getText(R.string.visit_view_nobluetooth)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new BluetoothEnableClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_8:
						builder.setMessage(getText(R.string.visit_view_serviceandlockmessage))
										.setCancelable(false)
										.setPositiveButton(getText(R.string.text_yes), new ServiceCheckClickListener(this))
										.setNegativeButton(getText(R.string.text_no), new LockSelectClickListener(this));
						dialog = builder.create();
						break;
					// Cancelable with Back but not by a touch outside the dialog.
					case DIALOG_ID_9:
						builder.setMessage(getText(R.string.findlock_text))
						.setCancelable(true)
						.setPositiveButton(getText(R.string.label_lock_and_end), new StartLockClickListener(this))
						.setNegativeButton(getText(R.string.text_buttonfix), new LockAndRefreshClickListener(this));
						dialog = builder.create();
						dialog.setCanceledOnTouchOutside(false);
						break;
					case DIALOG_ID_10:
						builder.setMessage(getText(R.string.visit_view_nolock)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitNoLockOrUpgradeFailedOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_11:
						builder.setMessage(getText(R.string.cannotleavevisitbecauselockfound)).setCancelable(false)
										.setPositiveButton(getText(R.string.str_lock), new LockSelectRetryClickListener(this))
										.setNegativeButton(getText(R.string.visit_view_exception), new ExceptionActivityClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_12:
						builder.setMessage(getText(R.string.visit_view_servicesimportant)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new CurrentTabClickListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_13:
						builder.setMessage(getText(R.string.cancel_visit_lockmessage)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitCancelListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_14:
						builder.setMessage(getText(R.string.visit_view_lock_message)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitNoNetworkOkListener(this))
										.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.visit_view_warningtitle));
						dialog = builder.create();
						break;
					case DIALOG_ID_15:
						builder.setMessage(getText(R.string.visit_view_unlock_message)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitUnlockPromptOkListener(this))
										.setIcon(android.R.drawable.ic_dialog_alert).setTitle(getText(R.string.visit_view_warningtitle));
						dialog = builder.create();
						break;
					case DIALOG_ID_16:
						builder.setMessage(getText(R.string.registerTag_text)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitRegisterTagPromptOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_17:
						LayoutInflater factory = LayoutInflater.from(this);

						final View textEntryView = factory.inflate(R.layout.phone_alert_dialog_edittext, null);
						// Built with its own builder and fixed title; the inflated text entry view
						// is handed to SmsInfoSendListener so it can read the entered text.
						dialog = new AlertDialog.Builder(this).setTitle("Ange tele:").setView(textEntryView)
										.setPositiveButton(R.string.text_ok, new SmsInfoSendListener(this, textEntryView)).create();
						break;
					case DIALOG_ID_18:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_unlocklowbattery)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitUnlockCancelListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_19:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_batterycritical_locked)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitUnlockBatteryCriticalOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_20:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.cancel_visit_lockresponse)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitLockNoAnswerOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_21:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_lock_response_wrong)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitLockWrongAnswerOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_22:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_needstart_unlock)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitStartBeforeUnlockOkListener(this));
						dialog = builder.create();
						break;
					// DIALOG_ID_23 and DIALOG_ID_24 share a message but differ in listener; menu
					// items 1 and 2 show them when the consumer's main lock value is 0.
					case DIALOG_ID_23:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_wrongmain)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new PresenceMethodListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_24:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_wrongmain)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new WrongMainLockUnlockOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_25:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_unlocklowbattery)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitLockBatteryLowOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_26:
						builder.setTitle(getText(R.string.visit_view_tab_notes)).setMessage(getText(R.string.visit_view_lock_battery_not_supported))
										.setCancelable(false).setPositiveButton(getText(R.string.text_ok), new VisitBatteryNotSupportedOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_27:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_batterycritical_locked)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitLockStatusBatteryCriticalOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_28:
						builder.setTitle(getText(R.string.visit_view_warningtitle)).setMessage(getText(R.string.visit_view_rfid_overwrite_message)).setCancelable(false)
										.setNegativeButton(getText(R.string.visit_view_dialog_negative), new VisitNoopListener(this))
										.setPositiveButton(getText(R.string.visit_view_dialog_positive), new TagRegistrationClickListener(this))
										.setIcon(android.R.drawable.ic_dialog_alert);
						dialog = builder.create();
						break;
					case DIALOG_ID_157:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.no_ble_title))
										.setMessage(getText(R.string.lock_view_bt_missing)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitBluetoothMissingOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_158:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_greenlight_battery)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitGreenLightBatteryOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_159:

						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_greenlight_locked)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitGreenLightLockedOkListener(this));
						dialog = builder.create();
						break;
					case DIALOG_ID_160:
						builder.setIcon(android.R.drawable.stat_sys_warning).setTitle(getText(R.string.visit_view_warningtitle))
										.setMessage(getText(R.string.visit_view_greenlight_tries)).setCancelable(false)
										.setPositiveButton(getText(R.string.text_ok), new VisitGreenLightTriesOkListener(this));
						dialog = builder.create();
						break;
					default:
						dialog = null;
				}
				return dialog;
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data)
		{
			// Switches on the result code first, then on the request code inside each result.
			switch (resultCode)
			{
				case RESULT_OK:

					// The exception result clears the current visit, removes it from planned
					// activities, and stores the returned guid and any note before closing it.
					if (requestCode == REQUEST_VISIT_EXCEPTION)
					{					
							getApp().currentVisit = null;
							try
							{
									getApp().visitController.removeFromPlannedActivities(this.visit);
							}
							catch (Exception d)
							{
									Logger.log("*****ERROR REMOVING VISIT: " + d);
							}
							this.visit.exceptionGuid = data.getStringExtra(EXTRA_EXCEPTION_GUID);
							final String noteText = data.getStringExtra("noteInfo");
							if (!TextUtils.isEmpty(noteText))
							{
									this.visit.noteDescription = noteText;
							}
	
							// A started visit loses its performed services, gets its elapsed
							// seconds and end time, and reports status 2 then 3; an unstarted one
							// with an exception gets equal start and end times and reports 3.
							if (this.visit.started)
							{
									if (this.visit.performedServices != null)
									{
											this.visit.performedServices.clear();
										}
	
										if (this.visitStartTime != null)
										{
												final long visitDuration = ((AppIcon.now().getTime() - this.visitStartTime.getTime()) / 1000);
												this.visit.timeSpentOnVisit += visitDuration;
												
										}

										this.visit.endTime = AppIcon.now(); 
										getApp().visitController.reportVisitStatus(this.visit, 2);
										getApp().visitController.reportVisitStatus(this.visit, 3);
								}
								else
								{
										if (this.visit.hasException())
										{

												this.visit.endTime = AppIcon.now();
												this.visit.startTime = this.visit.endTime;
												getApp().visitController.reportVisitStatus(this.visit, 3);

										}
										if (this.visit.performedServices != null)
										{
												this.visit.performedServices.clear();
										}
								}

								// Every exception result ends with status 3, a saved finished
								// visit and a finished activity.
								this.visit.status = 3;
								getApp().visitController.saveFinishedVisit(this.visit);
								this.finish();
								break;

						}
						else if (requestCode == REQUEST_NOTE)
						{
							// Note was added with click on note button
							if (this.selectedService != null)
							{
								this.noteText = data.getStringExtra("noteInfo");
								if (!TextUtils.isEmpty(this.noteText))
								{
									// With no earlier notes the result is "service name:
									// text\r\n"; earlier notes are kept first, followed by a
									// separator.
									StringBuilder saveNote = new StringBuilder();
									if (!TextUtils.isEmpty(this.visit.noteDescription))
									{
										saveNote.append(this.visit.noteDescription);
										saveNote.append(this.lineSeparator);
									}
												saveNote.append(this.selectedService.name).append(": ").append(this.noteText)
															.append(this.lineSeparator);

									this.visit.noteDescription = saveNote.toString();
									getApp().currentVisit = this.visit;

								}

							}

							break;
						}

						else if (requestCode == REQUEST_LOCK_OPERATION)
						{
							Logger.log("LOCK OPERATION OK");
							if (data != null)
							{
								// Reads the BLE configuration, operation and lock; a success is
								// passed on with return code 0 and reason 1.
								BleConfigurationValues configValues = (BleConfigurationValues) data.getSerializableExtra(LockChainActivity.EXTRA_BLE_CONFIGURATION);
								final int lockOperation = data.getIntExtra(LockChainActivity.EXTRA_BLE_OPERATION, 0);
								final Lock returnedLock = (Lock) data.getSerializableExtra("Lock");

								if (returnedLock != null)
								{

										String key = returnedLock.lockAddress; 
										handleLockResult(returnedLock, configValues, lockOperation, 0, 1);
								}
							}

							break;
						}

						else if (requestCode == REQUEST_FIRMWARE_UPGRADE)
						{
							Logger.log("********UPGRADE OK ***********");
								AlertDialog alertDialog = new AlertDialog.Builder(this).create();
								alertDialog.setTitle(getText(R.string.visit_view_tab_upgrade));
								alertDialog.setMessage(getText(R.string.visit_view_upgrade_successed));
							alertDialog.setButton(getText(R.string.text_ok), new VisitNoopListener(this));
								alertDialog.show();

								// Records the upgraded lock's installed versions, sets the first
								// active lock's installed version to its recommended one, stores
								// the lock's version by address, and sends a success report.
								final Lock upgradedLock = (Lock) data.getSerializableExtra("Lock");
								upgradedLock.setInstalledVersions2();
								 
								LockInfo defaultLock = findFirstActiveLock();
								
								defaultLock.installedVersion = defaultLock.recommendedVersion;
								new LockInfoStore(getApplicationContext())
												.updateInstalledVersion(upgradedLock.lockAddress, upgradedLock.getInstalledVersion());
								
								final FirmwareVersion nf = (FirmwareVersion) data.getSerializableExtra("Firmewareversion");
								LockUtils.sendFirmwareUpgradeReport(nf, upgradedLock, true, getApp());
								break;
						}
						else if (requestCode == adminRequestCode)
						{						
								// Reloads the consumer's locks by server id after the admin
								// activity; a null cursor leaves the consumer with no lock list.
								// The current visit is then set back to this visit.
								Cursor cursor = lockDatabase.queryLockInfoByServerPersonId(this.visit.consumer.serverId);
								if (cursor != null)
								{
										if (this.visit.consumer.locks != null)
										{
												this.visit.consumer.locks.clear();
										}
										this.visit.consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
										if (cursor != null)
										{
												cursor.close();
										}
								}
								else
								{
										if (this.visit.consumer.locks != null)
										{
												this.visit.consumer.locks.clear();
										}
										this.visit.consumer.locks = null;
								}
								getApp().currentVisit = this.visit;

						}
						break;
					case RESULT_CANCELED:
						// A cancelled note re-selects the stored service so it is marked as
						// performed again.
						if (requestCode == REQUEST_NOTE)
						{

							this.selectService(this.selectedService);
						}
						else if (requestCode == REQUEST_LOCK_OPERATION)
						{
								// A cancelled lock operation is still applied, with return code 1
								// and the ResultCode extra as the reason, -1 when missing.
								if (data != null)
								{
										BleConfigurationValues configValues = (BleConfigurationValues) data.getSerializableExtra(LockChainActivity.EXTRA_BLE_CONFIGURATION);
										final int canceledResultCode = data.getIntExtra("ResultCode", -1);
										if (configValues != null)
										{
												String valuesString = configValues.toString();
												Logger.log(valuesString);
										}
										final int lockOperation = data.getIntExtra(LockChainActivity.EXTRA_BLE_OPERATION, 0);
										final Lock returnedLock = (Lock) data.getSerializableExtra("Lock");
										if (returnedLock != null)
										{
												String key = returnedLock.lockAddress; 

												handleLockResult(returnedLock, configValues, lockOperation, 1, canceledResultCode);
										}
								}
						}
						else if (requestCode == REQUEST_FIRMWARE_UPGRADE)
						{
								if (data != null)
								{
										final Lock returnedLock = (Lock) data.getSerializableExtra("Lock");
										final FirmwareVersion nf = (FirmwareVersion) data.getSerializableExtra("Firmewareversion");
										LockUtils.sendFirmwareUpgradeReport(nf, returnedLock, false, getApp());

										AlertDialog alertDialog = new AlertDialog.Builder(this).create();
										alertDialog.setTitle(getText(R.string.visit_view_tab_upgrade));
										alertDialog.setMessage(getText(R.string.visit_view_upgrade_failed));
										alertDialog.setButton(getText(R.string.text_ok), new VisitNoLockOrUpgradeFailedOkListener(this));
										alertDialog.show();
								}
						}

						// Every cancelled result turns autoStart off for the visit.
						this.visit.autoStart = false;

						break;
					default:
						break;
				}
		}

		/**
		 * NFC intents delivered while in the foreground arrive here; Android calls onResume
		 * afterwards, which reads this scanner and the replaced intent.
		 */
		@Override
		public void onNewIntent(Intent intent)
		{
				rfidScanner = new NfcTagConsumer(getApplicationContext(), intent);

				setIntent(intent);
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu)
		{

				// Both branches add the same exception item, for planned, unfinished visits
				// without an exception outside lock admin mode.
				if (this.visit != null && (this.visit.endTime == null) && !this.visit.hasException() && !this.visit.started && !getApp().settings.isLockAdminMode() && this.visit.isPlanned())
				{
					menu.add(0, 0, 0, this.getText(R.string.visit_view_exception));
				}  
					else if (this.visit != null && (this.visit.endTime == null) && !this.visit.hasException() && this.visit.isPlanned() && this.visit.isStarted() && !getApp().settings.isLockAdminMode())
					{
						menu.add(0, 0, 0, this.getText(R.string.visit_view_exception));
				}

				if (visit != null && visit.consumer != null && !visit.isFinished())
				{
						boolean hasUpgrade = false;
						LockInfo defaultLock = null;
						Vector lockInfos = visit.consumer.locks;
						if (lockInfos != null)
						{
								if (lockInfos.size() > 0)
								{
										// The loop stops at the first non-legacy lock that has a
										// recommended version different from its installed one;
										// menu item 8 is added only then.
										for (int i = 0; i < lockInfos.size(); i++)
										{
												if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockInfos.get(i)))
												{
														continue;
												}
												defaultLock = (LockInfo) lockInfos.get(i);
												if (defaultLock.recommendedVersion != null && !defaultLock.recommendedVersion.equals(defaultLock.installedVersion))
												{
														hasUpgrade = true;
														break;
												}
										}

										if (defaultLock != null)
										{
												// Item 1 leads to startLock and item 2 to
												// startUnlock in onOptionsItemSelected; both appear
												// only when a non-legacy lock exists.
												menu.add(0, 1, 0, R.string.unlock_consumers_lock).setIcon(android.R.drawable.ic_lock_lock);
												menu.add(0, 2, 0, R.string.registervisit_text).setIcon(android.R.drawable.ic_lock_lock);
												selectedLock = defaultLock;

												if (hasUpgrade)
												{
														menu.add(0, 8, 0, R.string.visit_view_checkupgrade).setIcon(android.R.drawable.ic_lock_lock);
												}

										}
								}
						}

						// Tag search is offered when the consumer has an RFID value and the visit
						// has no end time.
						if (visit.consumer != null && (!TextUtils.isEmpty(visit.consumer.rfid)) && visit.endTime == null)
						{
								menu.add(0, 7, 0, R.string.visit_view_tag_discover).setIcon(android.R.drawable.ic_menu_search);
						}
				}

				menu.add(0, 6, 0, this.getText(R.string.visit_view_mail)).setIcon(android.R.drawable.ic_menu_send);

				return true;
		}

		/**
		 * Rebuilds the menu each time it opens, so items follow the current visit state.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu)
		{
				menu.clear();
				this.onCreateOptionsMenu(menu);
				return true;
		}

		/**
		 * Wraps each non-legacy LockInfo in a Lock; when none remain, or the consumer has no
		 * locks, a single Lock built from an empty LockInfo is returned, so callers can treat size
		 * 1 as one lock to use directly.
		 */
		private Vector buildLockList()
		{
				Vector lockInfos = new Vector();
				int i;
				Vector lockinfo = getApp().currentVisit != null ? getApp().currentVisit.consumer.locks : null;
				if (lockinfo != null && lockinfo.size() > 0)
				{
						for (i = 0; i < lockinfo.size(); i++)
						{
								if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockinfo.get(i)))
								{
										continue;
								}
								Lock newLock = new Lock((LockInfo) lockinfo.get(i));
								lockInfos.add(newLock);

						}

						if (lockInfos.size() <= 0)
						{
								LockInfo li = new LockInfo();
								Lock newLock = new Lock(li);
								lockInfos.add(newLock);
						}

				}
				else
				{
						LockInfo li = new LockInfo();
						Lock newLock = new Lock(li);
						lockInfos.add(newLock);
				}
				return lockInfos;
		}
		/**
		 * Returns the first non-legacy lock of the current visit's consumer, or null when there is
		 * none or any lookup throws.
		 */
		private LockInfo findFirstActiveLock()
		{
				LockInfo firstActiveLock = null;
				try
				{
						Vector lockInfos = getApp().currentVisit.consumer.locks;
						if (lockInfos != null && lockInfos.size() > 0)
						{
								for (int i = 0; i < lockInfos.size(); i++)
								{
										if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockInfos.get(i)))
										{
												continue;
										}
										firstActiveLock = (LockInfo) getApp().currentVisit.consumer.locks.get(i);
										break;
								}
						}
				}
				catch (Exception e)
				{
				}
				return firstActiveLock;
		}

		/**
		 * Marks the consumer as having a main lock when its lock list is non-empty, swallowing
		 * errors as onCreate does.
		 */
		private void setMainLockFlag()
		{
				Vector lockInfoList = null;

				try
				{
						if (getApp().currentVisit.consumer.locks != null)
						{
								lockInfoList = getApp().currentVisit.consumer.locks;
						}

						if (lockInfoList != null && lockInfoList.size() > 0)
						{
								getApp().currentVisit.consumer.mainLock = true;
						}
				}
				catch (Exception e)
				{
				}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item)
		{
				// Handle item selection
				switch (item.getItemId())
				{
					case 0:
						// For a started planned visit with a non-legacy lock that is not locked,
						// DIALOG_ID_11 is shown instead of opening the exception screen.
						if (this.visit.isPlanned() && this.visit.isStarted())
						{

								LockInfo defaultLock = null;
								Vector lockInfos = this.visit.consumer.locks;
								if (lockInfos != null && lockInfos.size() > 0)
								{
										for (int i = 0; i < lockInfos.size(); i++)
										{
												if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockInfos.get(i)))
												{
														continue;
												}
												defaultLock = (LockInfo) lockInfos.get(i);
												break;
										}
										if (defaultLock != null && !this.visit.isLocked())
										{
												this.showDialog(DIALOG_ID_11);
												return true;
										}
								}

						}

						Intent historyItent = new Intent(this, VisitExceptionActivity.class);

						startActivityForResult(historyItent, REQUEST_VISIT_EXCEPTION);

						return true;

					case 1:

						// Lock support off shows DIALOG_ID_10 and Bluetooth off shows DIALOG_ID_7;
						// with no adapter at all nothing happens.
						if (!getApp().settings.lockSupportEnabled)
						{
								this.showDialog(DIALOG_ID_10);
								return true;
						}

						if (bluetoothAdapter != null)
						{
								if (!bluetoothAdapter.isEnabled())
								{

										showDialog(DIALOG_ID_7);

										return true;
								}
								else
								{
										// A started visit gets DIALOG_ID_8 instead of locking;
										// otherwise a main lock value of 0 stops with
										// DIALOG_ID_23.
										if (this.visit != null && this.visit.started)
										{
												this.showDialog(DIALOG_ID_8);
										}
										else
										{
												if (this.visit.consumer.mainLockValue == 0)
												{
														showDialog(DIALOG_ID_23);
														return true;
												}
												Vector buildList = buildLockList();
												// One lock is locked directly; several locks with a
												// BLE one open the chooser with pendingAction 10,
												// others start a lock search; each path sets
												// lock-based presence and clears autoStart.
												if (buildList.size() == 1)
												{
														this.visit.autoStart = false;
														this.visit.presenceVerificationMethod = "STT-LOCK";
														this.startLock(false, (Lock) buildList.firstElement());
												}
												else
												{
														this.visit.autoStart = false;
														this.visit.presenceVerificationMethod = "STT-LOCK";
														if (hasBleLock(buildList))
														{
																if (this.visit != null && this.visit.consumer != null)
																{

																		Vector users = LockUtils.buildLockUserList(this.visit.consumer);

																		pendingAction = 10;

																		LockChooserDialog chooserDialog = new LockChooserDialog(this, users, new VisitLockCallback(this, (byte) 0));
																		chooserDialog.show();
																}
														}
														else
														{
																if (this.visit != null && this.visit.consumer != null)
																{
																	
																		this.startLockSearch(this.getApplicationContext(), this.visit.consumer.locks);
																}
														}

												}
										}
								}
						}

						return true;

					case 2:
					{
						if (!getApp().settings.lockSupportEnabled)
						{
								this.showDialog(DIALOG_ID_10);
								return true;
						}

						if (bluetoothAdapter != null)
						{
								if (!bluetoothAdapter.isEnabled())
								{

										showDialog(DIALOG_ID_7);

										return true;
								}
								else
								{
										// Unlocking does not depend on whether the visit is
										// started; a main lock value of 0 stops with DIALOG_ID_24.
										if (this.visit.consumer.mainLockValue == 0)
										{
												showDialog(DIALOG_ID_24);
												return true;
										}
										Vector buildList = buildLockList();
										// Same selection as item 1, but unlocks and marks the
										// chooser with pendingAction 11.
										if (buildList.size() == 1)
										{
												this.visit.autoStart = false;
												this.visit.presenceVerificationMethod = "STT-LOCK";
												this.startUnlock((Lock) buildList.firstElement());
										}
										else
										{
												this.visit.autoStart = false;
												this.visit.presenceVerificationMethod = "STT-LOCK";
												if (hasBleLock(buildList))
												{
														if (this.visit != null && this.visit.consumer != null)
														{
																Vector users = LockUtils.buildLockUserList(this.visit.consumer);
																pendingAction = 11;

																LockChooserDialog chooserDialog = new LockChooserDialog(this, users, new VisitLockCallback(this, (byte) 0));

																chooserDialog.show();
														}
												}
												else
												{
														if (this.visit != null && this.visit.consumer != null)
														{
															
																Context ctx = getApplicationContext();
																Vector consumerLocks = this.visit.consumer.locks;
																ProgressDialog progress = ProgressDialog.show(this, "",
																				getText(R.string.visit_view_unlock_dialog_message), true);
																LockScanner scanner = new LockScanner();
																scanner.findLocksInVector(ctx, new SearchCallbackUnlock(this, progress), consumerLocks);
														}

												}

										}

								}
						}

						return true;
				}

					case 6:

						// Only with lock support on: masks the contact fields and shows the first
						// name, captures the window, restores the fields, writes a JPEG at quality
						// 90 to picture.jpg in app files, opens MailActivity and sets FLAG_SECURE.
						if (getApp().settings.lockSupportEnabled)
						{

								String mPath = getFilesDir().toString() + "/picture.jpg";
								View v1 = this.getWindow().getDecorView();

								try
								{
										if (visit != null && visit.consumer != null && visit.consumer.getName() != null)
										{
												ActivityHeaderHelper.setTitle(this, visit.consumer.firstName);
										}
										else
										{
												ActivityHeaderHelper.setTitle(this, "");
										}
										setViewText(R.id.visit_view_notes_phone, "********");
										setViewText(R.id.detail_view_dooropendescription, "********");
										setViewText(R.id.visit_view_notes_keyinfo, "********");
										setViewText(R.id.visit_view_notes_routedescription, "********");
										setViewText(R.id.visit_view_notes_importantnotes, "********");
										setViewText(R.id.detail_view_specialnotes, "********");
										if (!TextUtils.isEmpty(visit.consumer.ssn))
										{
												setViewText(R.id.visit_view_ssn, "********");
										}
										setViewText(R.id.visit_view_address, "********");

								}
								catch (Exception d)
								{
								}

								// The capture is taken between masking and restoring the fields,
								// so the saved image carries the masked text.
								v1.setDrawingCacheEnabled(true);
								Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
								v1.setDrawingCacheEnabled(false);

								try
								{
										// restore consumer info
										setViewText(R.id.visit_view_notes_phone, visit.consumer.phoneNo);
										setViewText(R.id.detail_view_dooropendescription, visit.consumer.doorCode);
										setViewText(R.id.visit_view_notes_keyinfo, visit.consumer.keyInfo);
										setViewText(R.id.visit_view_notes_routedescription, visit.consumer.routeDescription);
										setViewText(R.id.visit_view_notes_importantnotes, visit.consumer.importantNotes);
										setViewText(R.id.detail_view_specialnotes, visit.nextPlannedVisitDescription);
										
										if (!TextUtils.isEmpty(visit.consumer.ssn))
										{
												setViewText(R.id.visit_view_ssn, visit.consumer.ssn);
										}
										
										
										String fullAddress = "";
										fullAddress = visit.consumer.address + ", " + visit.consumer.city;
										setViewText(R.id.visit_view_address, fullAddress);
										
										if (visit != null && visit.consumer != null && visit.consumer.getName() != null)
										{
												ActivityHeaderHelper.setTitle(this, visit.consumer.getName());
										}
										else
										{
												ActivityHeaderHelper.setTitle(this, "");
										}
								}
								catch (Exception k)
								{
								}

								File imageFile = new File(mPath);

								FileOutputStream outputStream = null;
								try
								{
										outputStream = new FileOutputStream(imageFile);
										b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
										outputStream.flush();
										outputStream.close();

								}
								catch (FileNotFoundException e)
								{
										e.printStackTrace();

								}
								catch (IOException e)
								{

										e.printStackTrace();
								}
								finally
								{
										if (outputStream != null)
										{
												try
												{
														outputStream.close();
												}
												catch (IOException e)
												{
												}
										}
								}
								Intent mailIntent = new Intent(this, MailActivity.class);
								startActivity(mailIntent);

								this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
						}

						return true;

					case 7:
						if (bluetoothAdapter != null)
						{
								if (!bluetoothAdapter.isEnabled())
								{

										showDialog(DIALOG_ID_7);

										return true;
								}

								// Opens tag search only when Bluetooth is on.
								Intent launch2 = new Intent(this.getApplicationContext(), TagSearchActivity.class);

								this.startActivity(launch2);

						}
						return true;
					case 8:
						if (!getApp().settings.lockSupportEnabled)
						{
								this.showDialog(DIALOG_ID_10);
								return true;
						}
						if (bluetoothAdapter != null)
						{
								if (!bluetoothAdapter.isEnabled())
								{

										showDialog(DIALOG_ID_7);

										return true;
								}
								Visit visit2 = getApp().currentVisit;

								if (visit2 != null && visit2.consumer != null)
								{

										Vector locks = buildLockList();
										boolean hasBle = hasBleLock(locks);
										final Lock lockInfo;
										// Several locks with a BLE one open the chooser with
										// pendingAction 13, several without one start a version
										// search, and exactly one is upgraded directly.
										if (locks.size() > 1)
										{
												if (hasBle)
												{
														if (this.visit != null && this.visit.consumer != null)
														{
																Vector users = LockUtils.buildLockUserList(this.visit.consumer);

																pendingAction = 13;

																LockChooserDialog chooserDialog = new LockChooserDialog(this, users, new VisitLockCallback(this, (byte) 0));
																chooserDialog.show();
														}
												}
												else
												{
														Vector consumerLocks = visit2.consumer.locks;
														ProgressDialog progress = ProgressDialog.show(this, "",
																		getText(R.string.visit_view_version_dialog_message), true);
														LockScanner scanner = new LockScanner();
														scanner.findLocksInVector(this, new SearchCallbackVersion(this, progress), consumerLocks);
												}

										}
										else if (locks.size() == 1)
										{
												lockInfo = (Lock) locks.firstElement();
												this.upgradeFirmware(lockInfo);
										}
								}
						}
						return true;
					case 9:
						showDialog(DIALOG_ID_17);
						return true;
					default:
						return false;
				}

		}

		/**
		 * Device type 3 needs Bluetooth LE, else DIALOG_ID_157; it opens LockChainActivity with
		 * operation 1 and the lock. Other devices show progress and unlock with the user name, a
		 * new session and UnlockCallback.
		 */
		private void startUnlock(Lock lockInfo)
		{
				if (lockInfo.getDeviceType() == 3)
				{
						if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
						{
								
									showDialog(DIALOG_ID_157);
								
						}
						else
						{
								Intent launch = new Intent(this, LockChainActivity.class);
								launch.putExtra(LockUtils.lockAddressKey, lockInfo.lockAddress);
								launch.putExtra(LockChainActivity.EXTRA_BLE_OPERATION, 1);
								launch.putExtra("Lock", lockInfo);
								startActivityForResult(launch, REQUEST_LOCK_OPERATION);

						}

				}
				else
				{
						ProgressDialog progress = ProgressDialog.show(this, "", getText(R.string.visit_view_unlock_dialog_message), true);

						this.visit.presenceVerificationMethod = "STT-LOCK";

						lockInfo.unlock(getApp().getUser().name, getApp().createUserSession(), getApp().settings.lockSupportEnabled, getApp(), new UnlockCallback(this, progress));
				}
		}

		/**
		 * BLE locks open LockChainActivity with operation 2; other devices lock directly, and
		 * isRegistration is passed only to LockCallback on that path.
		 */
		private void startLock(boolean isRegistration, Lock lockInfo)
		{
				if (lockInfo.getDeviceType() == 3)
				{
						if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
						{

								showDialog(DIALOG_ID_157);
				
						}
						else
						{
								Intent launch = new Intent(this, LockChainActivity.class);
								launch.putExtra(LockUtils.lockAddressKey, lockInfo.lockAddress);
								launch.putExtra("Lock", lockInfo);
								launch.putExtra(LockChainActivity.EXTRA_BLE_OPERATION, 2);
								this.startActivityForResult(launch, REQUEST_LOCK_OPERATION);

						}

				}
				else
				{

						ProgressDialog progress = ProgressDialog.show(this, "", getText(R.string.visit_view_lock_dialog_message), true);

						lockInfo.lock(getApp().getUser().name, getApp().createUserSession(), true, getApp(), new LockCallback(this, progress, isRegistration));

				}

		}

		/**
		 * Device type 3 goes to FirmwareUpgradeActivity for a result; other devices get the
		 * progress dialog on the UI thread, then the upgrade runs with FirmwareUpgrader holding
		 * the three dialogs.
		 */
		private void upgradeFirmware(Lock lock)
		{
			if (lock.getDeviceType() == 3)     
			{
					Intent launch = new Intent(this, FirmwareUpgradeActivity.class);
					launch.putExtra(LockUtils.lockAddressKey, lock.lockAddress);
					launch.putExtra("Lock", lock);
					this.startActivityForResult(launch, REQUEST_FIRMWARE_UPGRADE);

			}
			else
			{

			
				final ProgressDialog progress = new ProgressDialog(this);
				final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
				final ProgressDialog reconnectingProgressDialog = new ProgressDialog(this);
				
					this.runOnUiThread(new VisitProgressRunnable(this, progress));

					lock.upgradeToRecommendedFirmware(getApp(), SharedStateHolder.getShared(), new FirmwareUpgrader(this, lock, progress, reconnectingProgressDialog,
								alertDialog));

			
			}

		}
		
		/**
		 * Uses the consumer's first non-legacy lock; with no such lock, or no lock list, the
		 * result is false.
		 */
		private static boolean isUpgradeRecommendedFor(Visit visit)
		{
				LockInfo defaultLock = null;
				boolean upgradeRecommended = false;
				Vector lockInfos = visit.consumer.locks;
				if (lockInfos != null)
				{
						if (lockInfos.size() > 0)
						{
								for (int i = 0; i < lockInfos.size(); i++)
								{
										if (Dm80ConnectionListener.isLegacyDevice((LockInfo) lockInfos.get(i)))
										{
												continue;
										}
										defaultLock = (LockInfo) lockInfos.get(i);
										break;
								}
						}
						if (defaultLock != null)
						{
								upgradeRecommended = defaultLock.isUpgradeRecommended();
						}
				}
				return upgradeRecommended;
		}
		
		
		/**
		 * Same masked capture and JPEG write as menu item 6, without opening the mail screen.
		 */
		private void savePictureAndMail()
		{
				String mPath = getFilesDir().toString() + "/picture.jpg";
				View v1 = this.getWindow().getDecorView();

				try
				{
						if (visit != null && visit.consumer != null && visit.consumer.getName() != null)
						{
								ActivityHeaderHelper.setTitle(this, visit.consumer.firstName);
						}
						else
						{
								ActivityHeaderHelper.setTitle(this, "");
						}
						setViewText(R.id.visit_view_notes_phone, "********");
						setViewText(R.id.detail_view_dooropendescription, "********");
						setViewText(R.id.visit_view_notes_keyinfo, "********");
						setViewText(R.id.visit_view_notes_routedescription, "********");
						setViewText(R.id.visit_view_notes_importantnotes, "********");
						setViewText(R.id.detail_view_specialnotes, "********");
						if (!TextUtils.isEmpty(visit.consumer.ssn))
						{
								setViewText(R.id.visit_view_ssn, "********");
						}
						setViewText(R.id.visit_view_address, "********");

				}
				catch (Exception d)
				{
				}

				v1.setDrawingCacheEnabled(true);
				Bitmap b = Bitmap.createBitmap(v1.getDrawingCache());
				v1.setDrawingCacheEnabled(false);

				try
				{
						// restore consumer info
						setViewText(R.id.visit_view_notes_phone, visit.consumer.phoneNo);
						setViewText(R.id.detail_view_dooropendescription, visit.consumer.doorCode);
						setViewText(R.id.visit_view_notes_keyinfo, visit.consumer.keyInfo);
						setViewText(R.id.visit_view_notes_routedescription, visit.consumer.routeDescription);
						setViewText(R.id.visit_view_notes_importantnotes, visit.consumer.importantNotes);
						setViewText(R.id.detail_view_specialnotes, visit.nextPlannedVisitDescription);
						if (!TextUtils.isEmpty(visit.consumer.ssn))
						{
								setViewText(R.id.visit_view_ssn, visit.consumer.ssn);
						}
						String fullAddress = "";
						fullAddress = visit.consumer.address + ", " + visit.consumer.city;
						setViewText(R.id.visit_view_address, fullAddress);
						if (visit != null && visit.consumer != null && visit.consumer.getName() != null)
						{
								ActivityHeaderHelper.setTitle(this, visit.consumer.getName());
						}
						else
						{
								ActivityHeaderHelper.setTitle(this, "");
						}
				}
				catch (Exception k)
				{
				}

				File imageFile = new File(mPath);

				FileOutputStream outputStream = null;
				try
				{
						outputStream = new FileOutputStream(imageFile);
						b.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
						outputStream.flush();
						outputStream.close();

				}
				catch (FileNotFoundException e)
				{
						e.printStackTrace();

				}
				catch (IOException e)
				{

						e.printStackTrace();
				}

		}

		private void selectService(Service service)
		{

				// List row is the planned index plus 1 because position 0 holds the header view
				// added in onCreate. Example: planned index 2 checks row 3.
				ListView lv = (ListView) findViewById(R.id.visit_view_main_list);

				if (this.visit.plannedServices != null && this.visit.plannedServices.indexOf(service) != -1)
				{
						lv.setItemChecked(this.visit.plannedServices.indexOf(service) + 1, true);
				}

				Service checkedService = null;
				ArrayList allServices = getApp().visitController.getServiceList();

				// A planned service is completed from its planned entry, otherwise from the
				// controller's service list; a service found in neither is not added to the
				// performed list.
				if (this.visit != null && this.visit.plannedServices != null && this.visit.plannedServices.indexOf(service) != -1)
				{
						int plannedServiceIndex = this.visit.plannedServices.indexOf(service);
						checkedService = (Service) this.visit.plannedServices.get(plannedServiceIndex);
						service.copy(checkedService);

						if (this.visit.performedServices != null)
						{
								this.visit.performedServices.add(service);
						}

				}
				else
				{
						if (allServices.indexOf(service) != -1)
						{
								int serviceIndex = allServices.indexOf(service);
								checkedService = (Service) allServices.get(serviceIndex);
								service.copy(checkedService);
								if (this.visit.performedServices != null)
								{
										this.visit.performedServices.add(service);
								}
						}
				}

				boolean atLeastOneServiceAvailable = false;
				if (this.visit.performedServices != null)
				{
						for (Object o: this.visit.performedServices)
						{
								Service currentservice = (Service) o;
								if (currentservice.serviceType)
								{
										atLeastOneServiceAvailable = true;
										break;
								}

						}

				}

				if (atLeastOneServiceAvailable)
				{
						this.statusImage.setVisibility(View.VISIBLE);
				}
				else
				{
						this.statusImage.setVisibility(View.INVISIBLE);
				}

		}

		/**
		 * Compares the lock reading with the first active lock's batteryLevel threshold; -1
		 * disables the check and readings of 0 or less are ignored. Example: threshold 3000 and
		 * reading 3200 with no flags sets main lock value 1; 2800 sets 0 and shows the alert.
		 */
		private void updateBatteryLevel(int lockBattery, boolean criticalLevelReached, boolean lowCharge)
		{
				try
				{
						final PersonInfoStore updater = new PersonInfoStore(getApplicationContext());

						final int consumerLevel = findFirstActiveLock().batteryLevel;

						Logger.log("BatteriLevel: " + lockBattery);
						if (consumerLevel != -1)
						{
								if (lockBattery > 0)
								{
										ImageView alert = (ImageView) findViewById(R.id.visit_view_batteryalert);
										// A low or critical flag from the lock forces the low
										// branch even when the reading reaches the threshold.
										if (lockBattery >= consumerLevel && !lowCharge && !criticalLevelReached)
										{
												
												visit.consumer.mainLockValue = 1;
												alert.setVisibility(View.INVISIBLE);
												updater.updateMainLockValue(visit.consumer);
										}
										else
										{
												alert.setVisibility(View.VISIBLE);						
																								
												// The value 0 is saved to the person store; menu
												// items 1 and 2 then stop with DIALOG_ID_23 or
												// DIALOG_ID_24.
												visit.consumer.mainLockValue = 0;		
												updater.updateMainLockValue(visit.consumer);
												if (getIntent() != null)
												{
														// A battery-low extra on the intent is cleared and
														// shows DIALOG_ID_25 once; a reading below the
														// threshold shows it only for unstarted visits, then
														// returns.
														if (getIntent().getBooleanExtra(FindlockActivity.BATTERY_LOW_ACTION, false))
														{
															setIntent(getIntent().putExtra(FindlockActivity.BATTERY_LOW_ACTION, false));
															showDialog(DIALOG_ID_25);
															return;
														} 
														if (lockBattery < consumerLevel)
														{								
																if (!visit.isStarted())
																{
																		setIntent(getIntent().putExtra(FindlockActivity.BATTERY_LOW_ACTION, false));
																		showDialog(DIALOG_ID_25);
																}
																return;
														}
												}
																								
												// Reached only when there is no intent; a reading
												// below threshold shows DIALOG_ID_25 for an
												// unstarted visit without the low flag.
												if (!lowCharge && !visit.isStarted() && lockBattery < consumerLevel)
												{	
														showDialog(DIALOG_ID_25);
												}	 
										}
								}
						}
				}

				catch (Exception e)
				{

				}
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event)
		{
				// A long press of the menu key is consumed; other keys keep the superclass result.
				boolean result = super.onKeyDown(keyCode, event);

				if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress())
				{
						return true;
				}

				return result;
		}

		/**
		 * Loads the consumer's notes on a new thread after emptying the item list, the same steps
		 * onResume takes.
		 */
		private void startPresenceTimer()
		{

				if (this.visit != null && this.visit.consumer != null)
				{
						final NoteInfoStorage noteStorage = new NoteInfoStorage(this);
						if (listItems == null)
						{
								listItems = new Vector();
						}
						if (listItems != null)
						{
								listItems.removeAllElements();
								if (listItems.size() == 0)
								{
										new Thread(new LoadNotesTask(this, noteStorage)).start();
								}

						}

				}

		}
		
		/**
		 * Shows the notes progress bar and sends a VisitListRequest through the shared client;
		 * NoteSaveListener gets the bar with the callback.
		 */
		private void requestNoteList(String serverPersonId)
		{
				ProgressBar loadingBar = (ProgressBar) findViewById(R.id.note_list_progress);
				loadingBar.setVisibility(View.VISIBLE);
				VisitController vc = getApp().visitController;

				NoteSaveListener callback = new NoteSaveListener(this, loadingBar);
				Logger.log("Requesting NoteList data.");
				SessionManager.getDm80Client().sendMessage(new VisitListRequest(vc, serverPersonId, callback));

		}

		/**
		 * Turns contentLayout about its centre over 300 ms with accelerating speed and keeps the
		 * end state. Example: a 480 by 800 layout turns about (240, 400) at depth 310.
		 */
		private void startFlipAnimation(int toIndex, float fromDegrees, float toDegrees)
		{
				final float centerX = contentLayout.getWidth() / 2.0f;
				final float centerY = contentLayout.getHeight() / 2.0f;

				final float depthZ = 310.0f;

				final Flip3DAnimation rotation = new Flip3DAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, true);

				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new AccelerateInterpolator()); // Gradual
																		// acceleration

				rotation.setAnimationListener(new PostAnimationListener(this, toIndex, (byte) 0));

				contentLayout.startAnimation(rotation);
		}

		/**
		 * Appends text to LockTestFile.txt in external storage only when the root is writable; I/O
		 * errors are ignored.
		 */
		private static void appendToTestFile(String sBody)
		{
				try
				{
						File root = Environment.getExternalStorageDirectory();
						if (root.canWrite())
						{
								File gpxfile = new File(root, "LockTestFile.txt");
								FileOutputStream out = new FileOutputStream(gpxfile, true);
								OutputStreamWriter writer = new OutputStreamWriter(out);
								writer.write(sBody);
								writer.close();

						}

				}
				catch (IOException e)
				{
				}
		}

		/**
		 * Same adapter and expansion steps as onCreate, with the given list as the selected
		 * services.
		 */
		private void setupServiceAdapter(ArrayList plannedServices)
		{
				this.serviceList = (ExpandableListView) findViewById(R.id.activity_service_list_services);
				ServiceExpandableAdapter adapter = new ServiceExpandableAdapter(this, this.serviceList, this.serviceGroups, this, plannedServices);
				this.serviceList.setAdapter(adapter);
				if (this.visit.consumer.showAllServices == SHOW_CUSTOM_SERVICES)
				{
						if (this.serviceGroups.size() > 0)
						{
								this.serviceList.expandGroup(0);
						}

				}
				else
				{
						if (this.serviceGroups != null && this.serviceGroups.size() > 0)
						{
								if (((NamedList) this.serviceGroups.get(0)).name.equals(this.getString(R.string.activity_service_list_granted)))
								{
										this.serviceList.expandGroup(0);
								}
						}
				}
		}

		/**
		 * Builds one "all" group from available services not in the planned list. Example:
		 * available {A, B, C} and planned {B} give entries {A, C}; an empty list gives no group.
		 */
		private void buildServiceGroups(ArrayList availableServices, ArrayList plannedServices)
		{
				ArrayList all = new ArrayList();
				for (Service s: (ArrayList<Service>) availableServices)
				{
						if (plannedServices == null || plannedServices != null && plannedServices.indexOf(s) == -1)
						{

								all.add(s);
						}
				}
				this.serviceGroups = new ArrayList();
				if (availableServices != null && availableServices.size() > 0)
				{
						NamedList group1 = new NamedList();
						group1.name = this.getString(R.string.activity_service_list_all);
						group1.entries.addAll(all);
						this.serviceGroups.add(group1);
				}
		}

		private void loadServiceGroups()
		{
				List grantedServices = null;

				ServiceInfoDao dao = new ServiceInfoDao();
				boolean showAllServices = false;
				// SHOW_ALL_SERVICES always shows every type; SHOW_NO_SERVICES does so only when no
				// granted ids exist; other values show only granted services.
				switch (this.visit.consumer.showAllServices)
				{
					case SHOW_NO_SERVICES:

						if (this.visit.consumer.grantedServicesId == null || this.visit.consumer.grantedServicesId.size() <= 0)
						{
								showAllServices = true;
						}
						break;
					case SHOW_ALL_SERVICES:
						showAllServices = true;
						break;
				}

				// Granted services come from the database by id; an empty cursor leaves the list
				// null, so no granted group is built.
				if (this.visit != null && this.visit.consumer != null && this.visit.consumer.grantedServicesId != null && this.visit.consumer.grantedServicesId.size() > 0)
				{
						String[] objects = new String[this.visit.consumer.grantedServicesId.size()];
						objects = (String[]) this.visit.consumer.grantedServicesId.toArray(objects);
						Cursor c = dao.queryByIds(objects);
						if (c != null)
						{
								/*
								 * Add headers in listview
								 */
								grantedServices = new ArrayList();
								if (c.getCount() > 0)
								{
										c.moveToFirst();

										while (!c.isAfterLast())
										{
												Service currService = new Service();
												currService.id = ServiceInfoDao.getColumnString(c, ServiceInfoTable.SERVICEID);
												currService.name = ServiceInfoDao.getColumnString(c, ServiceInfoTable.NAME);
												currService.type = ServiceInfoDao.getColumnString(c, ServiceInfoTable.TYPE);
												currService.serviceType = ServiceInfoDao.getColumnBoolean(c, ServiceInfoTable.SERVICETYPE);
												currService.subCategory = ServiceInfoDao.getColumnString(c, ServiceInfoTable.SUBCATEGORY);
												grantedServices.add(currService);
												c.moveToNext();

										}
										c.close();

								}
								else
								{
										/*
										 * For some reason cursor doesnt contain any
										 * elements
										 */
										c.close();
										grantedServices = null;

								}

						}

				}

				List sol = null;
				List adm = null;
				List hsl = null;
				List lss = null;
				// Type lists are read only when keepRunning is false; otherwise subcategory groups
				// are built further down.
				if (!SessionManager.keepRunning && showAllServices)
				{

						Cursor solCursor = dao.queryByType(TYPE_SOL);
						sol = ServiceInfoDao.readServicesSafely(solCursor);

						Cursor admCursor = dao.queryByType(TYPE_ADMINISTRATION);
						adm = ServiceInfoDao.readServicesSafely(admCursor);

						Cursor hslCursor = dao.queryByType(TYPE_HSL);
						hsl = ServiceInfoDao.readServicesSafely(hslCursor);

						Cursor lssCursor = dao.queryByType(TYPE_LSS);
						lss = ServiceInfoDao.readServicesSafely(lssCursor);
				}

				// Planned services are removed from the type lists and the granted list, using
				// Service.equals, so a service never appears in both the planned list and a group.
				if (this.visit.plannedServices != null && this.visit.plannedServices.size() > 0)
				{

						for (Service s: (ArrayList<Service>) this.visit.plannedServices)
						{
								String type = s.type;
								if (!SessionManager.keepRunning)
								{
										if (showAllServices)
										{
												if (type.equals(TYPE_SOL))
												{
														if (sol != null && sol.size() > 0)
														{
																sol.remove(s);
														}

												}
												else if (type.equals(TYPE_ADMINISTRATION))
												{
														if (adm != null && adm.size() > 0)
														{
																adm.remove(s);
														}
												}
												else if (type.equals(TYPE_HSL))
												{
														if (hsl != null && hsl.size() > 0)
														{
																hsl.remove(s);
														}
												}
												else if (type.equals(TYPE_LSS))
												{
														if (lss != null && lss.size() > 0)
														{
																lss.remove(s);
														}
												}
										}
								}
								if (grantedServices != null && grantedServices.size() > 0)
								{
										if (grantedServices.contains(s))
										{

												grantedServices.remove(s);
										}
								}
						}
				}

				// Granted services are also removed from the type lists. Example: planned {X},
				// granted {Y}, SoL {X, Y, Z} give a granted group [Y] and a SoL group [Z].
				if (showAllServices && !SessionManager.keepRunning)
				{
						if (grantedServices != null && grantedServices.size() > 0)
						{
								for (Object o: grantedServices)
								{
										Service s = (Service) o;
										String type = s.type;
										if (type.equals(TYPE_SOL))
										{
												if (sol != null && sol.size() > 0)
												{
														sol.remove(s);
												}
										}
										else if (type.equals(TYPE_ADMINISTRATION))
										{

												if (adm != null && adm.size() > 0)
												{
														adm.remove(s);
												}
										}
										else if (type.equals(TYPE_HSL))
										{

												if (hsl != null && hsl.size() > 0)
												{
														hsl.remove(s);
												}
										}
										else if (type.equals(TYPE_LSS))
										{

												if (lss != null && lss.size() > 0)
												{
														lss.remove(s);
												}
										}

								}
						}
				}

				// The granted group goes first, which onCreate relies on when deciding whether to
				// expand group 0; type groups follow in SoL, HSL, LSS, Administration order.
				this.serviceGroups = new ArrayList();
				if (grantedServices != null && grantedServices.size() > 0)
				{
						NamedList group0 = new NamedList();
						group0.name = this.getString(R.string.activity_service_list_granted);
						group0.entries.addAll(grantedServices);
						this.serviceGroups.add(group0);
				}

				if (showAllServices)
				{
						if (!SessionManager.keepRunning)
						{
								if (sol != null && sol.size() > 0)
								{
										NamedList group1 = new NamedList();
										group1.name = TYPE_SOL;
										group1.entries.addAll(sol);
										this.serviceGroups.add(group1);
								}

								if (hsl != null && hsl.size() > 0)
								{
										NamedList group2 = new NamedList();
										group2.name = TYPE_HSL;
										group2.entries.addAll(hsl);
										this.serviceGroups.add(group2);
								}

								if (lss != null && lss.size() > 0)
								{
										NamedList group3 = new NamedList();
										group3.name = TYPE_LSS;
										group3.entries.addAll(lss);
										this.serviceGroups.add(group3);
								}

								if (adm != null && adm.size() > 0)
								{
										NamedList group5 = new NamedList();
										group5.name = TYPE_ADMINISTRATION;
										group5.entries.addAll(adm);
										this.serviceGroups.add(group5);
								}

						}
						else
						{
								// With keepRunning set, each subcategory becomes its own group,
								// minus planned and granted services.
								ArrayList categoryRootItems = new ArrayList();
								categoryRootItems.add(buildServiceCategory(TYPE_SOL));
								categoryRootItems.add(buildServiceCategory(TYPE_HSL));
								categoryRootItems.add(buildServiceCategory(TYPE_LSS));
								categoryRootItems.add(buildServiceCategory(TYPE_ADMINISTRATION));
								if (categoryRootItems.size() > 0)
								{
										for (int i = 0; i < categoryRootItems.size(); i++)
										{
												ArrayList categoryGroups = (ArrayList) categoryRootItems.get(i);
												if (categoryGroups != null && categoryGroups.size() > 0)
												{
														for (Object o: categoryGroups)
														{
																Map categoryKeyValuePairs = (Map) o;
																for (Map.Entry me: (Set<Map.Entry>) categoryKeyValuePairs.entrySet())
																{

																		NamedList group5 = new NamedList();
																		group5.name = (String) me.getKey();
																		List list = (List) me.getValue();
																		if (this.visit.plannedServices != null && this.visit.plannedServices.size() > 0)
																		{
																				for (Object osp: this.visit.plannedServices)
																				{
																						Service sp = (Service) osp;
																						list.remove(sp);
																				}

																		}

																		if (grantedServices != null && grantedServices.size() > 0)
																		{
																				for (Object osp: grantedServices)
																				{
																						Service sp = (Service) osp;
																						list.remove(sp);
																				}
																		}

																		group5.entries.addAll(list);
																		this.serviceGroups.add(group5);

																}
														}

												}
										}

								}
						}
				}
		}

		/**
		 * A checked service is completed from the controller's list and added; one not in that
		 * list is ignored. An unchecked service removes the first equal performed entry.
		 */
		@Override
		public final void onServiceChecked(Service serviceChecked, boolean isChecked)
		{
				Service checkedService = null;
				ArrayList allServices = getApp().visitController.getServiceList();

				if (isChecked)
				{

						if (allServices.indexOf(serviceChecked) != -1)
						{
								int serviceIndex = allServices.indexOf(serviceChecked);
								checkedService = (Service) allServices.get(serviceIndex);

								serviceChecked.copy(checkedService);

								if (this.visit.performedServices != null)
								{
										this.visit.performedServices.add(serviceChecked);
								}

						}
				}

				else
				{
						if (this.visit.performedServices != null)
						{

								int index = this.visit.performedServices.indexOf(serviceChecked);
								if (index != -1)
								{
										checkedService = (Service) this.visit.performedServices.get(index);

										this.visit.performedServices.remove(index);

								}

						}
				}

				boolean atLeastOneServiceAvailable = false;
				if (this.visit.performedServices != null)
				{
						for (Object o: this.visit.performedServices)
						{
								Service currentservice = (Service) o;
								if (currentservice.serviceType)
								{

										atLeastOneServiceAvailable = true;
										break;
								}

						}

				}

				if (atLeastOneServiceAvailable)
				{
						this.statusImage.setVisibility(View.VISIBLE);
				}
				else
				{
						this.statusImage.setVisibility(View.INVISIBLE);
				}

		}

		/**
		 * Return code 0 is success: OK results pass 0 and cancels pass 1. Operation 1 is unlock
		 * and marks the visit unlocked; any other value marks it locked.
		 */
		private void handleLockResult(Lock lock, BleConfigurationValues configValues, int lockOperation, int unlockReturnCode, int reasonForResult)
		{

			boolean lowBattery = false;
			boolean criticalBattery = false;
			int batteryLevel = 0;
			
				boolean locking = (lockOperation == 1) ? false : true;

				if (unlockReturnCode == 0)
				{
						if (lockOperation == 1)
						{
								this.visit.setLocked(false);

								if (this.vibrator != null)
								{
										this.vibrator.vibrate(600);
								}
						}
						else
						{
								this.visit.setLocked(true);

								if (this.vibrator != null)
								{
										this.vibrator.vibrate(LockInfo.VIBRATE_PATTERN, -1);
								}

						}

				}
				if (configValues != null)
				{
						// The voltage in mV is stored on the visit for later resumes; battery
						// states 1 and 2 count as low, 3 as critical.
						batteryLevel = configValues.batteryVoltage_mv;
						if(visit!=null)
								visit.visitLockBatteryLevel=batteryLevel;
						if (configValues.battery_state == 1 || configValues.battery_state == 2)
						{
								lowBattery = true;
						}

						else if (configValues.battery_state == 3)
						{
								criticalBattery = true;
						}
						updateBatteryLevel(batteryLevel, criticalBattery, lowBattery);

						if (this.findFirstActiveLock() != null)
						{
								this.findFirstActiveLock().batteryStatus = "" + configValues.batteryVoltage_mv;
						}

						// The lock message sends 1 for a locking operation, 0 for unlocking.
						lock.sendLockMessage(configValues, locking ? 1 : 0, unlockReturnCode, getApp());

				}
				if (unlockReturnCode == 0)
				{
						// A successful unlock of a lock that is not a med lock starts an unstarted
						// visit at once, without the confirmation dialog.
						if (lockOperation == 1)
						{
							if(!visit.started && !lock.isMedLock())
							{
								this.startVisit(true);
							}
						}
				}

				try
				{

						// Only one dialog appears. Critical battery comes first, then low battery,
						// then reasons 0 and 2; each returns early, so the pending end below is
						// skipped. Example: state 2 with status 8 shows only DIALOG_ID_18.
						if (criticalBattery)
						{
								showDialog(DIALOG_ID_19);
								return;
						}
						if (lowBattery)
						{
								showDialog(DIALOG_ID_18);
								return;
						}
						if (reasonForResult == 0 || reasonForResult == 2)
						{
								showDialog(DIALOG_ID_20);
								return;
						}

						// Status 6, 8 and 11 must be tested before the general status > 0 branch,
						// which takes every other positive status.
						if (configValues.status == 6)
						{
								showDialog(DIALOG_ID_27);
						}
						else if (configValues.status == 8)
						{
								showDialog(DIALOG_ID_159);
						}
						else if (configValues.status == 11)
						{
								showDialog(DIALOG_ID_160);
						}
						else if (configValues.status > 0)
						{
								showDialog(DIALOG_ID_158);
						}
						else if (configValues.status == -1)
						{
								showDialog(DIALOG_ID_157);
						}

				}
				catch (Exception e)
				{
				}

				if (unlockReturnCode == 0)
				{
						// A successful lock with lockResultPending set, on a lock that is not a
						// med lock, force-ends the visit as admin, passing the lock check in
						// endVisit.
						if (lockOperation == 2 && this.lockResultPending && !lock.isMedLock())
						{
								this.endVisit(true, false, true);
						}

				}
		}   
		
		

		/**
		 * A lock named as the station lock is dropped. A new visit copies the consumer's address,
		 * names, server id and SSN, takes the remaining lock, replaces the current visit, and
		 * opens LockAdminVisitActivity for a result.
		 */
		private void openLockAdminVisit(LockUserInfo s)
		{
				if (s.lockInfo != null)
				{
						if (s.lockInfo.description.equals(this.getString(R.string.station_lock_name)))
						{
								s.lockInfo = null;
						}
				}
				Visit visit = new Visit();
				visit.consumer = new ServiceConsumer();
				visit.consumer.address = s.consumer.address;
				visit.consumer.city = s.consumer.city;
				visit.consumer.firstName = s.consumer.firstName;
				visit.consumer.lastName = s.consumer.lastName;
				visit.consumer.serverId = s.consumer.serverId;
				visit.consumer.ssn = s.consumer.ssn;

				try
				{
						if (s.lockInfo != null)
						{
								Vector li = new Vector();
								li.add(s.lockInfo);
								visit.consumer.locks = li;
						}
						getApp().currentVisit = visit;

						Intent visitAdminActivity = new Intent(this, LockAdminVisitActivity.class);
						visitAdminActivity.putExtra("lock_home", true);
						this.startActivityForResult(visitAdminActivity, adminRequestCode); 

				}
				catch (Exception e)
				{
						Logger.log("ConsumerActionActivity:openLockAdminVisit:" + e.getMessage() + "\n\r" + e.getStackTrace());
				}
		}

		/**
		 * Returns one list per type in SoL, HSL, LSS, Administration order.
		 */
		private ArrayList buildServiceCategories()
		{
				ArrayList categoryRootItems = new ArrayList();

				categoryRootItems.add(buildServiceCategory(TYPE_SOL));
				categoryRootItems.add(buildServiceCategory(TYPE_HSL));
				categoryRootItems.add(buildServiceCategory(TYPE_LSS));
				categoryRootItems.add(buildServiceCategory(TYPE_ADMINISTRATION));

				return categoryRootItems;
		}

		/**
		 * Each subcategory gives a one-entry map of name to services. A single subcategory equal
		 * to the title is named by the title; otherwise names are "title/subcategory". Example:
		 * "SoL" with subcategories ["SoL", "X"] gives "SoL/SoL" and "SoL/X".
		 */
		private static ArrayList buildServiceCategory(String title)
		{
				ArrayList categoryGroups = new ArrayList();
				Map categoryKeyValuePairs = null;
				ServiceInfoDao categoryDao = new ServiceInfoDao();
				Cursor categoryCursor = categoryDao.querySubcategories(title);
				List subcategoryNames = null;
				if (categoryCursor != null)
				{
						subcategoryNames = ServiceInfoDao.readSubcategories(categoryCursor);
				}
				if (categoryCursor != null)
				{
						categoryCursor.close();

				}
				String categoryName = "";
				if (subcategoryNames != null && subcategoryNames.size() > 0)
				{

						for (Object o: subcategoryNames)
						{
								String subcategoryName = (String) o;
								Cursor subCategoryCursor = categoryDao.queryByTypeAndSubcategory(title, subcategoryName);

								List subCategoryServices = ServiceInfoDao.readServicesSafely(subCategoryCursor);
								categoryKeyValuePairs = new HashMap();
								if (subcategoryName.equals(title))
								{
										if (subcategoryNames.size() == 1)
										{

												categoryName = title;
										}
										else
										{
												categoryName = title + "/" + subcategoryName;
										}
								}
								else
								{
										categoryName = title + "/" + subcategoryName;
								}

								categoryKeyValuePairs.put(categoryName, subCategoryServices);
								categoryGroups.add(categoryKeyValuePairs);

						}

				}

				return categoryGroups;
		}

		/**
		 * Applies the header button rule from onCreate again, useful after locks change.
		 */
		private void refreshConsumerButton()
		{
				ImageButton refreshBtn = (ImageButton) findViewById(R.id.activity_header_main_logout);
				if (getApp().hasPrimaryAccess() || (visit != null && visit.consumer != null && visit.consumer.locks != null && visit.consumer.locks.size() > 0) || getApp().hasSecondaryAccess())
				{
						refreshBtn.setVisibility(View.VISIBLE);
				}
				else
				{
						refreshBtn.setVisibility(View.GONE);
				}
				refreshBtn.setOnClickListener(new LockInfoClickListener(this, (byte) 0));
		}

		// Entry points used by the listeners, runnables and callbacks in unnamed
		public static Visit getVisit(VisitActivity a)
		{
				return a.visit;
		}

		public static Lock getCurrentLock(VisitActivity a)
		{
				return a.currentLock;
		}

		public static void setCurrentLock(VisitActivity a, Lock lock)
		{
				a.currentLock = lock;
		}

		public static void startLock(VisitActivity a, boolean isRegistration, Lock lock)
		{
				// startLock, useLock and assignLock all call the same private startLock.
				a.startLock(isRegistration, lock);
		}

		public static void useLock(VisitActivity a, boolean isRegistration, Lock lock)
		{
				a.startLock(isRegistration, lock);
		}

		public static void assignLock(VisitActivity a, boolean isRegistration, Lock lock)
		{
				a.startLock(isRegistration, lock);
		}

		public static void startUnlock(VisitActivity a, Lock lock)
		{
				// startUnlock and attachLock both call the private startUnlock.
				a.startUnlock(lock);
		}

		public static void attachLock(VisitActivity a, Lock lock)
		{
				a.startUnlock(lock);
		}

		public static void startUpgrade(VisitActivity a, Lock lock)
		{
				// startUpgrade and replaceLock both call upgradeFirmware.
				a.upgradeFirmware(lock);
		}

		public static void replaceLock(VisitActivity a, Lock lock)
		{
				a.upgradeFirmware(lock);
		}

		public static Vector collectLocks(VisitActivity a)
		{
				// collectLocks and getVisitLocks both return buildLockList, so an empty consumer
				// still yields one lock.
				return a.buildLockList();
		}

		public static Vector getVisitLocks(VisitActivity a)
		{
				return a.buildLockList();
		}

		public static boolean needsLockSelection(VisitActivity a, Vector locks)
		{
				// The activity argument is ignored; the result only depends on whether any lock
				// has device type 3.
				return hasBleLock(locks);
		}

		public static boolean needsLockChooser(VisitActivity a, Vector locks)
		{
				return hasBleLock(locks);
		}

		public static LockInfo getSelectedLockInfo(VisitActivity a)
		{
				return a.selectedLock;
		}

		public static LockInfo getLockKeyInfo(VisitActivity a)
		{
				return a.selectedLock;
		}

		public static boolean isTestMode(VisitActivity a)
		{
				return a.reservedFlag;
		}

		public static void appendTestLog(VisitActivity a, String text)
		{
				appendToTestFile(text);
		}

		public static ViewGroup getContentLayout(VisitActivity a)
		{
				return a.contentLayout;
		}

		public static RelativeLayout getRootLayout(VisitActivity a)
		{
				return a.rootLayout;
		}

		public static LinearLayout getBottomLayout(VisitActivity a)
		{
				return a.bottomLayout;
		}

		public static void updateBatteryStatus(VisitActivity a, int lockBattery, boolean criticalLevelReached, boolean lowCharge)
		{
				a.updateBatteryLevel(lockBattery, criticalLevelReached, lowCharge);
		}

		public static void setNoteItems(VisitActivity a, Vector notes)
		{
				a.setNoteItems(notes);
		}

		public static void setLockInProgress(VisitActivity a, boolean pending)
		{
				// setLockInProgress and setLockOperationActive write the same flag that
				// handleLockResult reads before ending the visit.
				a.lockResultPending = pending;
		}

		public static boolean isLockResultPending(VisitActivity a)
		{
				return a.lockResultPending;
		}

		public static void setLockOperationActive(VisitActivity a, boolean active)
		{
				a.lockResultPending = active;
		}

		public static int getBatteryLevel(VisitActivity a)
		{
				return a.batteryLevel;
		}

		public static void setBatteryLevel(VisitActivity a, int level)
		{
				a.batteryLevel = level;
		}

		public static boolean isWarningShown(VisitActivity a)
		{
				return a.warningShown;
		}

		public static boolean isExceptionTagged(VisitActivity a)
		{
				return a.exceptionTagged;
		}

		public static PowerManager.WakeLock getWakeLock(VisitActivity a)
		{
				return a.wakeLock;
		}

		public static void setWakeLock(VisitActivity a, PowerManager.WakeLock wakeLock)
		{
				a.wakeLock = wakeLock;
		}

		public static PowerManager getPowerManager(VisitActivity a)
		{
				return a.powerManager;
		}

		public static LockInfoStore getLockDatabase(VisitActivity a)
		{
				return a.lockDatabase;
		}

		public static void setSelectedService(VisitActivity a, Service service)
		{
				a.selectedService = service;
		}

		public static int getActionCounter(VisitActivity a)
		{
				return a.actionCounter;
		}

		public static void setActionCounter(VisitActivity a, int count)
		{
				a.actionCounter = count;
		}

		public static int nextActionCount(VisitActivity a)
		{
				// Increments before returning. Example: a counter of 0 returns 1 and stores 1.
				return ++a.actionCounter;
		}

		public static String removeServiceName(VisitActivity a, String notes, String entry)
		{
				// Delegates to removeNoteEntry, so an entry that is not found leaves the notes
				// unchanged.
				return a.removeNoteEntry(notes, entry);
		}

		public static void loadStoredNotes(VisitActivity a, String serverPersonId)
		{
				a.requestNoteList(serverPersonId);
		}

		public static RelayPlaybackController getNoteListController(VisitActivity a)
		{
				return a.noteListController;
		}

		public static void applyRotation(VisitActivity a, int position, float fromDegrees, float toDegrees)
		{
				a.startFlipAnimation(position, fromDegrees, toDegrees);
		}

		public static void applyLockInfo(VisitActivity a, LockUserInfo info)
		{
				// Replaces the current visit with a lock admin visit; the admin result reloads
				// locks and restores this visit.
				a.openLockAdminVisit(info);
		}
}
