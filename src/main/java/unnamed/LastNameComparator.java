package unnamed;

import java.util.Comparator;

import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Klientlistans efternamnsjämförare
 */
public final class LastNameComparator implements Comparator
{
    private LockHomeActivity activity;
    
    private LastNameComparator(LockHomeActivity activity)
    {
        
    }
    
    public LastNameComparator(LockHomeActivity activity, byte unused)
    {
        this(activity);
    }
    
    public final int compare(Object first, Object second)
    {
        final ServiceConsumer s1 = (ServiceConsumer)first;
        final ServiceConsumer s2 = (ServiceConsumer)second;
        if (s1 != null && s2 != null && s1.lastName != null && s2.lastName != null)
            return s1.lastName.compareToIgnoreCase(s2.lastName);
        return 0;
    }

    private static int compareByLastName(ServiceConsumer s1, ServiceConsumer s2)
    {
        if (s1 != null && s2 != null && s1.lastName != null && s2.lastName != null)
            return s1.lastName.compareToIgnoreCase(s2.lastName);
        return 0;
    }
}
