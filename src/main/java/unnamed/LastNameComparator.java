/*
 * Orders ServiceConsumer objects alphabetically by last name, without regard to case.
 */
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
    
    /**
     * Public entry point. The byte argument is ignored and the call goes to the private
     * constructor.
     */
    public LastNameComparator(LockHomeActivity activity, byte unused)
    {
        this(activity);
    }
    
    /**
     * For example, "berg" against "Adams" gives a positive result, so Adams sorts first. If either
     * consumer or either last name is null, the pair counts as equal, which keeps such entries in
     * their relative order under a stable sort.
     */
    public final int compare(Object first, Object second)
    {
        final ServiceConsumer firstConsumer = (ServiceConsumer)first;
        final ServiceConsumer secondConsumer = (ServiceConsumer)second;
        if (firstConsumer != null && secondConsumer != null && firstConsumer.lastName != null && secondConsumer.lastName != null)
            return firstConsumer.lastName.compareToIgnoreCase(secondConsumer.lastName);
        return 0;
    }

    /**
     * Same comparison as compare, but typed to ServiceConsumer.
     */
    private static int compareByLastName(ServiceConsumer firstConsumer, ServiceConsumer secondConsumer)
    {
        if (firstConsumer != null && secondConsumer != null && firstConsumer.lastName != null && secondConsumer.lastName != null)
            return firstConsumer.lastName.compareToIgnoreCase(secondConsumer.lastName);
        return 0;
    }
}
