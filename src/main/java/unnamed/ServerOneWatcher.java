/*
 * Copies each edit of the first server field into the wizard page data under "server", notifies
 * the page owner and hides that server's stale validation icon. Only while the fragment is
 * attached does it also report the text through onPageEntered and copy it into the fragment's
 * serverOne field.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ServerOneWatcher implements TextWatcher {

   private ServerSettingsFragment owner;


   ServerOneWatcher(ServerSettingsFragment fragment) {
      this.owner = fragment;
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

   public final void onTextChanged(CharSequence text, int start, int before, int count) {}

   public final void afterTextChanged(Editable editable) {
      String text;
      // A null Editable is stored as a null value.
      if(editable != null) {
         text = editable.toString();
      } else {
         text = null;
      }

      this.owner.preferences.getData().putString("server", text);
      this.owner.preferences.notifyOwner();
      this.owner.serverOneStatus.setVisibility(View.GONE);
      if(this.owner.callbacks != null) {
         PageCallbacks callbacks = this.owner.callbacks;
         if(editable != null) {
            text = editable.toString();
         } else {
            text = null;
         }

         callbacks.onPageEntered(text);
         ServerSettingsFragment fragment = this.owner;
         if(editable != null) {
            text = editable.toString();
         } else {
            text = null;
         }

         fragment.serverOne = text;
      }

   }
}
