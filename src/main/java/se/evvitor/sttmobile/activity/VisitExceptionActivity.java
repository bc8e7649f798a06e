/*
 * Lets the user pick a visit exception from two tabs: one lists the cancelled (open) exceptions
 * and one lists the missed (alarm) exceptions, both taken from the app's visit controller. One
 * VisitExceptionItemClickListener serves both lists. The static accessors let helper classes read
 * and store selectedValue on a given instance. onCreateDialog builds a confirmation dialog and a
 * note-entry dialog whose OK buttons are handled by separate listener classes. Pressing back
 * returns RESULT_CANCELED to the caller, and resuming without a logged-in user redirects to
 * LoginActivity.
 */
package se.evvitor.sttmobile.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import se.evvitor.sttmobile.R;

import unnamed.ExceptionDialogCancelListener;
import unnamed.ExceptionNoteDialogListener;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.TabStyle;
import unnamed.TesListAdapter;
import unnamed.VisitExceptionItemClickListener;

/**
 * Activity for choosing a visit exception.
 */
public class VisitExceptionActivity extends SttMobileTabActivity
{
	/**
	 * Null until setSelectedValue is called; only the static accessors below touch it.
	 */
	private String selectedValue;
    private NfcForegroundHelper visibilityTracker;

    // dialog ids
	private static final int dialogConfirm = 0;
	/**
	 * onCreateDialog recognises only these two ids; for any other id it returns null.
	 */
	private static final int dialogInput = 1;


    public static String getSelectedValue(VisitExceptionActivity activity)
    {
        return activity.selectedValue;
    }
    /**
     * Returns the value it stored, so a caller can assign it and use it in one expression.
     */
    public static String setSelectedValue(VisitExceptionActivity activity, String aSelectedValue)
    {
        activity.selectedValue = aSelectedValue;
        return aSelectedValue;
    }

    @Override
    public void onPause() {
        super.onPause();
        MessageLog.log("VisitExceptionActivity Notvisible");
        visibilityTracker.disableForegroundDispatch();
    }

    @Override
    public void onResume() {
        super.onResume();
        MessageLog.log("VisitExceptionActivity Visible");
        // Checked on every resume, not only at creation, so a user who is no longer logged in when
        // the screen returns is also sent to login. Foreground dispatch is left off in that branch
        // because the activity is finishing.
        if (!getApp().isLoggedIn()) {
            // No user - skip this activity
            Intent preferencesIntent = new Intent(this, LoginActivity.class);
            startActivity(preferencesIntent);
            finish();
        }else {
            visibilityTracker.enableForegroundDispatch();
        }
    }
	
	@Override
    /** Shows the lists of possible exceptions. */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created before onResume, which uses it.
        visibilityTracker = new NfcForegroundHelper(this, 0);

        setContentView(R.layout.exceptions);
        TabHost tabHost = getTabHost();

        // Tab for Open exception
        TabHost.TabSpec spec;
        // The tab tag is the same localised text as its label, so the tag changes with the locale.
        spec = tabHost.newTabSpec(getText(R.string.open_exception).toString())
                .setIndicator(getText(R.string.open_exception))
                .setContent(R.id.open_exception_listview);
        tabHost.addTab(spec);

        // Tab for Alarm exceptions
        spec = tabHost.newTabSpec(getText(R.string.alarm_exception).toString())
                .setIndicator(getText(R.string.alarm_exception))
                .setContent(R.id.alarm_exception_listview);
        tabHost.addTab(spec);

        // Lists for both tabs
        ListView open_list = (ListView) findViewById(R.id.open_exception_listview);
        // Exception rows reuse the user row layout.
        open_list.setAdapter(new TesListAdapter(this, R.layout.user, getApp().visitController.getCancelledExceptions()));
        ListView alarm_list = (ListView) findViewById(R.id.alarm_exception_listview);
        alarm_list.setAdapter(new TesListAdapter(this, R.layout.user, getApp().visitController.getMissedExceptions()));


        // The open exception tab is shown first.
        tabHost.setCurrentTab(0);
        VisitExceptionItemClickListener visitExceptionItemClickListener = new VisitExceptionItemClickListener(this);
        alarm_list.setOnItemClickListener(visitExceptionItemClickListener);
        open_list.setOnItemClickListener(visitExceptionItemClickListener);

        // Called after both tabs are added so the scaling covers each of them.
        TabStyle.scaleTabHeights(getTabWidget());

    }

	@Override 
	public void onBackPressed() {
		// The framework's default back handling is not called; finish() is called instead, so the
		// caller always receives RESULT_CANCELED with an intent naming VisitActivity.
		setResult(RESULT_CANCELED, new Intent(this, VisitActivity.class));
		this.finish();
	}

	@Override
	public void onDestroy()	{
		super.onDestroy();
	}	
	
	/** Handling the dialog creation. */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert = null;
	    // With managed dialogs, Android builds each id once and reuses the result, so these
	    // builders run only on the first show of each dialog.
	    switch(id) {
	    	case dialogConfirm:
                builder.setMessage(getText(R.string.undetermined_exception))
	    	           .setCancelable(true)
                       .setPositiveButton(getText(R.string.ok), new ExceptionDialogCancelListener(this));
	    		alert = builder.create();	    		
				break;
	    	case dialogInput:
                LayoutInflater factory = LayoutInflater.from(this);
                // Inflated with no parent because setView below places it inside the dialog.
                final View input = factory.inflate(R.layout.one_line_textbox, null);
                EditText noteEditText = (EditText) input.findViewById(R.id.one_line_textbox_edittext);
                noteEditText.setHint(getString(R.string.visit_exception_note_hint));
                alert = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.visit_exception_note_title))
                .setView(input)
                .setPositiveButton(R.string.ok, new ExceptionNoteDialogListener(this,input))
                .create();
	    		break;
	    }
		return alert;
	}


	
}
