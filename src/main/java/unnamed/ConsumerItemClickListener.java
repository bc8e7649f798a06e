package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Klientradens click-avlyssnare
 */
final class ConsumerItemClickListener implements View.OnClickListener
{
    private ConsumerListAdapter2 adapter;
    private ServiceConsumer consumer;
    
    ConsumerItemClickListener(ConsumerListAdapter2 adapter, ServiceConsumer consumer)
    {
        this.adapter = adapter;
        this.consumer = consumer;
    }
    
    public final void onClick(View view)
    {
        if (this.consumer != null)
        {
            LockHomeActivity.setSelectedConsumer(this.adapter.activity, this.consumer);
            Cursor cursor = this.adapter.activity.lockStore.queryLockInfoByServerPersonId(LockHomeActivity.getSelectedConsumer(this.adapter.activity).serverId);
            
            if (cursor == null)
            {
                final LockUserInfo lockUserInfo = new LockUserInfo(LockHomeActivity.getSelectedConsumer(this.adapter.activity), null);
                LockHomeActivity.openLockAdminVisit(this.adapter.activity, lockUserInfo);
                LockHomeActivity.resetSelection(this.adapter.activity);
                this.adapter.activity.tabHost.setCurrentTab(0);
                return;
            }
            
            LockHomeActivity.getSelectedConsumer(this.adapter.activity).locks = LockInfoStore.readLockInfoListSafely(cursor);

            if (cursor != null)
                cursor.close();
            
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
                        LockHomeActivity.openLockAdminVisit(this.adapter.activity, lockUserInfo);
                        LockHomeActivity.resetSelection(this.adapter.activity);
                        this.adapter.activity.tabHost.setCurrentTab(0);
                        return;
                    }
                }
            }
            
            boolean arrival = LockHomeActivity.hasEntranceAccess(LockHomeActivity.getSelectedConsumer(this.adapter.activity));
            boolean primary = LockHomeActivity.hasMainAccess(LockHomeActivity.getSelectedConsumer(this.adapter.activity));
            
            if (arrival && primary)
            {
                this.adapter.activity.extraButton.setVisibility(View.VISIBLE);
                
                this.adapter.activity.leftButton.setVisibility(View.VISIBLE);
                this.adapter.activity.middleButton.setVisibility(View.VISIBLE);
                this.adapter.activity.rightButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.middleButton.setTag("main");
                this.adapter.activity.leftButton.setTag("main");
                
                this.adapter.activity.consumerPanel.setVisibility(View.VISIBLE);
            }
            else if (arrival)
            {
                this.adapter.activity.leftButton.setVisibility(View.INVISIBLE);
                this.adapter.activity.middleButton.setVisibility(View.INVISIBLE);
                this.adapter.activity.rightButton.setVisibility(View.VISIBLE);
                
                this.adapter.activity.rightButton.setTag("enterance");
                this.adapter.activity.rightButton.setBackgroundResource(R.drawable.lock_on_btn);
                
                this.adapter.activity.extraButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.consumerPanel.setVisibility(View.VISIBLE);
            }
            else if (primary)
            {
                this.adapter.activity.leftButton.setVisibility(View.VISIBLE);
                this.adapter.activity.leftButton.setTag("main");
                
                this.adapter.activity.middleButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.rightButton.setVisibility(View.VISIBLE);
                this.adapter.activity.rightButton.setTag("main");
                this.adapter.activity.rightButton.setBackgroundResource(R.drawable.lock_main_btn);
                
                this.adapter.activity.extraButton.setVisibility(View.INVISIBLE);
                
                this.adapter.activity.consumerPanel.setVisibility(View.VISIBLE);
            }
        }

        this.adapter.activity.nameText.setText(this.consumer.getName());
        this.adapter.activity.addressText.setText(this.consumer.address);
        
        this.adapter.activity.nameText.setVisibility(View.VISIBLE);
        this.adapter.activity.primaryButton.setVisibility(View.VISIBLE);
        this.adapter.activity.addressText.setVisibility(View.VISIBLE);
        this.adapter.activity.secondaryButton.setVisibility(View.VISIBLE);

        this.adapter.activity.tabHost.setCurrentTab(0);
    }
}
