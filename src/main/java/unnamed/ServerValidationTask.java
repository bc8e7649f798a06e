/*
 * Checks in the background whether the entered server addresses accept TCP connections, then marks
 * each field with an ok or a failed icon. onPreExecute shows a progress dialog, validateServers
 * runs on the worker thread and collects status strings in results, and onPostExecute maps each
 * string to an icon and closes the dialog. The first server is tried on every run; the second is
 * tried only when its field is not empty, whether or not the first succeeded.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;
import se.evvitor.sttmobile.util.StringUtil;
import se.evvitor.sttmobile.R;

final class ServerValidationTask extends AsyncTask {

   private ServerSettingsFragment fragment;
   private ProgressDialog progressDialog;
   /**
    * Filled on the worker thread and read on the main thread only after doInBackground returns,
    * through onPostExecute.
    */
   private ArrayList results = new ArrayList();


   ServerValidationTask(ServerSettingsFragment owner) {
      this.fragment = owner;
   }

   /**
    * Delegates to validateServers, whose return value is null.
    */
   protected final Object doInBackground(Object[] params) {
      return this.validateServers();
   }

   protected final void onPostExecute(Object result) {
      super.onPostExecute((Void)result);
      // validateServers records a status for the first server on every path that ends normally, so
      // the dialog gets dismissed; an empty list would leave the dialog showing.
      if(this.results.size() > 0) {
         Iterator iterator = this.results.iterator();

         while(iterator.hasNext()) {
            String status = (String)iterator.next();
            if(status.equals("server1valid")) {
               this.fragment.serverOneStatus.setBackgroundResource(R.drawable.server_status_ok);
               this.fragment.serverOneStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server2valid")) {
               this.fragment.serverTwoStatus.setBackgroundResource(R.drawable.server_status_ok);
               this.fragment.serverTwoStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server1failed")) {
               this.fragment.serverOneStatus.setBackgroundResource(R.drawable.server_status_failed);
               this.fragment.serverOneStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server2failed")) {
               this.fragment.serverTwoStatus.setBackgroundResource(R.drawable.server_status_failed);
               this.fragment.serverTwoStatus.setVisibility(View.VISIBLE);
            }
         }

         if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
         }
      }

   }

   protected final void onPreExecute() {
      // Runs on the main thread before the background work, so the dialog stays up during the
      // connection attempts.
      this.progressDialog = ProgressDialog.show(this.fragment.getActivity(), this.fragment.getString(R.string.server_validation_title), this.fragment.getString(R.string.server_validation_message));
   }

   // Expects "host:port"; throws if the server cannot be reached within 10 seconds
   private static void connectTo(String address) throws IOException {
      // The socket is opened and closed only to prove the server is reachable; no data is sent.
      Socket socket = new Socket();
      // Any exception from splitting, parsing the port or connecting reaches validateServers,
      // which records it as a failure.
      String[] parts = StringUtil.split(address, ':');
      String host = parts[0];
      int port = Integer.parseInt(parts[1]);
      socket.connect(new InetSocketAddress(host, port), 10000);
      socket.close();
   }

   private Void validateServers() {
      try {
         // A fixed two-second pause before connecting, which an interrupt only ends early. With up
         // to 10 seconds per server, one run can take about 22 seconds.
         Thread.sleep(2000L);
      } catch (Exception ignored) {
         ;
      }

      try {
         connectTo(this.fragment.serverOneView.getText().toString());
         this.results.add("server1valid");
         // The second field is read again here; a null or empty text means there is no second
         // server, so no server2 status is added and its icon stays as it was.
         if(this.fragment.serverTwoView.getText() != null && !TextUtils.isEmpty(this.fragment.serverTwoView.getText().toString())) {
            try {
               connectTo(this.fragment.serverTwoView.getText().toString());
               this.results.add("server2valid");
            } catch (Exception e) {
               this.results.add("server2failed");
            }
         }
      } catch (Exception e) {
         // A failed first server does not stop the check of the second, which repeats the same
         // steps as in the success branch.
         this.results.add("server1failed");
         if(this.fragment.serverTwoView.getText() != null && !TextUtils.isEmpty(this.fragment.serverTwoView.getText().toString())) {
            try {
               connectTo(this.fragment.serverTwoView.getText().toString());
               this.results.add("server2valid");
            } catch (Exception e1) {
               this.results.add("server2failed");
            }
         }
      }

      return null;
   }

   private void applyResults(Void result) {
      super.onPostExecute(result);
      if(this.results.size() > 0) {
         Iterator iterator = this.results.iterator();

         while(iterator.hasNext()) {
            String status = (String)iterator.next();
            if(status.equals("server1valid")) {
               this.fragment.serverOneStatus.setBackgroundResource(R.drawable.server_status_ok);
               this.fragment.serverOneStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server2valid")) {
               this.fragment.serverTwoStatus.setBackgroundResource(R.drawable.server_status_ok);
               this.fragment.serverTwoStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server1failed")) {
               this.fragment.serverOneStatus.setBackgroundResource(R.drawable.server_status_failed);
               this.fragment.serverOneStatus.setVisibility(View.VISIBLE);
            } else if(status.equals("server2failed")) {
               this.fragment.serverTwoStatus.setBackgroundResource(R.drawable.server_status_failed);
               this.fragment.serverTwoStatus.setVisibility(View.VISIBLE);
            }
         }

         if(this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
         }
      }

   }
}
