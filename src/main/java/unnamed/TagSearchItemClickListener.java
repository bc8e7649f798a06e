/*
 * Opens VisitActivity for the visit a user taps in the tag search results; rows whose tag is not a
 * Visit are ignored. The placeholder row marked "@@Unplanned" becomes a new auto-starting visit
 * for its consumer. Any other visit is marked to auto-start with tag presence verification,
 * submitted to the visit controller and appended to the planned activities. In both cases the
 * consumer's locks are loaded when missing, the visit becomes the session's current visit and the
 * search screen finishes.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.TagSearchActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;
import se.evvitor.sttmobile.R;

public final class TagSearchItemClickListener implements AdapterView.OnItemClickListener {
    private TagSearchActivity activity;

    public TagSearchItemClickListener(TagSearchActivity tagSearchActivity) {
        this.activity = tagSearchActivity;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag instanceof Visit) {
            Visit visit = (Visit) tag;
            // Matches the placeholder row that TagSearchTask adds when a consumer has no started
            // visit; both sides are the same string literal, which Java interns, so this reference
            // test holds for that row.
            if (visit.description == "@@Unplanned") {
                TagSearchActivity tagSearchActivity = this.activity;
                ServiceConsumer serviceConsumer = visit.consumer;
                Intent intent = new Intent(tagSearchActivity, VisitActivity.class);
                // A fresh Visit is built instead of reusing the placeholder, so only the consumer
                // carries over and the name comes from R.string.missing_planned_visit.
                Visit unplannedVisit = new Visit();
                unplannedVisit.consumer = serviceConsumer;
                unplannedVisit.autoStart = true;
                unplannedVisit.name = tagSearchActivity.getText(R.string.missing_planned_visit).toString();
                unplannedVisit.presenceVerificationMethod = "STT-BT-TAG";
                // The Bluetooth values were stored on the activity by TagSearchTask.onLocksFound
                // when the tag was scanned.
                unplannedVisit.btDeviceBatteryStatus = tagSearchActivity.btDeviceBatteryStatus;
                unplannedVisit.btDeviceAddress = tagSearchActivity.btDeviceAddress;
                // Locks are queried only when the consumer has none loaded; the cursor is closed
                // after reading, and the null check covers a query that returns no cursor.
                if (unplannedVisit.consumer.locks == null) {
                    Cursor lockCursor = new LockInfoStore(tagSearchActivity.getApplicationContext()).queryLockInfoByServerPersonId(unplannedVisit.consumer.serverId);
                    unplannedVisit.consumer.locks = LockInfoStore.readLockInfoListSafely(lockCursor);
                    if (lockCursor != null) {
                        lockCursor.close();
                    }
                }
                tagSearchActivity.getApp().currentVisit = unplannedVisit;
                // The visit screen starts before the search screen finishes, so back navigation
                // does not return to the search.
                tagSearchActivity.startActivity(intent);
                tagSearchActivity.finish();
                return;
            }
            Intent visitIntent = new Intent(this.activity, VisitActivity.class);
            visit.autoStart = true;
            // Marks the visit as verified by the Bluetooth tag and copies the scanned device data
            // onto it.
            visit.presenceVerificationMethod = "STT-BT-TAG";
            visit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
            visit.btDeviceAddress = TagSearchActivity.getBtDeviceAddress(this.activity);
            if (visit.consumer.locks == null) {
                Cursor lockCursor = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(visit.consumer.serverId);
                visit.consumer.locks = LockInfoStore.readLockInfoListSafely(lockCursor);
                if (lockCursor != null) {
                    lockCursor.close();
                }
            }
            this.activity.getApp().currentVisit = visit;
            // CLEAR_TOP with SINGLE_TOP brings an existing VisitActivity to the front and removes
            // the activities above it instead of stacking a new one; the extra marks the launch as
            // coming from tag search.
            visitIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            visitIntent.putExtra("tagsearchActivity", true);
            this.activity.startActivity(visitIntent);
            // The list is fetched before submitActivity, and the visit is appended to that same
            // list afterwards.
            Vector activities = this.activity.getApp().visitController.getPlannedActivities();
            this.activity.getApp().visitController.submitActivity((PersonnelActivity) visit);
            activities.add(visit);
            this.activity.finish();
        }
    }
}
