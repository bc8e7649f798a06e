/*
 * Orders summary items by ascending inputType. Equal values compare as 0, so Collections.sort
 * keeps those items in their original order.
 */
package unnamed;

import java.util.Comparator;

final class ItemComparator implements Comparator {
	private SettingsListFragment fragment;
 
	ItemComparator(SettingsListFragment fragment) {
		this.fragment = fragment;
    }
 
    @Override
    public final int compare(Object arg1, Object arg2) {
        SummaryItem item1 = (SummaryItem) arg1;
        SummaryItem item2 = (SummaryItem) arg2;
        return item1.inputType > item2.inputType ? 1
                        : item1.inputType < item2.inputType ? -1 : 0;
    }
}
