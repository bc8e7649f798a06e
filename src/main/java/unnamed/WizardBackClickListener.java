/*
 * Back-button handler for the settings wizard pager: it steps one page back, or closes the
 * activity from the first page.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.wizard.MainActivity;

public final class WizardBackClickListener implements View.OnClickListener {
   private MainActivity activity;

   public WizardBackClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      // Testing <= 0 also catches a negative index, so the activity finishes instead of moving
      // before page zero.
      if(MainActivity.getPager(this.activity).getCurrentItem() <= 0) {
         this.activity.finish();
      } else {
         MainActivity.getPager(this.activity).setCurrentItem(MainActivity.getPager(this.activity).getCurrentItem() - 1);
      }

   }
}
