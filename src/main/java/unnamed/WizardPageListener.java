/*
 * Moves the pager to a requested position, clamped to the last page the adapter offers, and skips
 * setCurrentItem when the pager is already there.
 */
package unnamed;

import se.evvitor.sttmobile.wizard.MainActivity;

public final class WizardPageListener implements PageChangeListener {
   private MainActivity activity;

   public WizardPageListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPageChanged(int position) {
      // With an adapter count of 4, position 7 is clamped to 3, while position 2 stays 2.
      int page = Math.min(MainActivity.getPagerAdapter(this.activity).getCount() - 1, position);
      if(MainActivity.getPager(this.activity).getCurrentItem() != page) {
         MainActivity.getPager(this.activity).setCurrentItem(page);
      }

   }
}
