/*
 * Shows a sorted summary of review items from every current wizard page and reports taps by page
 * key. On attach it registers as a listener on the page flow supplied by the activity and builds
 * the list straight away. Each page change or state change rebuilds the list, sorts it by input
 * type and invalidates the adapter, which reads items directly.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import se.evvitor.sttmobile.R;

public final class SettingsListFragment extends ListFragment implements PageFlowListener {
    /**
     * Replaced, not changed in place, on each rebuild; read by the adapter and by onListItemClick.
     */
    List items;
    private ItemAdapter adapter;
    private ListCallbacks callbacks;
    private WizardPageFlow itemManager;
 
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new ItemAdapter(this, (byte) 0);
    }
    
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list_settings, container, false);
        TextView textView = (TextView) view.findViewById(android.R.id.title);
        textView.setText(R.string.list_summary_title);
        textView.setTextColor(this.getResources().getColor(R.color.normal_theme_color));
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        this.setListAdapter(this.adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        return view;       
    }
    
	@Override
	public final void onAttach(Activity activity) { 
    	super.onAttach(activity);
    	if(!(activity instanceof ListCallbacks)) {
            throw new ClassCastException("Activity must implement fragment\'s callbacks");
        } else {
            this.callbacks = (ListCallbacks)activity;
            this.itemManager = this.callbacks.getItemManager();
            this.itemManager.addListener(this);
            // Builds the items before the list is shown, since onAttach runs before onCreate and
            // onCreateView.
            this.onStateChanged();
    	}
	}

    @Override
    public final void onStateChanged() {
   		this.onPageChanged((WizardPage) null);
    }
    
    @Override
    public final void onDetach() {
       super.onDetach();
       this.callbacks = null;
       this.itemManager.removeListener(this);
    }
    
    @Override
    public final void onPageChanged(WizardPage page) {
        // The page argument is ignored: every current page is collected again, so the same rebuild
        // serves both onStateChanged and onPageChanged.
        ArrayList items = new ArrayList(); 
        Iterator iterator = itemManager.getCurrentPages().iterator();
        
        while(iterator.hasNext()) {
                ((WizardPage) iterator.next()).collectReviewItems(items);
        }
        
        Collections.sort(items, new ItemComparator(this));
        this.items = items;
        // The adapter is null during the first rebuild from onAttach, before onCreate creates it.
        if(this.adapter != null) {
        	this.adapter.notifyDataSetInvalidated();
        }
    }
    
	@Override
	public final void onListItemClick(ListView listView, View view, int position, long id) {
    	// Position indexes the sorted items list, the same list the adapter displays.
    	this.callbacks.onItemSelected((((SummaryItem) items.get(position)).pageKey));
	}
}
