package se.evvitor.sttmobile.wizard.model;

import java.util.ArrayList;

import unnamed.PageContainer;
import unnamed.WizardPage;

/**
 * The pages of a wizard, in their order.
 */
public class PageList extends ArrayList<WizardPage> implements PageContainer {

   public PageList(WizardPage... pages) {
      for (WizardPage page : pages) {
         add(page);
      }
   }

   @Override
   public WizardPage findByKey(String key) {
      for (WizardPage page : this) {
         WizardPage found = page.findByKey(key);
         if (found != null) {
            return found;
         }
      }
      return null;
   }

   @Override
   public void flattenCurrentPageSequence(ArrayList items) {
      for (WizardPage page : this) {
         page.flattenCurrentPageSequence(items);
      }
   }
}
