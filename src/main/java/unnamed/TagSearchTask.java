/*
 * Reacts to a lock scan for the tag search screen. onLocksFound takes the scanned device address
 * as the search query, looks up the consumer by RFID first in PersonInfoStore and then among
 * planned visits, and decides what to open: the current started visit, a started visit stored for
 * the consumer, or a result list with an unplanned entry. UI changes go through runOnUiThread with
 * small Runnables that read the shared activity field. The visit object in the session is the
 * state every branch reads and updates.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;

import java.util.Iterator;
import java.util.Vector;

import se.evvitor.sttmobile.activity.TagSearchActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.R;

public final class TagSearchTask implements SearchCallback {
    /**
     * Package-visible so the Runnables posted from here, such as NoConsumerFoundRunnable, can
     * reach the activity.
     */
    final TagSearchActivity activity;
    private LockScanner scanner;

    public TagSearchTask(TagSearchActivity tagSearchActivity, LockScanner lockScanner) {
        this.activity = tagSearchActivity;
        this.scanner = lockScanner;
    }

    /**
     * Clears autoStart on a current visit that has already started; a missing or unstarted visit
     * is left as it is before the dialog Runnable is posted.
     */
    public final void onSearchCompleted() {
        Visit visit = this.activity.getApp().currentVisit;
        if (visit != null && visit.isStarted()) {
            visit.autoStart = false;
        }
        this.activity.runOnUiThread(new DismissDialogIfShowing(this));
    }

    /**
     * A null message is dropped; otherwise it is turned into a String before posting, so the
     * Runnable holds a fixed value.
     */
    void showMessage(int viewId, CharSequence message) {
        if (message != null) {
            final String text = message.toString();
            this.activity.runOnUiThread(new SetTextRunnable(this, viewId, text));
        }
    }

    /**
     * Handles one scan; several branches start VisitActivity and finish the search activity before
     * this method returns.
     */
    public final void onLocksFound(Vector locks) {
        PersonInfoStore personInfoStore = new PersonInfoStore(TagSearchActivity.getContext(this.activity));
        // The address is lower-cased so it matches the lower-cased consumer RFIDs below; a scanned
        // "AA:BB" becomes "aa:bb". When the scanner has no address, the previous searchQuery is
        // kept.
        if (this.scanner.getDeviceAddress() != null) {
            this.activity.searchQuery = this.scanner.getDeviceAddress().toLowerCase();
        }
        // Null only when this scan gave no address and no earlier query was set.
        if (this.activity.searchQuery == null) {
            showMessage(R.id.title, this.activity.getString(R.string.tagsearch_no_tag));
            Visit currentVisit = this.activity.getApp().currentVisit;
            // searchQuery is null in this branch, so equals returns false and any started visit
            // whose consumer has an RFID loses autoStart.
            if (currentVisit != null && currentVisit.isStarted() && currentVisit.consumer.rfid != null
                    && !currentVisit.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                currentVisit.autoStart = false;
            }
        } else {
            // A null consumer from this lookup leads to the search through planned activities
            // below.
            Cursor consumerCursor = personInfoStore.findByRfid(this.activity.searchQuery);
            ServiceConsumer consumer = PersonInfoStore.consumerFromCursor(consumerCursor);
            consumerCursor.close();
            // The device name and the query are saved on the activity before branching, so
            // TagSearchItemClickListener and the branches below can copy them onto whichever visit
            // is chosen.
            TagSearchActivity.setBtDeviceBatteryStatus(this.activity, this.scanner.deviceName);
            TagSearchActivity.setBtDeviceAddress(this.activity, this.activity.searchQuery);
            if (consumer == null) {
                MessageLog.log("No lock found in db try to find in planend activitis");
                // An exception while walking the planned activities is logged and treated as no
                // match, so the flow still reaches the not-found report.
                try {
                    Vector activities = this.activity.getApp().visitController.getPlannedActivities();
                    if (activities != null && activities.size() > 0) {
                        for (PersonnelActivity plannedActivity : (Vector<PersonnelActivity>) activities) {
                            if (plannedActivity instanceof Visit) {
                                Visit plannedVisit = (Visit) plannedActivity;
                                // Compares the planned consumer's RFID in lower case with the
                                // query; the first matching visit wins.
                                if (plannedVisit.consumer != null && plannedVisit.consumer.rfid != null
                                        && plannedVisit.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                                    consumer = plannedVisit.consumer;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MessageLog.log("Error while searching planned activities for rfid: " + e);
                }
                // Posted only when both lookups miss; the method then falls through to the final
                // dismiss Runnable.
                if (consumer == null) {
                    this.activity.runOnUiThread(new NoConsumerFoundRunnable(this));
                }
            }
            if (consumer != null) {
                VisitInfoStorage visitInfoStorage = new VisitInfoStorage(TagSearchActivity.getContext(this.activity));
                MessageLog.log("Found  " + consumer.firstName + " " + consumer.lastName + " rfid: " + this.activity.searchQuery);
                // Three cases follow on the current visit: started, missing, or present but not
                // yet started.
                Visit currentVisit = this.activity.getApp().currentVisit;
                if (currentVisit != null && currentVisit.isStarted()) {
                    MessageLog.log("TagSearchActivity: Active visit found - doing nothing");
                    // A started visit stays current even when another consumer's tag was scanned;
                    // it auto-starts only when its consumer's RFID equals the query or is null,
                    // for example a null RFID reaches the else branch and sets autoStart to true.
                    if (currentVisit.consumer.rfid != null && !currentVisit.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                        currentVisit.autoStart = false;
                    } else {
                        currentVisit.autoStart = true;
                    }
                    currentVisit.presenceVerificationMethod = "STT-BT-TAG";
                    currentVisit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                    this.activity.getApp().currentVisit = currentVisit;
                    Intent visitIntent = new Intent(this.activity, VisitActivity.class);
                    visitIntent.putExtra("tagsearchActivity", true);
                    visitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.activity.startActivity(visitIntent);
                    // hasActiveVisit is cleared and the progress dialog dismissed before
                    // finishing, the same as in the other launch branches.
                    this.activity.getApp().hasActiveVisit = false;
                    if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }
                    this.activity.finish();
                } else if (currentVisit == null) {
                    // The consumer's stored visits become the result list, and the loop stops at
                    // the first started one.
                    this.activity.results = visitInfoStorage.getVisitsForConsumer(consumer);
                    Iterator resultIterator = this.activity.results.iterator();
                    Visit startedVisit = null;
                    while (resultIterator.hasNext()) {
                        Visit resultVisit = (Visit) resultIterator.next();
                        // Unstarted visits passed over have performedServices set to null; visits
                        // after the first started one are not reached.
                        if (!resultVisit.isStarted()) {
                            resultVisit.performedServices = null;
                        }
                        if (resultVisit.isStarted()) {
                            startedVisit = resultVisit;
                            break;
                        }
                    }
                    if (startedVisit == null) {
                        // No started visit for this consumer: offer an unplanned one in the list
                        Visit unplannedVisit = new Visit();
                        // "@@Unplanned" is the marker TagSearchItemClickListener tests for when
                        // this row is tapped.
                        unplannedVisit.description = "@@Unplanned";
                        unplannedVisit.consumer = consumer;
                        this.activity.results.add(unplannedVisit);
                        this.activity.runOnUiThread(new RefreshVisitsTask(this));
                    } else {
                        MessageLog.log("Found a started visit");
                        startedVisit.autoStart = true;
                        startedVisit.presenceVerificationMethod = "STT-BT-TAG";
                        startedVisit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                        // Locks are loaded only when missing, and the cursor is closed when one
                        // was returned.
                        if (startedVisit.consumer.locks == null) {
                            Cursor lockCursor = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(startedVisit.consumer.serverId);
                            startedVisit.consumer.locks = LockInfoStore.readLockInfoListSafely(lockCursor);
                            if (lockCursor != null) {
                                lockCursor.close();
                            }
                        }
                        this.activity.getApp().currentVisit = startedVisit;
                        Intent visitIntent = new Intent(this.activity.getApplicationContext(), VisitActivity.class);
                        visitIntent.putExtra("tagsearchActivity", true);
                        visitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.activity.startActivity(visitIntent);
                        this.activity.getApp().hasActiveVisit = false;
                        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                            this.activity.progressDialog.dismiss();
                        }
                        this.activity.finish();
                        // This return skips the final dismiss Runnable; the progress dialog was
                        // already dismissed above if it was showing.
                        return;
                    }
                } else if (currentVisit.consumer.rfid != null && currentVisit.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                    currentVisit.autoStart = true;
                    currentVisit.presenceVerificationMethod = "STT-BT-TAG";
                    currentVisit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                    this.activity.getApp().currentVisit = currentVisit;
                    Intent intent = new Intent(this.activity, VisitActivity.class);
                    intent.putExtra("tagsearchActivity", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.activity.startActivity(intent);
                    this.activity.getApp().hasActiveVisit = false;
                    if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }
                    this.activity.finish();
                } else {
                    // Reached when an unstarted visit for a different consumer, or one with no
                    // RFID, is current.
                    this.activity.runOnUiThread(new ConsumerNotFoundTask(this));
                }
            }
        }
        // Posted after every path through this method except the early return in the started-visit
        // branch, including the no-tag and not-found cases.
        this.activity.runOnUiThread(new DismissDialogSafely(this));
    }
}
