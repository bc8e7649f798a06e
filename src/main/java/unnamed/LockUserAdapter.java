/*
 * Feeds LockUserDialog's list with one row per LockUserInfo in the Vector it shares with the
 * dialog. getCount and getItem read that Vector directly, so an entry the dialog adds shows up
 * after notifyDataSetChanged. getView inflates lock_list_item for new rows and caches their views
 * in a LockUserViewHolder stored as the row tag. It then picks the label and icon: legacy devices
 * show the consumer address with a gate icon, and other devices show the description or the
 * consumer name, with their own icons for the station-lock and add-RFID-tag labels.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockUserInfo;

final class LockUserAdapter extends ArrayAdapter
{

    private LockUserDialog dialog;
    private Vector items;

    public final int getCount()
    {
        // The count comes from the shared Vector, not from the superclass's copy of the list.
        return items.size();
    }

    public final Object getItem(int position)
    {
        return (LockUserInfo)items.get(position);
    }

    private LockUserInfo getLockUser(int position)
    {
        return (LockUserInfo)items.get(position);
    }

    public final long getItemId(int position)
    {
        return (long)position;
    }

    public final View getView(int position, View view, ViewGroup viewgroup)
    {
        LockUserViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows get them back from
        // the tag, skipping repeated findViewById calls.
        if(view == null)
        {
            holder = new LockUserViewHolder(dialog);
            LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
            int layoutId = R.layout.lock_list_item;
            view = layoutinflater.inflate(layoutId, null);
            int nameId = R.id.lock_name;
            TextView nameText = (TextView)view.findViewById(nameId);
            holder.nameText = nameText;
            int iconId = R.id.lock_icon;
            ImageView lockIcon = (ImageView)view.findViewById(iconId);
            holder.iconView = lockIcon;
            int addressId = R.id.lock_address;
            view.findViewById(addressId);
            int deviceTypeId = R.id.lock_device_type;
            TextView deviceText = (TextView)view.findViewById(deviceTypeId);
            holder.deviceText = deviceText;
            view.setTag(holder);
        } else
        {
            holder = (LockUserViewHolder)view.getTag();
        }
        LockUserInfo lockUser = (LockUserInfo)items.get(position);
        // A null entry, or a row without lock_name, is returned unchanged, so a recycled row keeps
        // the previous item's contents.
        if(lockUser != null && holder.nameText != null)
        {
            // Legacy devices are labelled by the consumer's address rather than by the lock's
            // description, and they never touch deviceText.
            boolean legacyDevice = Dm80ConnectionListener.isLegacyDevice(lockUser.lockInfo);
            if(legacyDevice)
            {
                holder.nameText.setText(lockUser.consumer.address);
                holder.iconView.setImageResource(R.drawable.open_gate_first_36);
            } else
            {
                holder.iconView.setImageResource(R.drawable.open_lock_first_36);
                String description = lockUser.lockInfo.description;
                boolean noDescription = TextUtils.isEmpty(description);
                // An empty or null description falls back to the consumer's name.
                if(noDescription)
                {
                    String consumerName = lockUser.consumer.getName();
                    holder.nameText.setText(consumerName);
                } else
                {
                    String lockName = lockUser.lockInfo.description;
                    String stationLockName = getContext().getString(R.string.station_lock_name);
                    // The description is compared with localised strings, so a lock whose
                    // description equals the station-lock text gets the closed-lock icon. One
                    // equal to the add-RFID-tag text gets the tag icon.
                    boolean isStationLock = lockName.equals(stationLockName);
                    if(isStationLock)
                    {
                        String stationName = lockUser.lockInfo.description;
                        holder.nameText.setText(stationName);
                        holder.iconView.setImageResource(R.drawable.close_lock_first_36);
                    } else
                    {
                        String lockLabel = lockUser.lockInfo.description;
                        String addTagLabel = getContext().getString(R.string.add_rfid_tag);
                        boolean isAddTag = lockLabel.equals(addTagLabel);
                        if(isAddTag)
                        {
                            String tagName = lockUser.lockInfo.description;
                            holder.nameText.setText(tagName);
                            holder.iconView.setImageResource(R.drawable.rfid_tag);
                        } else
                        {
                            String lockDescription = lockUser.lockInfo.description;
                            holder.nameText.setText(lockDescription);
                        }
                    }
                }
                // The device label is shown only for deviceType 8 and hidden otherwise, which also
                // resets recycled rows.
                if(lockUser.lockInfo.deviceType == 8)
                {
                    holder.deviceText.setVisibility(View.VISIBLE);
                } else
                {
                    holder.deviceText.setVisibility(View.GONE);
                }
            }
        }
        return view;
    }

    public LockUserAdapter(LockUserDialog lockUserDialog, Context context, int textViewResourceId, Vector lockUsers)
    {
        // The superclass receives R.layout.user, but getView inflates its own layout without
        // calling super, so that id does not shape the rows.
        super(context, R.layout.user, lockUsers);
        dialog = lockUserDialog;
        items = lockUsers;
    }
}
