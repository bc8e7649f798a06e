/*
 * List adapter that shows each list item's text in a single text row.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.data.TesListItem;
import se.evvitor.sttmobile.R;

public final class TesListAdapter extends ArrayAdapter {
	
	private Vector items;

	/**
	 * The layout argument is not used; rows always use the user layout.
	 */
	public TesListAdapter(Context context, int i, Vector vector) {
    	super(context, R.layout.user, vector);
        items = vector;
    }
    
	@Override
	public final View getView(int position, View view, ViewGroup viewgroup) {
		// A recycled view is reused; a new row is inflated only when none is supplied.
		if(view == null) {
			LayoutInflater layoutinflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
			view = layoutinflater.inflate(R.layout.user, null);
		}
		TesListItem tesListItem = (TesListItem) items.get(position);
        if(tesListItem != null) {
			// The item is stored as the row's tag so click handlers can read it back; the inflated
			// row root must itself be a TextView.
			view.setTag(tesListItem);
			TextView text = (TextView)view;
			text.setText(tesListItem.itemText);
			text.setTag(tesListItem);
        }
        return view;
    }
}
