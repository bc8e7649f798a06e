/*
 * Builds the rows of the history list. Each row comes from a LoggConsumer entry and shows the
 * consumer's name (or the address when lockType is 2), the operation with its time, and the
 * battery status. Row views are reused through a ConsumerViewHolder stored as the view tag. Text
 * fields with no value are hidden with GONE, and operation text that contains the battery-low
 * string is drawn red.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockHomeActivity;
import se.evvitor.sttmobile.activity.LoggConsumer;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * Adapter for historik-listan
 */
public final class LogEntryAdapter extends ArrayAdapter
{
    /**
     * Entry of the row being built; overwritten on each getView call.
     */
    private LoggConsumer currentEntry;
    private LockHomeActivity activity;
    private LayoutInflater inflater;
    /**
     * Holder of the most recently built row, shared across getView calls.
     */
    private ConsumerViewHolder holder;
    /**
     * Same vector that was handed to ArrayAdapter; getView reads from it by position.
     */
    private Vector entries;
    
    public LogEntryAdapter(LockHomeActivity activity, Context context, int resource, Vector logEntries)
    {
        super(context, R.layout.log_list_item, logEntries);

        this.activity = activity;
        this.entries = logEntries;

        // The inflater is taken once from the context and reused for every new row.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        this.currentEntry = (LoggConsumer) entries.get(position);

        final ServiceConsumer serviceConsumer = currentEntry.consumer;
        final String operation = currentEntry.operation;
        final String time = currentEntry.operationTime;
        final String battery = currentEntry.batteryStatus;

        View view = convertView;
        
        // A recycled view is reused only when its tag equals the holder field, which holds the
        // last-built row's holder. Otherwise a new row is inflated with a new holder.
        if (view == null || !view.getTag().equals(this.holder))
        {
            view = this.inflater.inflate(R.layout.log_list_item, null);
            this.holder = new ConsumerViewHolder();

            this.holder.nameView = (TextView) view.findViewById(R.id.nameText);
            this.holder.operationView = (TextView) view.findViewById(R.id.operationNameText);
            this.holder.operationTimeView = (TextView) view.findViewById(R.id.operationTimeText);
            this.holder.cityView = (TextView) view.findViewById(R.id.cityText);

            view.setTag(this.holder);
        }
        else
        {
            this.holder = (ConsumerViewHolder) view.getTag();
        }

        // findViewById gives null when the layout has no nameText. Rows with lockType 2 show the
        // address in place of the name.
        if (this.holder.nameView != null)
        {
            if (serviceConsumer.lockType == 2)
                this.holder.nameView.setText(serviceConsumer.address);
            else
                this.holder.nameView.setText(serviceConsumer.getName());
        
        }

        // The operation and its time are shown or hidden together.
        if (TextUtils.isEmpty(operation))
        {
            this.holder.operationView.setVisibility(View.GONE);
            this.holder.operationTimeView.setVisibility(View.GONE);
        }
        else
        {
            // The colour is set in both branches because rows are recycled and would otherwise
            // keep the red of an earlier entry.
            if (operation.contains(LockHomeActivity.getBatteryLowText(this.activity)))
            {
                this.holder.operationView.setTextColor(Color.RED);
            }
            else
            {
                this.holder.operationView.setTextColor(Color.BLACK);
            }
            this.holder.operationView.setText(operation);
            this.holder.operationView.setVisibility(View.VISIBLE);
            this.holder.operationTimeView.setText(time);
            this.holder.operationTimeView.setVisibility(View.VISIBLE);
        }

        // cityView carries the battery status text here and is always red when shown.
        if (TextUtils.isEmpty(battery))
        {
            this.holder.cityView.setVisibility(View.GONE);
        }
        else
        {
            this.holder.cityView.setText(battery);
            this.holder.cityView.setVisibility(View.VISIBLE);
            this.holder.cityView.setTextColor(Color.RED);
        }

        return view;
    }
    
}
