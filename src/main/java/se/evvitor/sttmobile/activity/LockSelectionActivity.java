/*
 * Lets the user pick a lock: started with a "LockId" extra, it hides itself and starts a session
 * for that id at once; otherwise it lists the team list and passes item clicks to
 * LockSelectionItemClickListener. Resume redirects to login when logged out.
 */
package se.evvitor.sttmobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import se.evvitor.sttmobile.R;

import unnamed.MessageLog;
import unnamed.ActivityHeaderHelper;
import unnamed.LockSelectionItemClickListener;
import unnamed.LockSelectionCallback;
import unnamed.TeamListAdapter;

public class LockSelectionActivity extends SttMobileListActivity 
{
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// A lock id in the extras skips building the list; the session callback gets the progress
		// dialog.
		if(getIntent().getExtras() != null)
		{
			String lockId = getIntent().getExtras().getString("LockId");
			if(lockId != null)
			{
				setVisible(false);
				selectLockById(lockId);
				return;
			}
		}

		
		setVisible(true);
		// Back yields RESULT_CANCELED unless a listener sets another result.
		setResult(RESULT_CANCELED);

		setContentView(R.layout.all); 	
		ActivityHeaderHelper.refreshTitle(this);
		
		final ListView lv = getListView();
		lv.setTextFilterEnabled(true);		
		lv.setOnItemClickListener(new LockSelectionItemClickListener(this));
	}
	
	public final void selectLockById(String lockId)
	{
			final ProgressDialog progressDialog = ProgressDialog.show(LockSelectionActivity.this, "", getText(R.string.identifyLock), true);
			// LockSelectionCallback receives the session result together with the dialog shown
			// above.
			getApp().visitController.startSession(lockId, new LockSelectionCallback(this, progressDialog));		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The adapter is rebuilt on each start, so the list reflects the current team list.
		setListAdapter(new TeamListAdapter(this, this, R.layout.visitlistitem, getApp().getTeamList()));

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MessageLog.log("LockSelectionActivity Visible");
		if (! getApp().isLoggedIn())
		{
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MessageLog.log("LockSelectionActivity NotVisible");
	}
}
