/*
 * Concrete wizard with three required pages in fixed order: a start page, a server page and a
 * phone page, each titled and labelled from string resources. Each page's title string also serves
 * as its key.
 */
package unnamed;

import android.content.Context;

import se.evvitor.sttmobile.wizard.model.PageList;
import se.evvitor.sttmobile.R;

public final class WizardPages extends WizardPageFlow {
   public WizardPages(Context context) {
      super(context);
   }

   @Override
   public final PageList createPageList() {
      return new PageList((new StartWizardPage(this, this.context.getString(R.string.wizard_start_title))).setRequired(true),
            (new ServerWizardPage(this, this.context.getString(R.string.wizard_server_title), this.context.getString(R.string.wizard_server_primary_label), this.context.getString(R.string.wizard_server_secondary_label))).setRequired(true),
            (new PhoneWizardPage(this, this.context.getString(R.string.wizard_phone_title), this.context.getString(R.string.wizard_phone_number_label), this.context.getString(R.string.wizard_phone_name_label))).setRequired(true));
   }
}
