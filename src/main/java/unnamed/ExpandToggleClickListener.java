/*
 * Toggles the extra-detail section of a consumer row. Each tap reads the row's ConsumerViewHolder
 * from the row view's tag, stores it in the adapter's shared holder field and flips its expanded
 * flag. Expanding fills and shows the social security number, the route description and the phone
 * number, and attaches a phone click listener. Collapsing hides those views with GONE so the row
 * shrinks back.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.text.TextUtils;
import android.view.View;

import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Utökningspil-knappens click-avlyssnare
 */
final class ExpandToggleClickListener implements View.OnClickListener
{
    /**
     * Package-visible, like consumer; the adapter also supplies the activity used for string
     * lookups.
     */
    final LockHomeConsumerListAdapter adapter;
    /**
     * Row view whose tag holds the ConsumerViewHolder; this tag, not the clicked view, decides
     * which row is toggled.
     */
    private View view;
    ServiceConsumer consumer;

    ExpandToggleClickListener(LockHomeConsumerListAdapter adapter, View view, ServiceConsumer consumer)
    {
        this.adapter = adapter;
        this.view = view;
        this.consumer = consumer;
    }

    public final void onClick(View clickedView)
    {
        // The adapter's holder field is overwritten here, so after each toggle it points at this
        // row's holder.
        ExpandToggleClickListener.this.adapter.holder = (ConsumerViewHolder) this.view.getTag();
        // The expanded flag lives in the holder, so the state follows the row view and not this
        // listener.
        if (!ExpandToggleClickListener.this.adapter.holder.expanded)
        {
            ExpandToggleClickListener.this.adapter.holder.expandButton.setBackgroundResource(R.drawable.collapse_btn);
            ExpandToggleClickListener.this.adapter.holder.expanded = true;
            ExpandToggleClickListener.this.adapter.holder.ssnView.setText(this.consumer.ssn);
            ExpandToggleClickListener.this.adapter.holder.ssnView.setVisibility(View.VISIBLE);
            ExpandToggleClickListener.this.adapter.holder.ssnLabel.setVisibility(View.VISIBLE);
            // An empty or null route text falls back to the no_description string; the phone
            // number below uses the same fallback.
            if (TextUtils.isEmpty(this.consumer.routeDescription))
                ExpandToggleClickListener.this.adapter.holder.routeView.setText(ExpandToggleClickListener.this.adapter.activity.getString(R.string.no_description));
            else
                ExpandToggleClickListener.this.adapter.holder.routeView.setText(this.consumer.routeDescription);
            ExpandToggleClickListener.this.adapter.holder.routeView.setVisibility(View.VISIBLE);
            ExpandToggleClickListener.this.adapter.holder.routeLabel.setVisibility(View.VISIBLE);
            ExpandToggleClickListener.this.adapter.holder.phoneLabel.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(this.consumer.phoneNo))
                ExpandToggleClickListener.this.adapter.holder.phoneView.setText(ExpandToggleClickListener.this.adapter.activity.getString(R.string.no_description));
            else
                ExpandToggleClickListener.this.adapter.holder.phoneView.setText(this.consumer.phoneNo);
            ExpandToggleClickListener.this.adapter.holder.phoneView.setVisibility(View.VISIBLE);
            // A new listener is attached on every expand and receives this toggle listener.
            ExpandToggleClickListener.this.adapter.holder.phoneView.setOnClickListener(new PhoneNumberClickListener(this));

            ExpandToggleClickListener.this.adapter.holder.expandButton.setVisibility(View.VISIBLE);
        }
        else
        {
            ExpandToggleClickListener.this.adapter.holder.expanded = false;
            ExpandToggleClickListener.this.adapter.holder.expandButton.setBackgroundResource(R.drawable.expand_btn);
            // GONE, rather than INVISIBLE, removes the space the detail views took.
            ExpandToggleClickListener.this.adapter.holder.ssnView.setVisibility(View.GONE);
            ExpandToggleClickListener.this.adapter.holder.ssnLabel.setVisibility(View.GONE);
            ExpandToggleClickListener.this.adapter.holder.routeView.setVisibility(View.GONE);
            ExpandToggleClickListener.this.adapter.holder.routeLabel.setVisibility(View.GONE);
            ExpandToggleClickListener.this.adapter.holder.phoneLabel.setVisibility(View.GONE);
            ExpandToggleClickListener.this.adapter.holder.phoneView.setVisibility(View.GONE);
            // The toggle button stays visible in both states; only its image switches between
            // expand_btn and collapse_btn.
            ExpandToggleClickListener.this.adapter.holder.expandButton.setVisibility(View.VISIBLE);
        }
    }
}
