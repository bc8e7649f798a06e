/*
 * Wizard page for the server settings. Its fragment edits the page's Bundle, and the page reads
 * the primary and the optional secondary server back from that Bundle for the review list and for
 * validation.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;

public final class ServerWizardPage extends WizardPage {
   private static String serverKey = "server";
   private static String secondaryServerKey = "secserver";
   private String serverField;
   private String secondaryServerField;

   public ServerWizardPage (PageFlowListener wizardModel, String key, String serverField, String secondaryServerField) {
      super(wizardModel, key);
      this.serverField = serverField;
      this.secondaryServerField = secondaryServerField;
   }
   
   @Override
   public final Fragment createFragment() {
      return ServerSettingsFragment.newInstance(this.getFullKey());
   }

   @Override
   public final void collectReviewItems(ArrayList props) {
      // The primary server is always listed, even when empty; the secondary server only when
      // non-empty. Both rows use this page's full key and input type -1.
      props.add(new SummaryItem(this.serverField, this.data.getString(serverKey), this.getFullKey(), -1));
      if(!TextUtils.isEmpty(this.data.getString(secondaryServerKey))) {
         props.add(new SummaryItem(this.secondaryServerField, this.data.getString(secondaryServerKey), this.getFullKey(), -1));
      }
   }

   @Override
   public final boolean isValid() {
      // Only the primary server is required; a missing or empty value makes the page invalid,
      // whatever the secondary holds.
      return !TextUtils.isEmpty(this.data.getString(serverKey));
   }
}
