/*
 * Introductory wizard page that shows a plain page fragment and adds nothing to the review list,
 * so it holds no settings of its own.
 */
package unnamed;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

public final class StartWizardPage extends WizardPage {
   public StartWizardPage (PageFlowListener wizardModel, String title) {
      super(wizardModel, title);
   }
   
   @Override
   public final Fragment createFragment() {
      return PageFragment.newInstance(this.getFullKey());
   }

   @Override
   public final void collectReviewItems(ArrayList items) {
   }
}
