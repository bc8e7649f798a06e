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

    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        Object tag = view.getTag();
        if (tag instanceof Visit) {
            Visit visit = (Visit) tag;
            if (visit.description == "@@Unplanned") {
                TagSearchActivity tagSearchActivity = this.activity;
                ServiceConsumer serviceConsumer = visit.consumer;
                Intent intent = new Intent(tagSearchActivity, VisitActivity.class);
                Visit visit2 = new Visit();
                visit2.consumer = serviceConsumer;
                visit2.autoStart = true;
                visit2.name = tagSearchActivity.getText(R.string.missing_planned_visit).toString();
                visit2.presenceVerificationMethod = "STT-BT-TAG";
                visit2.btDeviceBatteryStatus = tagSearchActivity.btDeviceBatteryStatus;
                visit2.btDeviceAddress = tagSearchActivity.btDeviceAddress;
                if (visit2.consumer.locks == null) {
                    Cursor queryLockInfoByServerPersonId = new LockInfoStore(tagSearchActivity.getApplicationContext()).queryLockInfoByServerPersonId(visit2.consumer.serverId);
                    visit2.consumer.locks = LockInfoStore.readLockInfoListSafely(queryLockInfoByServerPersonId);
                    if (queryLockInfoByServerPersonId != null) {
                        queryLockInfoByServerPersonId.close();
                    }
                }
                tagSearchActivity.getApp().currentVisit = visit2;
                tagSearchActivity.startActivity(intent);
                tagSearchActivity.finish();
                return;
            }
            Intent intent2 = new Intent(this.activity, VisitActivity.class);
            visit.autoStart = true;
            visit.presenceVerificationMethod = "STT-BT-TAG";
            visit.btDeviceBatteryStatus = TagSearchActivity.getBtDeviceBatteryStatus(this.activity);
            visit.btDeviceAddress = TagSearchActivity.getBtDeviceAddress(this.activity);
            if (visit.consumer.locks == null) {
                Cursor queryLockInfoByServerPersonId2 = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(visit.consumer.serverId);
                visit.consumer.locks = LockInfoStore.readLockInfoListSafely(queryLockInfoByServerPersonId2);
                if (queryLockInfoByServerPersonId2 != null) {
                    queryLockInfoByServerPersonId2.close();
                }
            }
            this.activity.getApp().currentVisit = visit;
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent2.putExtra("tagsearchActivity", true);
            this.activity.startActivity(intent2);
            Vector activities = this.activity.getApp().visitController.getPlannedActivities();
            this.activity.getApp().visitController.submitActivity((PersonnelActivity) visit);
            activities.add(visit);
            this.activity.finish();
        }
    }
}
