/*
 * Callback for one wizard page's data changing and for wider wizard state changes.
 */
package unnamed;

public interface PageFlowListener {
   void onPageChanged(WizardPage page);

   void onStateChanged();
}
