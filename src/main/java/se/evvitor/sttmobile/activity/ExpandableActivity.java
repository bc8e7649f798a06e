/*
 * Shows services in an expandable list with three groups: an empty first group, services queried
 * by type "Lev2", and services of type "Administration". The first group is expanded after the
 * adapter is set, and the activity passes itself to the adapter as the ServiceCheckedListener.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.data.Service;

import unnamed.NamedList;
import unnamed.ServiceInfoDao;
import unnamed.ServiceExpandableAdapter;
import unnamed.ServiceCheckedListener;

public class ExpandableActivity extends SttMobileActivity implements ServiceCheckedListener {

	private ListView listView;
	private List groups;
	private ExpandableListView expandedLV;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_expandable_list);
		ServiceInfoDao ds = new ServiceInfoDao();
		// Each query result goes through readServicesSafely, and a null list is checked for before
		// its entries are added.
		List<Service> services = ServiceInfoDao.readServicesSafely(ds.queryByType("Lev2"));
		
		List<Service> untills = ServiceInfoDao.readServicesSafely(ds.queryByType("Administration"));
		
		groups = new ArrayList();
		
		NamedList nameList = new NamedList();
		nameList.name="Lev2";		
		if (services != null)
			nameList.entries.addAll(services);
		
		NamedList nameList2 = new NamedList();
		nameList2.name = "Administration";
		if (untills != null)
			nameList2.entries.addAll(untills);
		
		
		NamedList favorites = new NamedList();
		favorites.name = "Beviljade Insatser";
		
		// Add order fixes the group indexes: the empty group is index 0, the one expanded below.
		groups.add(favorites);
		groups.add(nameList);
		groups.add(nameList2);
				
		expandedLV = (ExpandableListView) findViewById(R.id.elvMyList);
		ServiceExpandableAdapter sea = new ServiceExpandableAdapter(
				this, expandedLV, groups, this, null);
		expandedLV.setAdapter(sea);
		
		expandedLV.expandGroup(0);
		
	}
	
	/**
	 * Repeats the adapter setup from onCreate over the current groups list and expands group 0
	 * again.
	 */
	private void rebuildAdapter(){

		expandedLV = (ExpandableListView) findViewById(R.id.elvMyList);
		ServiceExpandableAdapter sea = new ServiceExpandableAdapter(
				this, expandedLV, groups, this, null);
		
		expandedLV.setAdapter(sea);
		
		expandedLV.expandGroup(0);
	}

	private static void updateGroups(){
	}

	@Override
	public final void onServiceChecked(Service entry, boolean isChecked) {
	}

}
