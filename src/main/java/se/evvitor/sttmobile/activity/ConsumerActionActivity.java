/*
 * Works out which service consumer the screen is for, then opens the lock-admin flow, lists that
 * consumer's planned visits, or starts a new visit at once. For a VIEW intent the consumer is
 * looked up by RFID tag extra or by the intent's data URI; other intents carry it in a "myObject"
 * extra. Resolution runs in onStart, so it repeats each time the activity becomes visible, while
 * onResume sends the user to login when not logged in. Both startVisit and openLockAdminVisit
 * store a new Visit in getApp().currentVisit and finish this activity.
 */
package se.evvitor.sttmobile.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;

import java.util.Vector;

import se.evvitor.sttmobile.PersonInfoContentProvider;
import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.storage.schema.PersonInfoTable;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.MessageLog;
import unnamed.LockInfoStore;
import unnamed.PersonInfoStore;
import unnamed.SectionedAdapter;
import unnamed.ActivityHeaderHelper;
import unnamed.VisitItemClickListener;
import unnamed.ConsumerActionStartVisitListener;
import unnamed.VisitLocksCallback;
import unnamed.PersonnelArrayAdapter;

public class ConsumerActionActivity extends SttMobileListActivity {
    /**
     * Filled in onStart and kept across later starts; the static accessor below exposes it to code
     * holding the activity.
     */
    private ServiceConsumer consumer=null;

    public static ServiceConsumer getConsumer(ConsumerActionActivity act) {
        return act.consumer;
    }

