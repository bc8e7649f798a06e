/*
 * Contract for finding a wizard page by key and for appending the current page sequence, in order,
 * into a caller-supplied list.
 */
package unnamed;

import java.util.ArrayList;

public interface PageContainer {
   WizardPage findByKey(String key);

   void flattenCurrentPageSequence(ArrayList items);
}
