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
        return items.size();
    }

    public final Object getItem(int i)
    {
        return (LockUserInfo)items.get(i);
    }

    private LockUserInfo getLockUser(int i)
    {
        return (LockUserInfo)items.get(i);
    }

    public final long getItemId(int i)
    {
        return (long)i;
    }

    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        LockUserViewHolder holder;
        if(view == null)
        {
            holder = new LockUserViewHolder(dialog);
            LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
            int j = R.layout.lock_list_item;
            view = layoutinflater.inflate(j, null);
            int l = R.id.lock_name;
            TextView textview = (TextView)view.findViewById(l);
            holder.nameText = textview;
            int i1 = R.id.lock_icon;
            ImageView imageview = (ImageView)view.findViewById(i1);
            holder.iconView = imageview;
            int j1 = R.id.lock_address;
            view.findViewById(j1);
            int k1 = R.id.lock_device_type;
            TextView textview2 = (TextView)view.findViewById(k1);
            holder.deviceText = textview2;
            view.setTag(holder);
        } else
        {
            holder = (LockUserViewHolder)view.getTag();
        }
        LockUserInfo lockuserinfo = (LockUserInfo)items.get(i);
        if(lockuserinfo != null && holder.nameText != null)
        {
            boolean flag = Dm80ConnectionListener.isLegacyDevice(lockuserinfo.lockInfo);
            if(flag)
            {
                holder.nameText.setText(lockuserinfo.consumer.address);
                holder.iconView.setImageResource(R.drawable.open_gate_first_36);
            } else
            {
                holder.iconView.setImageResource(R.drawable.open_lock_first_36);
                String s1 = lockuserinfo.lockInfo.description;
                boolean flag1 = TextUtils.isEmpty(s1);
                if(flag1)
                {
                    String s2 = lockuserinfo.consumer.getName();
                    holder.nameText.setText(s2);
                } else
                {
                    String s3 = lockuserinfo.lockInfo.description;
                    String s4 = getContext().getString(R.string.station_lock_name);
                    boolean flag2 = s3.equals(s4);
                    if(flag2)
                    {
                        String s5 = lockuserinfo.lockInfo.description;
                        holder.nameText.setText(s5);
                        holder.iconView.setImageResource(R.drawable.close_lock_first_36);
                    } else
                    {
                        String s6 = lockuserinfo.lockInfo.description;
                        String s7 = getContext().getString(R.string.add_rfid_tag);
                        boolean flag3 = s6.equals(s7);
                        if(flag3)
                        {
                            String s8 = lockuserinfo.lockInfo.description;
                            holder.nameText.setText(s8);
                            holder.iconView.setImageResource(R.drawable.rfid_tag);
                        } else
                        {
                            String s9 = lockuserinfo.lockInfo.description;
                            holder.nameText.setText(s9);
                        }
                    }
                }
                if(lockuserinfo.lockInfo.deviceType == 8)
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

    public LockUserAdapter(LockUserDialog lockuserdialog, Context context, int i, Vector vector)
    {
        super(context, R.layout.user, vector);
        dialog = lockuserdialog;
        items = vector;
    }
}