    /**
     * Intent extra key for the scanned tag id string.
     */
    private static String TAG_ID_EXTRA ="TagId";
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consumer_list);
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // The item click listener is given this activity.
        lv.setOnItemClickListener(new VisitItemClickListener(this));

    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the named column is absent from
     * the cursor.
     */
    private static String getColumnString(Cursor c, PersonInfoTable column) {
        return c.getString(c.getColumnIndexOrThrow(column.getCOLUMN_NAME()));
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        String action = intent.getAction();
        // VIEW intents resolve the consumer through the content provider; all other intents read
        // it from extras.
        if (Intent.ACTION_VIEW.equals(action)) {
            String tagId = intent.getStringExtra(TAG_ID_EXTRA);

            if (tagId != null) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
                // The preference defaults to false when unset.
                Boolean demoMode = sharedPref.getBoolean("tag_demo_mode", false);
                if (demoMode) {
                    String demoTagId = null;
                    // The planned-activity collection is raw, hence the cast; in demo mode the
                    // scanned tag is ignored and the first Visit whose consumer has an rfid wins.
                    for (PersonnelActivity activity : (Vector<PersonnelActivity>) getApp().visitController.getPlannedActivities()) {
                        // Try to pick the first tagId from visits.
                        if (activity instanceof Visit) {
                            Visit v = (Visit) activity;
                            if (v.consumer != null) {
                                if (v.consumer.rfid != null) {
                                    demoTagId = v.consumer.rfid;
                                    break;
                                }
                            }
                        }
                    }
                    // If no planned visit has an rfid, consumer keeps its earlier value, which is
                    // null on the first start and leads to finish below.
                    if (demoTagId != null) {
                        Uri consumerUri =
                            Uri.withAppendedPath(PersonInfoContentProvider.RFID_URI,
                                                 demoTagId);

                        // The tag id is appended as a path segment to RFID_URI; the cursor is
                        // closed only after the consumer has been read from it.
                        Cursor cursor = getContentResolver().query(consumerUri, null, null, null, null);
                        consumer = PersonInfoStore.consumerFromCursor(cursor);
                        if(cursor != null) {
                            cursor.close();
                        }

                    }
                } else {
                    Uri consumerUri =
                        Uri.withAppendedPath(PersonInfoContentProvider.RFID_URI,
                                             tagId);

                    Cursor cursor = getContentResolver().query(consumerUri, null, null, null, null);
                    consumer = PersonInfoStore.consumerFromCursor(cursor);
                    if(cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                // Without a tag extra the intent's own data URI is queried.
                Cursor cursor = getContentResolver().query(intent.getData(), null, null, null, null);
                consumer = PersonInfoStore.consumerFromCursor(cursor);
                if(cursor != null) {
                    cursor.close();
                }
            }

            //validate input
            if(consumer != null)
            {

            }
            else
            {
                // The return stops the title and list setup from running without a consumer.
                finish(); // somehow got here wo extras
                return;
            }
        }
        else if(intent!=null) {
            Bundle extras = getIntent().getExtras();

            if(extras !=null) {
                // The consumer object is read from the "myObject" extra and cast to
                // ServiceConsumer.
                consumer = (ServiceConsumer)extras.get("myObject");
            }
        }

        ActivityHeaderHelper.setTitle(this, consumer.getName());

        Button btn = new Button(this);
        btn.setText(getText(R.string.cancel));

        // onStart can run more than once on the same activity, so this guard keeps the list to a
        // single footer.
        if (getListView().getFooterViewsCount() == 0) {
            getListView().addFooterView(btn);
        }

        btn.setOnClickListener(new ConsumerActionStartVisitListener(this));

        SectionedAdapter adapter = new SectionedAdapter(this);

        Vector<PersonnelActivity> activityList = getApp().visitController.findPlannedVisitsFor(consumer);
        // Lock-admin mode takes precedence over planned visits; with neither, startVisit runs and
        // the return skips setting the list adapter.
        if(getApp().settings.isLockAdminMode()) {
        	openLockAdminVisit(consumer);
        }
        else if(activityList.size() > 0) {
            // The planned visits become one titled section of the sectioned adapter.
            adapter.addSection(getString(R.string.ContinueWorkForPerson), new PersonnelArrayAdapter(this, R.layout.list_item_activity, activityList));
        }
        else {
			startVisit(consumer);
			return;
		}
        setListAdapter(adapter);
    }

    /**
     * Stores a new visit as currentVisit, starts an asynchronous lock-info fetch whose callback
     * receives that visit, and finishes right away without waiting for the result.
     */
    private void openLockAdminVisit(ServiceConsumer si){

    	Visit v = new Visit();
		v.consumer = si;
		v.name = getText(R.string.cancel).toString();
		getApp().currentVisit = v;
		
		try{
			
			LockInfoStore lis = new LockInfoStore(this.getApplicationContext());
			lis.fetchLockInfoAsync(v.consumer, new VisitLocksCallback(this, v));

		}catch(Exception ex){
			MessageLog.log("ConsumerActionActivity:openLockAdminVisit:" + ex.getMessage() + "\n\r" + ex.getStackTrace());
		}
		finish();
    }
    
    /**
     * Prepares a visit that does not start automatically and opens VisitActivity for it.
     */
    public final void startVisit(ServiceConsumer sc) {
        Intent intent = new Intent(this, VisitActivity.class);

        Visit v = new Visit();
        v.consumer = sc;
        v.autoStart = false;
        v.name = getText(R.string.cancel).toString();

		// Lock info is loaded from local storage only when the consumer has none yet; the cursor
		// is closed after reading.
		if(v.consumer.locks == null){
			LockInfoStore lis = new LockInfoStore(this.getApplicationContext());
			Cursor c = lis.queryLockInfoByServerPersonId(v.consumer.serverId);
			v.consumer.locks = LockInfoStore.readLockInfoListSafely(c);
			if(c != null){
				c.close();
			}
		}

        // currentVisit is assigned before startActivity, so it is in place when the new screen
        // starts.
        getApp().currentVisit = v;

        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MessageLog.log("ConsumerActionActivity visible");

        // Checked on every resume, so returning while logged out sends the user to the login
        // screen and closes this one.
        if(!getApp().isLoggedIn()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageLog.log("ConsumerActionActivity NotVisible");
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        // A long press of the menu key is always reported as handled; other keys return whatever
        // the superclass returned.
        if (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) {
            handled = true;
        }
        return handled;
    }
}
