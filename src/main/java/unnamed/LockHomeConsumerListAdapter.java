package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Adapter för klient-listan när ingen sökning pågår
 */

public final class LockHomeConsumerListAdapter extends ArrayAdapter
{
    private SectionListItem currentItem;
    private LayoutInflater inflater;
    ConsumerViewHolder holder;
    private SectionViewHolder sectionHolder;
    private Vector items;
    final LockHomeActivity activity;

    public LockHomeConsumerListAdapter(LockHomeActivity activity, Context context, int resource, Vector items)
    {
        super(context, R.layout.consumer_list_item, items);
        this.activity = activity;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        currentItem = (SectionListItem) items.get(position);
        View view = convertView;
        if (currentItem.isSectionItem())
        {
            SectionHeaderItem sectionHeaderItem = (SectionHeaderItem) currentItem;
            if (view == null || !view.getTag().equals(this.sectionHolder))
            {
                view = this.inflater.inflate(R.layout.consumer_section_list_item_section, null);
                this.sectionHolder = new SectionViewHolder();
                
                view.setTag(this.sectionHolder);
            }
            else
            {
                this.sectionHolder = (SectionViewHolder) view.getTag();
            }
            this.sectionHolder.label = ((TextView) view.findViewById(R.id.separator));
            this.sectionHolder.label.setText(String.valueOf(sectionHeaderItem.sectionLetter));
            
        }
        else
        {
            final ServiceConsumer serviceConsumer = (ServiceConsumer) currentItem;

            if (view == null || !view.getTag().equals(this.holder))
            {
                view = this.inflater.inflate(R.layout.consumer_list_item, null);
                this.holder = new ConsumerViewHolder();
                this.holder.nameView = (TextView) view.findViewById(R.id.nameText);
                this.holder.addressView = (TextView) view.findViewById(R.id.addressText);
                this.holder.divider = view.findViewById(R.id.listItemDivider);
                this.holder.ssnView = (TextView) view.findViewById(R.id.personalNumberText);
                this.holder.ssnLabel = (TextView) view.findViewById(R.id.personalNumberLabelText);
                this.holder.routeView = (TextView) view.findViewById(R.id.routeText);
                this.holder.routeLabel = (TextView) view.findViewById(R.id.routeLabelText);
                this.holder.expandButton = (ImageView) view.findViewById(R.id.expandConsumerButton);
                this.holder.phoneLabel = (TextView) view.findViewById(R.id.callNumberLabelText);
                this.holder.phoneView = (TextView) view.findViewById(R.id.callNumberText);
                this.holder.cityView = (TextView) view.findViewById(R.id.cityText);
                view.setTag(this.holder);
            }
            else
            {
                this.holder = (ConsumerViewHolder) view.getTag();
            }

            if (!this.holder.expanded)
            {
                this.holder.expandButton.setBackgroundResource(R.drawable.expand_btn);
            }
            else
            {
                this.holder.expandButton.setBackgroundResource(R.drawable.collapse_btn);
            }

            this.holder.expandButton.setTag(Integer.valueOf(position));

            if (this.holder.nameView != null)
            {
                this.holder.nameView.setText(serviceConsumer.getName());
            }
            if (this.holder.addressView != null)
            {
                this.holder.addressView.setText(serviceConsumer.address);
            }
            if (this.holder.cityView != null)
            {
                if (!TextUtils.isEmpty(serviceConsumer.zipCode)
                        && !TextUtils.isEmpty(serviceConsumer.city))
                {
                    this.holder.cityView.setText(serviceConsumer.zipCode + " " + serviceConsumer.city);
                }
                else
                {
                    this.holder.cityView.setText("");
                }
            }

            if (serviceConsumer.isLastItemInSection())
            {
                this.holder.divider.setVisibility(View.INVISIBLE);
            }
            else
            {
                this.holder.divider.setVisibility(View.VISIBLE);
            }
            view.setOnClickListener(new ConsumerItemClickListener(this, serviceConsumer));

            this.holder.expandButton.setOnClickListener(new ExpandToggleClickListener(this,
                    view, serviceConsumer));

        }

        return view;
    }
}
