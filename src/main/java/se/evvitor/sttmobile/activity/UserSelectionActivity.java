/*
 * Shows the stored user names as a list so the current user can be chosen, and hands each tap to
 * UserSelectedListener. The list is rebuilt every time the activity starts. NFC foreground
 * dispatch is switched on in onResume and off in onPause, so it is active only while the screen is
 * visible.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.widget.ListView;

import java.util.Vector;

import se.evvitor.sttmobile.R;

import unnamed.ActivityHeaderHelper;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.UserListAdapter;
import unnamed.UserNameStore;
import unnamed.UserSelectedListener;

/**
 * Activity for choosing current user
 */
public class UserSelectionActivity extends SttMobileListActivity {
    /**
     * Holds the names last loaded in onStart and is the same collection the list adapter shows.
     */
    public Vector items;

    private NfcForegroundHelper visibilityTracker;

    @Override
    public void onPause() {
        super.onPause();
        MessageLog.log("UserSelectionActivity Notvisible");
        visibilityTracker.disableForegroundDispatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageLog.log("UserSelectionActivity Visible");
        visibilityTracker.enableForegroundDispatch();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onResume and onPause run, because both call it without a null check.
        visibilityTracker = new NfcForegroundHelper(this, 0);
        setContentView(R.layout.user_select);
        ActivityHeaderHelper.refreshTitle(this);

        final ListView lv = getListView();

        lv.setTextFilterEnabled(true);

        lv.setOnItemClickListener(new UserSelectedListener(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reload the user name list
        items = UserNameStore.loadUserNames(false, this);
        setListAdapter(new UserListAdapter(this, this, R.layout.user, items));
    }


}
