/*
 * List adapter that renders each LockUserInfo in the vector as a mainitem row, reusing recycled
 * views. A row for a legacy lock shows only an open-gate button with the consumer address. Any
 * other row with lock info shows a status icon and the consumer name, and the name moves to the
 * second line under a visit-in-progress heading once a visit has started.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.FindlockActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockUserInfoAdapter extends ArrayAdapter {
    private Vector lockUsers;
    final FindlockActivity activity;


    public LockUserInfoAdapter(final FindlockActivity activity, Context context, int textViewResourceId, Vector items) {
      super(context, R.layout.mainitem, items);
      this.activity = activity;
      // getView reads rows by position straight from this vector.
      this.lockUsers = items;
    }
  
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      View v = convertView;
      // Recycled rows skip inflation. Each branch below therefore sets the visibility of every
      // view it uses, so settings left from a row's earlier state are overwritten.
      if (v == null) {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService
          (Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.mainitem, null);
      }
      LockUserInfo lockUser = (LockUserInfo)lockUsers.get(position);
      if (lockUser != null) {
        // The tag carries the row's LockUserInfo, so code holding the view can get it back.
        v.setTag(lockUser);

        TextView topTextView = (TextView)v.findViewById(R.id.toptext);
        ImageView imageView = (ImageView)v.findViewById(R.id.icon);
        TextView bottomTextView = (TextView)v.findViewById(R.id.bottomtext);
        Button openGateButton = (Button)v.findViewById(R.id.openGateButton);
        // A new listener is bound on every call and replaces any left on a recycled view.
        openGateButton.setOnClickListener(new OpenGateClickListener(this, lockUser));

        // Legacy devices only offer the open-gate button
        if (lockUser.lockInfo != null && Dm80ConnectionListener.isLegacyDevice(lockUser.lockInfo)) {

          topTextView.setText(lockUser.consumer.address);
          topTextView.setTypeface(Typeface.DEFAULT_BOLD);        
          
          openGateButton.setVisibility(View.VISIBLE);
          imageView.setVisibility(View.INVISIBLE);
          bottomTextView.setVisibility(View.INVISIBLE);

        } else if (lockUser.lockInfo != null) {

          openGateButton.setVisibility(View.INVISIBLE);         
          // A mainLockValue of 0 shows the exclamation icon, and any other value, for example 1,
          // shows the tick.
          if (lockUser.consumer.mainLockValue == 0) {
            imageView.setImageResource(R.drawable.exclamation);        
          } else {
            imageView.setImageResource(R.drawable.tick);        
          }
          imageView.setVisibility(View.VISIBLE);

          if (!lockUser.hasStartedVisit) {

            bottomTextView.setVisibility(View.INVISIBLE);

            topTextView.setText(lockUser.consumer.getName());
            topTextView.setTypeface(Typeface.DEFAULT_BOLD);        

          } else {

            bottomTextView.setVisibility(View.VISIBLE);
            bottomTextView.setText(lockUser.consumer.getName());

            topTextView.setText(R.string.visit_in_progress);
            topTextView.setTypeface(Typeface.DEFAULT);        

          }
        
        }

        
      }
      return v;
    }


}
