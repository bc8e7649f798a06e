package unnamed;

import android.content.Context;

import se.evvitor.sttmobile.wizard.model.PageList;

public final class WizardPages extends WizardPageFlow {
   public WizardPages(Context context) {
      super(context);
   }

   @Override
   public final PageList createPageList() {
      // Three required pages in fixed order: start, server, phone. Titles and field labels come
      // from string resources.
      return new PageList((new StartWizardPage(this, this.context.getString(2131165571))).setRequired(true),
            (new ServerWizardPage(this, this.context.getString(2131165489), this.context.getString(2131165488), this.context.getString(2131165481))).setRequired(true),
            (new PhoneWizardPage(this, this.context.getString(2131165454), this.context.getString(2131165384), this.context.getString(2131165453))).setRequired(true));
   }
}
