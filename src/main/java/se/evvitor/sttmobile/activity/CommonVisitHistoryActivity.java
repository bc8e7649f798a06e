/*
 * Builds a two-tab screen for the app's current common visit, read once from
 * getApp().currentCommonVisit. The header title comes from the visit name, and the info line shows
 * the visit's time span or a fallback string. The patients tab lists the visit's patient array
 * through a consumer adapter. The services tab shows performed service names, one per line. Each
 * step checks the visit for null itself, so a missing visit gives an empty title and the fallback
 * info text.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.Service;
import se.evvitor.sttmobile.visit.CommonVisit;

import unnamed.ActivityHeaderHelper;
import unnamed.TabStyle;
import unnamed.ConsumerListAdapter;

/**
 * Shows getApp().currentCommonVisit: a time-span header line, a patients tab backed by consumer_list and
 * a services tab backed by summary_layout.
 */
public class CommonVisitHistoryActivity extends SttMobileTabActivity {
	private ListView listView;
    private TabHost tabHost;
	/**
	 * Assigned once in onCreate; every later use guards against it being null.
	 */
	private CommonVisit visit;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the findViewById calls below, which look up ids in the layout passed here.
        ActivityHeaderHelper.setupScreen(R.layout.tab_activity_common_visit_history,
                this, getApp());
        listView = (ListView)findViewById(R.id.consumer_list);
        visit = getApp().currentCommonVisit;
        if (visit != null && visit.name != null) {
            ActivityHeaderHelper.setTitle(this, visit.name);
        } else {
            ActivityHeaderHelper.setTitle(this, "");
        }

        StringBuilder textBuilder = new StringBuilder();

        // A span is written only when both start and end are set, followed by one trailing space.
        if (visit != null && visit.startTime != null && visit.endTime != null) {
            textBuilder.append(visit.getTimeSpan()).append(' ');
        }
        CharSequence title = textBuilder.toString();
        // toString never returns null, so the length test is what matters: with no span appended
        // the builder is empty and the R.string.unknown text is shown instead.
        if (title == null || title.length() <= 0) {
            title = getText(R.string.unknown);
        }

        TextView textView = (TextView)findViewById(R.id.info);
        textView.setText(title);


        tabHost = getTabHost();
        // Each tab's tag and indicator use the same localized text; tabs are added in this order,
        // so Patients is index 0 and Services index 1.
        tabHost.addTab(tabHost.newTabSpec(getText(R.string.Patients).toString())
                .setIndicator(getText(R.string.Patients))
                .setContent(R.id.consumer_list));

        tabHost.addTab(tabHost.newTabSpec(getText(R.string.Services).toString())
                .setIndicator(getText(R.string.Services))
                .setContent(R.id.summary_layout));
        
        // With no performed services the summary view is left as the layout defines it.
        if(visit != null && visit.performedServices.size()>0){
	         TextView servicesSummaryText = (TextView) findViewById(R.id.summary);
	         
	        StringBuilder sb = new StringBuilder();
	        
	    		for(int i=0;i<visit.performedServices.size();i++){
		            // A newline goes before every name except the first, so services A, B, C give
		            // "A\nB\nC" with no trailing newline.
		            if (sb.length() > 0) {
		                sb.append('\n');
		            }
		
		            // The list is raw, so each element is cast to Service to read its name.
		            sb.append(((Service) visit.performedServices.get(i)).name);
	    		}
	
	        servicesSummaryText.setText(sb.toString());
        }
        if(visit != null && visit.patiensArray!=null){
        	ConsumerListAdapter consAdapt =new ConsumerListAdapter(this,R.layout.list_item_consumer_worked,visit.patiensArray);
        	this.listView.setAdapter(consAdapt);
	        // The Patients tab is selected only when a patient list was bound.
	        tabHost.setCurrentTab(0);
        }

        // Called after both tabs exist so the scaling covers them both.
        TabStyle.scaleTabHeights(getTabWidget());
    }

    /**
     * Whatever id is passed, the text goes to the info view; null or empty text becomes the
     * R.string.unknown string.
     */
    private void setInfoText(int id, CharSequence text) {
        TextView textView = (TextView) findViewById(R.id.info);
        if (text == null || text.length() <= 0) {
            text = getText(R.string.unknown);
        }
        textView.setText(text);
    }

    /**
     * textId is not read; null or empty text is replaced by the R.string.unknown string before it
     * is set.
     */
    private void setTextInView(int viewId, CharSequence text, int textId) {
        TextView textView = (TextView) findViewById(viewId);
        if (text == null || text.length() <= 0) {
            text = getText(R.string.unknown);
        }
        textView.setText(text);
    }
   
    
}
