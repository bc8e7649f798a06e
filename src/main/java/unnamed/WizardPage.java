/*
 * Base for a single wizard step that keeps its values in a Bundle and is identified by a key with
 * an optional prefix. As a PageContainer, a lone page matches only its own full key and flattens
 * to itself alone. Replacing its data notifies the owning flow, which passes the change on to its
 * listeners.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

public abstract class WizardPage implements PageContainer {
   private static String SEPARATOR = "_";
   private String prefix;
   protected Bundle data = new Bundle();
   private String key;
   private PageFlowListener owner;
   private boolean required = false;

   protected WizardPage(PageFlowListener wizardModel, String key) {
      this.owner = wizardModel;
      this.key = key;
   }

   public abstract Fragment createFragment();

   public abstract void collectReviewItems(ArrayList items);

   public final Bundle getData() {
      return this.data;
   }

   public final String getKey() {
      return this.key;
   }

   public final boolean isRequired() {
      return this.required;
   }

   private void setPrefix(String prefix) {
      this.prefix = prefix;
   }

   @Override
   public WizardPage findByKey(String key) {
      // Matching uses the full key, so a prefixed page is not found by its bare key.
      return !this.getFullKey().equals(key)? null: this;
   }

   @Override
   public void flattenCurrentPageSequence(ArrayList props) {
      props.add(this);
   }

   public final String getFullKey() {
      // With prefix "net" and key "Server" the full key is "net:Server"; without a prefix it is
      // just the key. Fragments and saved state use this form.
      return this.prefix != null?this.prefix + ":" + this.key: this.key;
   }

   public boolean isValid() {
      return true;
   }

   /**
    * Setting data always notifies the owner, including when state is being restored.
    */
   public final void setData(Bundle data) {
      this.data = data;
      this.notifyOwner();
   }

   public final void notifyOwner() {
      this.owner.onPageChanged(this);
   }

   public final WizardPage setRequired(boolean required) {
      this.required = required;
      return this;
   }
}
