/*
 * Wizard model that owns the page list and passes page and state change events on to registered
 * listeners. Subclasses supply the page list, which is built in the constructor. The current page
 * sequence comes from letting the list flatten itself. State is saved as one Bundle per current
 * page under its full key, and restored by looking each key up again.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import se.evvitor.sttmobile.wizard.model.PageList;

public abstract class WizardPageFlow implements PageFlowListener {
   private List listeners = new ArrayList();
   public Context context;
   public PageList pageList;

   public WizardPageFlow(Context context) {
      this.context = context;
      // createPageList runs from this constructor before any subclass constructor body, so it can
      // rely only on context and what this class has already set.
      this.pageList = this.createPageList();
   }

   public abstract PageList createPageList();

   @Override
   public final void onPageChanged(WizardPage changedPage) {
      // Listeners are called in registration order; index-based iteration reads the list size on
      // every step.
      for (int i = 0; i < this.listeners.size(); ++i) {
         ((PageFlowListener)this.listeners.get(i)).onPageChanged(changedPage);
      }

   }

   @Override
   public final void onStateChanged() {
      for (int i = 0; i < this.listeners.size(); ++i) {
         ((PageFlowListener)this.listeners.get(i)).onStateChanged();
      }

   }

   public final WizardPage findPage(String path) {
      return this.pageList.findByKey(path);
   }

   public final void restoreState(Bundle savedValues) {
      Iterator keys = savedValues.keySet().iterator();

      while(keys.hasNext()) {
         String key = (String)keys.next();
         // Each restored Bundle goes through setData, so listeners receive one page change per
         // saved key.
         this.pageList.findByKey(key).setData(savedValues.getBundle(key));
      }

   }

   public final void addListener(PageFlowListener listener) {
      this.listeners.add(listener);
   }

   /**
    * Only pages in the current sequence are written, so a page outside that sequence leaves no
    * saved entry.
    */
   public final Bundle saveState() {
      Bundle bundle = new Bundle();
      Iterator pages = this.getCurrentPages().iterator();

      while(pages.hasNext()) {
         WizardPage wizardPage = (WizardPage)pages.next();
         bundle.putBundle(wizardPage.getFullKey(), wizardPage.getData());
      }

      return bundle;
   }

   public final List getCurrentPages() {
      ArrayList currentPages = new ArrayList();
      this.pageList.flattenCurrentPageSequence(currentPages);
      return currentPages;
   }

   public final void removeListener(PageFlowListener listener) {
      this.listeners.remove(listener);
   }
}
