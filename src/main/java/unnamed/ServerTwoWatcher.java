/*
 * Copies each edit of the second server field into the wizard page data under "secserver",
 * notifies the page owner and hides the validation icon. While the fragment is attached, it also
 * reports the text through onPageLeft and copies it into serverTwo. Clearing the field through
 * ServerTwoToggleListener also passes through here and empties the stored value.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

final class ServerTwoWatcher implements TextWatcher {

   private ServerSettingsFragment owner;


   ServerTwoWatcher(ServerSettingsFragment fragment) {
      this.owner = fragment;
   }

   public final void beforeTextChanged(CharSequence text, int start, int count, int after) {}

   public final void onTextChanged(CharSequence text, int start, int before, int count) {}

   public final void afterTextChanged(Editable editable) {
      String text;
      if(editable != null) {
         text = editable.toString();
      } else {
         text = null;
      }

      this.owner.preferences.getData().putString("secserver", text);
      this.owner.preferences.notifyOwner();
      this.owner.serverTwoStatus.setVisibility(View.GONE);
      if(this.owner.callbacks != null) {
         PageCallbacks callbacks = this.owner.callbacks;
         if(editable != null) {
            text = editable.toString();
         } else {
            text = null;
         }

         callbacks.onPageLeft(text);
         ServerSettingsFragment fragment = this.owner;
         if(editable != null) {
            text = editable.toString();
         } else {
            text = null;
         }

         fragment.serverTwo = text;
      }

   }
}
