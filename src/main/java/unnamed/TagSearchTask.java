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
    final TagSearchActivity activity;
    private LockScanner scanner;

    public TagSearchTask(TagSearchActivity tagSearchActivity, LockScanner lockScanner) {
        this.activity = tagSearchActivity;
        this.scanner = lockScanner;
    }

    public final void onSearchCompleted() {
        Visit visit = this.activity.getApp().currentVisit;
        if (visit != null && visit.isStarted()) {
            visit.autoStart = false;
        }
        this.activity.runOnUiThread(new DismissDialogIfShowing(this));
    }

    void showMessage(int i, CharSequence charSequence) {
        if (charSequence != null) {
            final String charSequence2 = charSequence.toString();
            this.activity.runOnUiThread(new SetTextRunnable(this, i, charSequence2));
        }
    }

    public final void onLocksFound(Vector vector) {
        PersonInfoStore personInfoStore = new PersonInfoStore(TagSearchActivity.getContext(this.activity));
        if (this.scanner.getDeviceAddress() != null) {
            this.activity.searchQuery = this.scanner.getDeviceAddress().toLowerCase();
        }
        if (this.activity.searchQuery == null) {
            showMessage(R.id.title, this.activity.getString(R.string.tagsearch_no_tag));
            Visit visit2 = this.activity.getApp().currentVisit;
            if (visit2 != null && visit2.isStarted() && visit2.consumer.rfid != null
                    && !visit2.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                visit2.autoStart = false;
            }
        } else {
            Cursor findByRfid = personInfoStore.findByRfid(this.activity.searchQuery);
            ServiceConsumer consumerFromCursor = PersonInfoStore.consumerFromCursor(findByRfid);
            findByRfid.close();
            TagSearchActivity.setBtDeviceBatteryStatus(this.activity, this.scanner.deviceName);
            TagSearchActivity.setBtDeviceAddress(this.activity, this.activity.searchQuery);
            if (consumerFromCursor == null) {
                MessageLog.log("No lock found in db try to find in planend activitis");
                try {
                    Vector activities = this.activity.getApp().visitController.getPlannedActivities();
                    if (activities != null && activities.size() > 0) {
                        for (PersonnelActivity personnelActivity2 : (Vector<PersonnelActivity>) activities) {
                            if (personnelActivity2 instanceof Visit) {
                                Visit visit3 = (Visit) personnelActivity2;
                                if (visit3.consumer != null && visit3.consumer.rfid != null
                                        && visit3.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                                    consumerFromCursor = visit3.consumer;
                                    break;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    MessageLog.log("Error while searching planned activities for rfid: " + e);
                }
                if (consumerFromCursor == null) {
                    this.activity.runOnUiThread(new NoConsumerFoundRunnable(this));
                }
            }
            if (consumerFromCursor != null) {
                VisitInfoStorage visitInfoStorage = new VisitInfoStorage(TagSearchActivity.getContext(this.activity));
                MessageLog.log("Found  " + consumerFromCursor.firstName + " " + consumerFromCursor.lastName + " rfid: " + this.activity.searchQuery);
                Visit visit4 = this.activity.getApp().currentVisit;
                if (visit4 != null && visit4.isStarted()) {
                    MessageLog.log("TagSearchActivity: Active visit found - doing nothing");
                    if (visit4.consumer.rfid != null && !visit4.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                        visit4.autoStart = false;
                    } else {
                        visit4.autoStart = true;
                    }
                    visit4.presenceVerificationMethod = "STT-BT-TAG";
                    visit4.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                    this.activity.getApp().currentVisit = visit4;
                    Intent intent2 = new Intent(this.activity, VisitActivity.class);
                    intent2.putExtra("tagsearchActivity", true);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    this.activity.startActivity(intent2);
                    this.activity.getApp().hasActiveVisit = false;
                    if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                        this.activity.progressDialog.dismiss();
                    }
                    this.activity.finish();
                } else if (visit4 == null) {
                    this.activity.results = visitInfoStorage.getVisitsForConsumer(consumerFromCursor);
                    Iterator it2 = this.activity.results.iterator();
                    Visit startedVisit = null;
                    while (it2.hasNext()) {
                        Visit visit6 = (Visit) it2.next();
                        if (!visit6.isStarted()) {
                            visit6.performedServices = null;
                        }
                        if (visit6.isStarted()) {
                            startedVisit = visit6;
                            break;
                        }
                    }
                    if (startedVisit == null) {
                        // No started visit for this consumer: offer an unplanned one in the list
                        Visit visit7 = new Visit();
                        visit7.description = "@@Unplanned";
                        visit7.consumer = consumerFromCursor;
                        this.activity.results.add(visit7);
                        this.activity.runOnUiThread(new RefreshVisitsTask(this));
                    } else {
                        MessageLog.log("Found a started visit");
                        startedVisit.autoStart = true;
                        startedVisit.presenceVerificationMethod = "STT-BT-TAG";
                        startedVisit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                        if (startedVisit.consumer.locks == null) {
                            Cursor lockCursor = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(startedVisit.consumer.serverId);
                            startedVisit.consumer.locks = LockInfoStore.readLockInfoListSafely(lockCursor);
                            if (lockCursor != null) {
                                lockCursor.close();
                            }
                        }
                        this.activity.getApp().currentVisit = startedVisit;
                        Intent intent3 = new Intent(this.activity.getApplicationContext(), VisitActivity.class);
                        intent3.putExtra("tagsearchActivity", true);
                        intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        this.activity.startActivity(intent3);
                        this.activity.getApp().hasActiveVisit = false;
                        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
                            this.activity.progressDialog.dismiss();
                        }
                        this.activity.finish();
                        return;
                    }
                } else if (visit4.consumer.rfid != null && visit4.consumer.rfid.toLowerCase().equals(this.activity.searchQuery)) {
                    visit4.autoStart = true;
                    visit4.presenceVerificationMethod = "STT-BT-TAG";
                    visit4.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
                    this.activity.getApp().currentVisit = visit4;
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
                    this.activity.runOnUiThread(new ConsumerNotFoundTask(this));
                }
            }
        }
        this.activity.runOnUiThread(new DismissDialogSafely(this));
    }
}
