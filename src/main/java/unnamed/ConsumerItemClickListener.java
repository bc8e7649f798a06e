/*
 * Handles a tap on a consumer row in the home list. It makes that row's consumer the activity's
 * selected consumer, reloads its locks from the lock store, and then either jumps straight into an
 * admin visit or sets up the action panel's lock buttons. The admin-visit path is taken when the
 * store returns no cursor, or when the consumer has exactly one lock and that lock's key is empty.
 * Otherwise the entrance and main lock flags decide which of entranceButton, mainLockButton,
 * mainUnlockButton and actionButton are shown and what tag each carries. Last, the header name and
 * address views are filled and tab 0 is selected.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Klientradens click-avlyssnare
 */
final class ConsumerItemClickListener implements View.OnClickListener
{
    /**
     * Adapter that created this row; its activity field gives access to the lock store, the
     * buttons and the tab host.
     */
    private LockHomeConsumerListAdapter adapter;
    /**
     * Consumer bound to the clicked row; it is checked for null before any selection work.
     */
    private ServiceConsumer consumer;
    
    ConsumerItemClickListener(LockHomeConsumerListAdapter adapter, ServiceConsumer consumer)
    {
        this.adapter = adapter;
        this.consumer = consumer;
    }
    
    public final void onClick(View view)
    {
        if (this.consumer != null)
        {
            // The selection is set first because every later step reads the consumer back through
            // getSelectedConsumer rather than through this field.
            LockHomeActivity.setSelectedConsumer(this.adapter.activity, this.consumer);
            Cursor cursor = this.adapter.activity.lockInfoStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(this.adapter.activity).serverId);
            
            // With no cursor the visit starts with a LockUserInfo that carries no lock, and the
            // rest of the method, including the header texts, is skipped.
            if (cursor == null)
            {
                final LockUserInfo lockUserInfo = new LockUserInfo(LockHomeActivity.getSelectedConsumer(this.adapter.activity), null);
                LockHomeActivity.startLockAdminVisit(this.adapter.activity, lockUserInfo);
                LockHomeActivity.requestResetHeader(this.adapter.activity);
                this.adapter.activity.tabHost.setCurrentTab(0);
                return;
            }
            
            // Replaces the consumer's lock list with what the cursor yields; the cursor is closed
            // right after, since nothing else reads it.
            LockHomeActivity.getSelectedConsumer(this.adapter.activity).locks = LockInfoStore.readLockInfoListSafely(cursor);

            if (cursor != null)
                cursor.close();
            
            // The shortcut applies only to exactly one lock. With zero or several locks the loop
            // is skipped and the button setup below runs.
            if (LockHomeActivity.getSelectedConsumer(this.adapter.activity).locks != null && LockHomeActivity.getSelectedConsumer(this.adapter.activity).locks.size() == 1)
            {
                Iterator iter = LockHomeActivity.getSelectedConsumer(this.adapter.activity).locks.iterator();

                while (iter.hasNext())
                {
                    final LockInfo lockInfo = ((LockInfo) iter.next());
                    
                    // A lock without a key opens the admin visit directly
                    if (TextUtils.isEmpty(lockInfo.key))
                    {
                        final LockUserInfo lockUserInfo = new LockUserInfo(LockHomeActivity.getSelectedConsumer(this.adapter.activity),
                            lockInfo);
                        LockHomeActivity.startLockAdminVisit(this.adapter.activity, lockUserInfo);
                        LockHomeActivity.requestResetHeader(this.adapter.activity);
                        this.adapter.activity.tabHost.setCurrentTab(0);
                        return;
                    }
                }
            }
            
            // Both flags come from the freshly loaded lock list. If neither is true, none of the
            // three branches runs, so the buttons keep whatever visibility the previous selection
            // left.
            boolean arrival = LockHomeActivity.hasEntranceLock(LockHomeActivity.getSelectedConsumer(this.adapter.activity));
            boolean primary = LockHomeActivity.hasMainLock(LockHomeActivity.getSelectedConsumer(this.adapter.activity));
            
            // Both kinds of lock: the entrance button and the separate main lock and unlock
            // buttons are shown, and the single action button is hidden.
            if (arrival && primary)
            {
                this.adapter.activity.entranceButton.setVisibility(View.VISIBLE);
                
                this.adapter.activity.mainLockButton.setVisibility(View.VISIBLE);
                this.adapter.activity.mainUnlockButton.setVisibility(View.VISIBLE);
                this.adapter.activity.actionButton.setVisibility(View.INVISIBLE);
                
                // The tags let the shared click handlers tell which lock a button belongs to.
                this.adapter.activity.mainUnlockButton.setTag("main");
                this.adapter.activity.mainLockButton.setTag("main");
                
                this.adapter.activity.actionPanel.setVisibility(View.VISIBLE);
            }
            else if (arrival)
            {
                // Entrance only: the single action button stands in for the lock, drawn with
                // lock_on_btn. Handlers that read its tag must compare against the exact string
                // "enterance".
                this.adapter.activity.mainLockButton.setVisibility(View.INVISIBLE);
                this.adapter.activity.mainUnlockButton.setVisibility(View.INVISIBLE);
                this.adapter.activity.actionButton.setVisibility(View.VISIBLE);
                
                this.adapter.activity.actionButton.setTag("enterance");
                this.adapter.activity.actionButton.setBackgroundResource(R.drawable.lock_on_btn);
                
                this.adapter.activity.entranceButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.actionPanel.setVisibility(View.VISIBLE);
            }
            else if (primary)
            {
                // Main only: the action button is tagged main and drawn with lock_main_btn;
                // mainLockButton stays visible and mainUnlockButton is hidden.
                this.adapter.activity.mainLockButton.setVisibility(View.VISIBLE);
                this.adapter.activity.mainLockButton.setTag("main");
                
                this.adapter.activity.mainUnlockButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.actionButton.setVisibility(View.VISIBLE);
                this.adapter.activity.actionButton.setTag("main");
                this.adapter.activity.actionButton.setBackgroundResource(R.drawable.lock_main_btn);
                
                this.adapter.activity.entranceButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.actionPanel.setVisibility(View.VISIBLE);
            }
        }

        // The header shows the clicked consumer's name and address, and the person buttons are
        // made visible next to them.
        this.adapter.activity.nameTextView.setText(this.consumer.getName());
        this.adapter.activity.addressTextView.setText(this.consumer.address);
        
        this.adapter.activity.nameTextView.setVisibility(View.VISIBLE);
        this.adapter.activity.personInfoButton.setVisibility(View.VISIBLE);
        this.adapter.activity.addressTextView.setVisibility(View.VISIBLE);
        this.adapter.activity.personDetailsButton.setVisibility(View.VISIBLE);

        // Switches to the first tab so the updated header and panel are on screen.
        this.adapter.activity.tabHost.setCurrentTab(0);
    }
}
