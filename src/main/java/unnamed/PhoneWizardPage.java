/*
 * Wizard page for the phone settings. Its fragment edits the page's Bundle, and the page reads the
 * number and the optional name back from that Bundle for the review list and for validation.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public final class PhoneWizardPage extends WizardPage {
   private static String phoneNumberKey = "phonenumber";
   private static String phoneNameKey = "phoneName";
   private String phoneNumberField;
   private String phoneNameField;

   public PhoneWizardPage (PageFlowListener wizardModel, String key, String phoneNumberField, String phoneNameField) {
      super(wizardModel, key);
      this.phoneNumberField = phoneNumberField;
      this.phoneNameField = phoneNameField;
   }
   
   @Override
   public final Fragment createFragment() {
      return PhoneSettingsFragment.newInstance(this.getFullKey());
   }

   @Override
   public final void collectReviewItems(ArrayList props) {
      // The number is always listed, even when empty; the name only when non-empty. Both rows
      // point back to this page's full key and use input type -1.
      props.add(new SummaryItem(this.phoneNumberField, this.data.getString(phoneNumberKey), this.getFullKey(), -1));
      if(!TextUtils.isEmpty(this.data.getString(phoneNameKey))) {
         props.add(new SummaryItem(this.phoneNameField, this.data.getString(phoneNameKey), this.getFullKey(), -1));
      }
   }

   @Override
   public final boolean isValid() {
      // The page is valid only when a non-empty number is stored; a missing key yields null, which
      // TextUtils.isEmpty also treats as empty.
      return !TextUtils.isEmpty(this.data.getString(phoneNumberKey));
   }
}
