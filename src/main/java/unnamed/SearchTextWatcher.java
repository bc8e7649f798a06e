package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.Iterator;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Sökfältets text-ändringsavlyssnare
 */
public final class SearchTextWatcher implements TextWatcher
{
    private LockHomeActivity activity;
    
    public SearchTextWatcher(LockHomeActivity activity)
    {
        this.activity = activity;
    }
    
    public final void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }
    
    public final void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    
    public final void afterTextChanged(Editable s)
    {
        if (this.activity.nearbyDevices != null)
        {
            this.activity.nearbyDevices.clear();
            if (this.activity.searchField != null && this.activity.searchField.getText() != null)
            {
                this.activity.pendingMessage = this.activity.searchField.getText().toString();
                if (LockHomeActivity.getConsumers(this.activity) == null ||
                    this.activity.pendingMessage == null)
                    return;
                if (LockHomeActivity.getConsumers(this.activity).size() > 0 &&
                    this.activity.pendingMessage.length() > 0)
                {
                    final Iterator iter = LockHomeActivity.getConsumers(this.activity).iterator();

                    while (iter.hasNext())
                    {
                        final ServiceConsumer consumer = (ServiceConsumer) iter.next();
                        if (consumer.getName().toLowerCase().contains(
                            this.activity.pendingMessage.toLowerCase()))
                            this.activity.nearbyDevices.add(consumer);
                    }
                    this.activity.refreshSections(this.activity.nearbyDevices);
                }
                else
                {
                    this.activity.nearbyDevices.clear();
                    this.activity.refreshSections(LockHomeActivity.getConsumers(this.activity));
                }
            }
        }
    }
}
