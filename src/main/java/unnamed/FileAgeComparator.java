/*
 * Comparator that orders File objects by last-modified time, oldest first, with equal times
 * comparing as 0; arguments that are not Files cause a ClassCastException.
 */
package unnamed;

import java.io.File;
import java.util.Comparator;

public final class FileAgeComparator implements Comparator {

	private static int compareByAge(File a, File b) {
		long first = a.lastModified();
		long second = b.lastModified();
		return first < second ? -1 : (first == second ? 0 : 1);
	}
	
	@Override
	public int compare(Object arg0, Object arg1) {
		return compareByAge((File)arg0, (File)arg1);
	}

}
