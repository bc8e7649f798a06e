/*
 * Filters the consumer list as the user types. After every edit it rebuilds the activity's
 * foundDevices list with the consumers whose name contains the search text, ignoring case, and
 * shows that list. An empty query shows the full consumer list instead.
 */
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
        // Nothing happens until foundDevices exists. It is cleared first so no match from a
        // previous query survives.
        if (this.activity.foundDevices != null)
        {
            this.activity.foundDevices.clear();
            if (this.activity.searchEditText != null && this.activity.searchEditText.getText() != null)
            {
                // The query is stored in the activity's selectedAddress field, where it stays
                // after this call.
                this.activity.selectedAddress = this.activity.searchEditText.getText().toString();
                // With no consumer list the method returns with foundDevices already emptied.
                if (LockHomeActivity.getConsumers(this.activity) == null ||
                    this.activity.selectedAddress == null)
                    return;
                // Example: the query "an" matches "Anna" and "Johansson". An empty query or an
                // empty consumer list goes to the else branch.
                if (LockHomeActivity.getConsumers(this.activity).size() > 0 &&
                    this.activity.selectedAddress.length() > 0)
                {
                    final Iterator iter = LockHomeActivity.getConsumers(this.activity).iterator();

                    while (iter.hasNext())
                    {
                        final ServiceConsumer consumer = (ServiceConsumer) iter.next();
                        // getName must not return null here; both strings are lower-cased with the
                        // default locale before matching.
                        if (consumer.getName().toLowerCase().contains(
                            this.activity.selectedAddress.toLowerCase()))
                            this.activity.foundDevices.add(consumer);
                    }
                    this.activity.showConsumerList(this.activity.foundDevices);
                }
                else
                {
                    this.activity.foundDevices.clear();
                    this.activity.showConsumerList(LockHomeActivity.getConsumers(this.activity));
                }
            }
        }
    }
}
