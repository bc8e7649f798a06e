/*
 * Binds each LockUserInfo in the given vector to a find_lock_item row. Each row gets new open and
 * close-med click listeners bound to its entry. The row's title, user name, battery icon and
 * buttons are then set according to the lock's kind: device type 8, legacy devices as judged by
 * Dm80ConnectionListener, or any other. A non-empty lock description appears in the status line
 * for all three kinds. The listeners reach the activity through the package-private activity
 * field.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.FindlockAndBleActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockUserListAdapter extends ArrayAdapter {

    /**
     * The vector passed to the constructor; getView reads its rows from it directly by position.
     */
    private Vector lockUsers;

    /**
     * Read by OpenLockClickListener and CloseMedLockClickListener to reach the activity.
     */
    final FindlockAndBleActivity activity;

    public LockUserListAdapter( FindlockAndBleActivity activ, final Context context, final int textViewResourceId, final Vector objects) {
        super(context, R.layout.find_lock_item, objects);
        activity = activ;
        this.lockUsers = objects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused as is, and only a null convertView inflates a new one, so each
        // branch below sets the visibilities it needs itself.
        View view = convertView;
        if (view == null) {
            final LayoutInflater inflater = (LayoutInflater)this.getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            view = inflater.inflate( R.layout.find_lock_item, null );
        }
        final LockUserInfo lockUserInfo = (LockUserInfo)this.lockUsers.get( position );
        // A null entry returns the view without rebinding it.
        if ( lockUserInfo != null ) {
            // The entry can be read back from the row view with getTag.
            view.setTag( (Object)lockUserInfo );
            final TextView lockNameText = (TextView)view.findViewById( R.id.lock_name );
            final ImageView batteryIcon = (ImageView)view.findViewById( R.id.associated_lock_image );
            final TextView userNameText = (TextView)view.findViewById( R.id.lockUserName );
            final TextView statusText = (TextView)view.findViewById( R.id.lock_status_text );
            final Button openButton = (Button)view.findViewById( R.id.find_lock_btn );
            // New listeners are attached on every bind and replace those from the row's previous
            // position, so clicks act on the current entry.
            openButton.setOnClickListener( new OpenLockClickListener(this, lockUserInfo) );
            final Button closeMedButton = (Button)view.findViewById( R.id.close_med_lock_btn );
            closeMedButton.setOnClickListener( new CloseMedLockClickListener(this, lockUserInfo) );

            // With no lockInfo, only the tag and listeners change, and the text and visibilities
            // stay as the reused row last had them.
            if ( lockUserInfo.lockInfo != null ) {
                // Type 8 rows show both buttons, the consumer name and a fixed label, and hide the
                // battery icon while keeping its space.
                if ( lockUserInfo.lockInfo.deviceType == 8 ) {
                    userNameText.setText( lockUserInfo.consumer.getName() );
                    userNameText.setVisibility( View.VISIBLE );
                    lockNameText.setText( "Carelock Med" );
                    lockNameText.setVisibility( View.VISIBLE );
                    openButton.setVisibility( View.VISIBLE );
                    closeMedButton.setVisibility( View.VISIBLE );
                    batteryIcon.setVisibility( View.INVISIBLE );
                } else if ( Dm80ConnectionListener.isLegacyDevice(lockUserInfo.lockInfo) ) {
                    lockNameText.setText( lockUserInfo.consumer.address );
                    lockNameText.setTypeface(Typeface.DEFAULT_BOLD);
                    openButton.setVisibility( View.VISIBLE );
                    batteryIcon.setVisibility( View.INVISIBLE );
                    userNameText.setVisibility( View.INVISIBLE );
                    closeMedButton.setVisibility( View.GONE );
                } else {
                    // Other locks show no buttons. The battery icon shows the low image when
                    // mainLockValue is 0 and the ok image for any other value.
                    openButton.setVisibility( View.INVISIBLE );

                    closeMedButton.setVisibility( View.GONE );

                    if ( lockUserInfo.consumer.mainLockValue == 0 ) {
                        batteryIcon.setImageResource( R.drawable.main_lock_battery_low );
                    } else {
                        batteryIcon.setImageResource( R.drawable.main_lock_battery_ok_find );
                    }
                    batteryIcon.setVisibility( View.VISIBLE );

                    // During a started visit, the title becomes the visit-in-progress text in
                    // regular type and the consumer name moves to the second line; otherwise the
                    // bold title is the consumer name.
                    if ( lockUserInfo.hasStartedVisit == true ) {
                        userNameText.setVisibility( View.VISIBLE );
                        userNameText.setText( lockUserInfo.consumer.getName() );
                        lockNameText.setText( R.string.visit_in_progress );
                        lockNameText.setTypeface( Typeface.DEFAULT );
                    } else {
                        userNameText.setVisibility( View.INVISIBLE );
                        lockNameText.setText( lockUserInfo.consumer.getName() );
                        lockNameText.setTypeface( Typeface.DEFAULT_BOLD );
                    }
                }

                // TextUtils.isEmpty treats null and "" alike, so either hides the status line with
                // GONE.
                if ( ! TextUtils.isEmpty(lockUserInfo.lockInfo.description) ) {
                    statusText.setText( lockUserInfo.lockInfo.description );
                    statusText.setVisibility( View.VISIBLE );
                } else {
                    statusText.setVisibility( View.GONE );
                }
            }
        }
        return view;
    }

}
