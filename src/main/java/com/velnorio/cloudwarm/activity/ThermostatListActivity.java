/*
 * Lists the thermostats of one gateway, chosen by the "gatewayPosition" extra, in a swipe-menu
 * list, and opens a detail screen when a row is tapped. onCreate looks up the gateway through the
 * user manager, builds the list view and its swipe menu, attaches the click listener and then
 * fills the adapter. The listener and the adapter both index into the same thermostats list, so a
 * row's position always equals that thermostat's index.
 */
package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThermostatListActivity extends MyNavigationActivity {
	private int gatewayPosition;
	private Gateway gateway;
	private List<Thermostat> thermostats;
	private SwipeMenuListView listView;
	private SimpleAdapter adapter;
	private List<HashMap<String, Object>> listData;
	private LoadingDialog loadingDialog;

	/**
	 * Converts density-independent pixels to whole pixels for the current screen, truncating any
	 * fraction; for example, 70 dp at a density of 2.0 gives 140 px.
	 */
	private int dpToPx(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}
	
	private void initListView() {
		listView = (SwipeMenuListView) findViewById(R.id.listViewThermostat);
		// Every row gets the same two swipe actions, an edit item and then a delete item, each 70
		// dp wide; the order they are added in fixes their menu indexes.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
		 
            @Override
            public void create(SwipeMenu menu) {
                // create "edit" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                openItem.setBackground(R.color.cloudwarm_green);
                // set item width
                openItem.setWidth(dpToPx(70));
                // set a icon
                openItem.setIcon(R.drawable.edit);
                // add to menu
                menu.addMenuItem(openItem);
 
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(R.color.cloudwarm_orange);
                // set item width
                deleteItem.setWidth(dpToPx(70));
                // set a icon
                deleteItem.setIcon(R.drawable.delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.public_loading));
	}
	
	private void setItemClickListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only online thermostats whose model string equals "1" open a detail screen; taps
				// on any other row do nothing.
				if(thermostats.get(position).isOnline()
						&&thermostats.get(position).getModel().equals("1")){
					Intent intent=new Intent();
					intent.setClass(ThermostatListActivity.this,Thermostat186Activity.class);
					// Indexes are passed instead of objects, so the detail screen must look the
					// thermostat up again through the same gateway and position.
					intent.putExtra("gatewayPosition", gatewayPosition);
					intent.putExtra("thermostatPosition", position);
					startActivity(intent);
				}
			}
		});
	}

	private void fillAdapter() {
		// Builds one map per thermostat in list order; the keys must match the from-array given to
		// the adapter below.
		listData = new ArrayList<HashMap<String, Object>>();
		for (Thermostat thermostat : thermostats) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("deviceId", thermostat.getDeviceId());
			item.put("name", thermostat.getName());
			// Stores a drawable resource id, which SimpleAdapter binds to the ImageView as an
			// image resource.
			item.put("isOnline", thermostat.isOnline() ? R.drawable.online : R.drawable.offline);
			listData.add(item);
		}

		adapter = new SimpleAdapter(
				this,
				listData,
				R.layout.list_item_thermostat,
				new String[] { "deviceId", "name", "isOnline" },
				new int[] { R.id.textViewDeviceId, R.id.textViewDeviceName, R.id.imageViewEnterDevice });
		listView.setAdapter(adapter);
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_thermostat_list;
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		Intent intent = getIntent();
		// Falls back to gateway 0 when the extra is absent.
		gatewayPosition = intent.getIntExtra("gatewayPosition", 0);
		gateway = application.getUser().getGateway(gatewayPosition);
		thermostats = gateway.getThermostats();

		// initListView must run first, because the listener and adapter setup both use the
		// listView field it assigns.
		initListView();
		setItemClickListener();
		fillAdapter();

		toolbar.setTitle(gateway.getName());
	}
}
