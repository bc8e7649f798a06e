/*
 * Adapter that shows the fragment's sorted summary items in a list. It reads the fragment's items
 * list on every call, so it always reflects whichever list the fragment last assigned. Each row is
 * a two-line view holding the item's key and its value.
 */
package unnamed;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.evvitor.sttmobile.R;

final class ItemAdapter extends BaseAdapter {
	private SettingsListFragment fragment;
	
	private ItemAdapter(SettingsListFragment fragment) {
        super();
		this.fragment = fragment;
    }

	ItemAdapter(SettingsListFragment fragment, byte basebyte) {
		this(fragment);
	}

	@Override
    public final boolean hasStableIds() {
        return true;
    }

	@Override
    public final int getItemViewType(int position) {
        return 0;
    }

	@Override
    public final int getViewTypeCount() {
        return 1;
    }

	@Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

	@Override
	public final Object getItem(int position) {
		return this.fragment.items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Ids come from the item's hashCode, so the stable-id promise holds only as far as that
		// hash stays the same for the same item.
		return ((SummaryItem) this.fragment.items.get(position)).hashCode();
	}
 
	@Override
    public final View getView(int position, View convertView, ViewGroup parent) {
		
        // A fresh row view is inflated for every position; convertView is not reused.
        View view = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.list_item_summary, parent, false);
        SummaryItem item = (SummaryItem) fragment.items.get(position);
        String value = item.value;
        
        // Null or empty values show the placeholder text instead of a blank second line.
        if(TextUtils.isEmpty(value))
        	value = "(None)";
        
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.key);
        ((TextView) view.findViewById(android.R.id.text2)).setText(value);
        
        return view;
	}
 
	@Override
	public final int getCount() {
		return this.fragment.items.size();
	}
}
