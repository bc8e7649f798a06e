/*
 * Next-button handler for the settings wizard. On the final review page it saves the primary and
 * secondary server and the phone number and name. It then hands the server addresses to the
 * client, reloads settings storage and closes the activity. On any other page it advances one
 * page, or jumps back to the review page.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.wizard.MainActivity;

public final class WizardNextClickListener implements View.OnClickListener {
   private MainActivity activity;

   public WizardNextClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View v) {
      // The pager holds one page more than the sequence, so an index equal to the sequence size is
      // the final page; with three wizard pages that is index 3.
      if(MainActivity.getPager(this.activity).getCurrentItem() == MainActivity.getCurrentPageSequence(this.activity).size()) {
         MainActivity.saveSetting(this.activity, "setting_dm80_1", MainActivity.getPrimaryServer(this.activity), this.activity.preferences);
         MainActivity.commitSettings(this.activity);
         // Each server address is committed to preferences before it is handed to the client.
         SessionManager.getDm80Client().setPrimaryAddress(MainActivity.getPrimaryServer(this.activity));

         MainActivity.saveSetting(this.activity, "setting_dm80_2", MainActivity.getSecondaryServer(this.activity), this.activity.preferences);
         MainActivity.commitSettings(this.activity);
         SessionManager.getDm80Client().setSecondaryAddress(MainActivity.getSecondaryServer(this.activity));

         MainActivity.saveSetting(this.activity, "setting_phone", MainActivity.getPhoneNumber(this.activity), this.activity.preferences);
         MainActivity.saveSetting(this.activity, "phone_name", MainActivity.getPhoneName(this.activity), this.activity.preferences);
         SettingsStorage.getInstance().init(this.activity.getApplicationContext());
         this.activity.finish();
         return;
      }

      // After a page was opened for editing from the review, Next returns to the last pager page
      // rather than to the following one.
      if(MainActivity.isEditingAfterReview(this.activity)) {
         MainActivity.getPager(this.activity).setCurrentItem(MainActivity.getPagerAdapter(this.activity).getCount() - 1);
      } else {
         MainActivity.getPager(this.activity).setCurrentItem(MainActivity.getPager(this.activity).getCurrentItem() + 1);
      }

   }
}
