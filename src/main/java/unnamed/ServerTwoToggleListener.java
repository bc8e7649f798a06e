/*
 * Shows or hides the second server row on each click of the toggle label, choosing the action by
 * its tag and then flipping the tag and the label text. Removing the row clears the second field,
 * which through ServerTwoWatcher also empties the stored second address.
 */
package unnamed;

import android.view.View;
import se.evvitor.sttmobile.R;

final class ServerTwoToggleListener implements View.OnClickListener {

   private ServerSettingsFragment owner;


   ServerTwoToggleListener(ServerSettingsFragment fragment) {
      this.owner = fragment;
   }

   public final void onClick(View view) {
      // A tag other than these two leaves everything unchanged.
      if(view.getTag().equals("add")) {
         this.owner.toggleLabel.setText(this.owner.getActivity().getString(R.string.server_remove_secondary));
         this.owner.serverTwoRow.setVisibility(View.VISIBLE);
         this.owner.serverTwoView.setVisibility(View.VISIBLE);
         this.owner.toggleLabel.setTag("remove");
      } else if(view.getTag().equals("remove")) {
         this.owner.serverTwoRow.setVisibility(View.GONE);
         this.owner.serverTwoView.setText("");
         this.owner.serverTwoView.setVisibility(View.GONE);
         this.owner.toggleLabel.setText(this.owner.getActivity().getString(R.string.server_add_secondary));
         this.owner.toggleLabel.setTag("add");
      }

   }
}
