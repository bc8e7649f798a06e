/*
 * Keeps the page indicator in step with the pager. For page changes that are not consumed, it also
 * leaves review-edit mode and refreshes navigation.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import se.evvitor.sttmobile.wizard.MainActivity;

public final class WizardPageSelectedListener extends ViewPager.SimpleOnPageChangeListener {
   private MainActivity activity;

   public WizardPageSelectedListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onPageSelected(int position) {
      MainActivity.getPageIndicator(this.activity).setCurrentPage(position);

      // A set flag marks one selection to consume: the flag is cleared and that selection leaves
      // editing state and navigation as they were.
      if(MainActivity.isConsumingPageSelected(this.activity)) {
         MainActivity.setConsumingPageSelected(this.activity, false);
      } else {
         MainActivity.setEditingAfterReview(this.activity, false);
         MainActivity.updateNavigation(this.activity);
      }

   }
}
