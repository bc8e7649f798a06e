/*
 * Shows the visits found for a tag search and turns a chosen result into a new visit. onStart
 * clears any previous progress dialog. For a logged-in user it then shows a new one and starts a
 * ClassicLocksTask on a minimum-priority thread, chained to a TagSearchTask built from this
 * activity and a shared LockScanner. showResults fills the list and title from a Vector of Visit
 * objects. startVisit builds a Visit carrying the stored Bluetooth device fields, stores it as
 * SessionManager.currentVisit and hands over to VisitActivity. NFC foreground dispatch runs only
 * while the activity is resumed.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.evvitor.sttmobile.visit.Visit;

import unnamed.ClassicLocksTask;
import unnamed.LockInfoStore;
import unnamed.LockScanner;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.SectionedAdapter;
import unnamed.SessionManager;
import unnamed.TagSearchCancelListener;
import unnamed.TagSearchItemClickListener;
import unnamed.TagSearchTask;
import unnamed.VisitListAdapter;

public class TagSearchActivity extends SttMobileListActivity {
    public String searchQuery;
    public Vector results;
    private NfcForegroundHelper nfcHelper;

    /**
     * Copied into the visit by startVisit; null unless set through the static setters.
     */
    public String btDeviceBatteryStatus = null;
    public String btDeviceAddress = null;


    private static int listMode = 1;
    public ProgressDialog progressDialog = null;
    private Context context;
    private static String logTag = "tagsearchActivity";
    private static int retryCount = 0;


    public static String getBtDeviceBatteryStatus(TagSearchActivity activity) {
        return activity.btDeviceBatteryStatus;
    }

    /**
     * The static setters return the value they store, so they can be used inside an expression.
     */
    public static String setBtDeviceBatteryStatus(TagSearchActivity activity, String batteryStatus) {
        activity.btDeviceBatteryStatus = batteryStatus;
        return batteryStatus;
    }

    public static String getBtDeviceAddress(TagSearchActivity activity) {
        return activity.btDeviceAddress;
    }

    public static String setBtDeviceAddress(TagSearchActivity activity, String address) {
        activity.btDeviceAddress = address;
        return address;
    }

    public static Context getContext(TagSearchActivity activity) {
        return activity.context;
    }

    @Override
    public void onPause(){
        super.onPause();

        MessageLog.log("TagSearchActivity Notvisible");
        nfcHelper.disableForegroundDispatch();
    }

    @Override
    public void onResume(){
        super.onResume();

        MessageLog.log("TagSearchActivity Visible");
        // Logged-out users are sent to LoginActivity, and this activity finishes before foreground
        // dispatch is turned on.
        if (!getApp().isLoggedIn()) {
            // Not logged in: go to LoginActivity instead
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
            return;
        }

        nfcHelper.enableForegroundDispatch(); // Start listening for tags only when in foreground
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Mode 0, unlike the registration mode used by TagRegistrationActivity.
        nfcHelper = new NfcForegroundHelper(this, 0);

        // Kept for the list adapter built in showResults and exposed through getContext.
        context = this;

        setContentView(R.layout.tagsearch_list);
        final TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(this.getText(R.string.tagsearch_title));
        final Button cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new TagSearchCancelListener(this));

        final ListView listView = getListView();
        listView.setTextFilterEnabled(true);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new TagSearchItemClickListener(this));

    }


    @Override
    protected void onStart() {
        super.onStart();
        // Exceptions from dismissing are swallowed and the field is nulled in every case, so the
        // new dialog always replaces the old reference.
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

            progressDialog = null;
        }

        // Logged-out users are redirected in onResume, so no dialog or scan is started for them.
        if (!getApp().isLoggedIn()) {
            return;
        }

        progressDialog = ProgressDialog.show(this, "", this.getText(R.string.loading), true);


        LockScanner scanner = null;
        scanner = new LockScanner();

        Context context = null;
        context = getApplicationContext();


        TagSearchTask m1 = null;
        m1 = new TagSearchTask(this, scanner);
        getApp();
        ClassicLocksTask m2 = null;
        // One scanner instance is shared by both tasks; only ClassicLocksTask runs on the new
        // thread, and it holds the TagSearchTask as its third argument.
        m2 = new ClassicLocksTask(scanner, context, m1);
        Thread t1 = null;
        t1 = new Thread(m2);
        // Priority 1 equals Thread.MIN_PRIORITY, so the lock scan yields to the UI thread.
        t1.setPriority(1);
        t1.start();
    }

    public final void showResults(Vector visits) {
        VisitListAdapter adapter;
        SectionedAdapter sectionedAdapter = new SectionedAdapter(this);

        // An empty Vector still installs an empty sectioned adapter, which clears the list, but
        // the title is left unchanged.
        if (visits.size() > 0) {

            adapter = new VisitListAdapter(context, R.layout.searchresults_list_row, visits);
            sectionedAdapter.addSection(getString(R.string.sectiontitle_searchresults), adapter);
            // The title names only the first visit's consumer: the prefix, first name, last name
            // and suffix are joined by single spaces.
            ServiceConsumer service_consumer = ((Visit) visits.get(0)).consumer;

            String title = null;
            title = getString(R.string.tagsearch_title_prefix) + " " + service_consumer.firstName + " " + service_consumer.lastName + " "
                    + getString(R.string.tagsearch_title_suffix);


            MessageLog.log(title);
            ((TextView) findViewById(R.id.title)).setText(title);
        }
        this.setListAdapter(sectionedAdapter);
    }

    protected final void startVisit(ServiceConsumer service_consumer) {
        Intent intent = new Intent(this, se.evvitor.sttmobile.activity.VisitActivity.class);
        Visit visit = new Visit();
        visit.consumer = service_consumer;
        visit.autoStart = true;
        visit.name = getText(R.string.visittype_PeriodicVisit).toString();
        visit.presenceVerificationMethod = "STT-BT-TAG";
        // Bluetooth device details
        visit.btDeviceBatteryStatus = btDeviceBatteryStatus;
        visit.btDeviceAddress = btDeviceAddress;
        // Locks are loaded from LockInfoStore by the consumer's serverId only when the consumer
        // has none yet; the cursor is closed only when it is non-null.
        if (visit.consumer.locks == null) {
            LockInfoStore locksStore = new LockInfoStore(
                    getApplicationContext());
            Cursor cursor = locksStore
                    .queryLockInfoByServerPersonId(visit.consumer.serverId);
            visit.consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
            if (cursor != null)
                cursor.close();

        }
        SessionManager appServices = getApp();
        // The new visit reaches VisitActivity only through this shared field, since the intent
        // carries no extras, so it must be set before startActivity.
        appServices.currentVisit = visit;

        startActivity(intent);
        // finish removes the search screen, so going back from the visit does not return here.
        finish();
    }


    /**
     * Repeats the dialog reset and scan start of onStart, without its login check.
     */
    private void loadVisits() {
        if (progressDialog != null) {
            if (progressDialog.isShowing())
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }

            progressDialog = null;
        }

        progressDialog = ProgressDialog.show(this, "", this.getText(R.string.loading), true);


        LockScanner scanner = null;
        scanner = new LockScanner();

        Context context = null;
        context = getApplicationContext();


        TagSearchTask m1 = null;
        m1 = new TagSearchTask(this, scanner);
        getApp();
        ClassicLocksTask m2 = null;
        m2 = new ClassicLocksTask(scanner, context, m1);
        Thread t1 = null;
        t1 = new Thread(m2);
        t1.setPriority(1);
        t1.start();
    }
}
