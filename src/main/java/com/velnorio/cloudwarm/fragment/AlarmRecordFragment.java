/*
 * Fills a dialog's list with a boiler's alarm records, or shows a message when there are none.
 * onCreateDialog builds the dialog, takes the boiler from the hosting activity, which must
 * implement AlarmRecordProvider, and finds the list and message views. updateRecords then reads
 * the boiler's records and binds them through a SimpleAdapter. updateRecords depends on
 * onCreateDialog having run first, because both the boiler and the views are set there.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.AlarmRecordProvider;
import com.velnorio.model.Boiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlarmRecordFragment extends DialogFragment{
	
	private AlertDialog dialog;
	private View dialogView;
	private AlarmRecordProvider provider;
	private Boiler boiler;
	private ListView alarmRecordList;
	private TextView alarmMsgView;
	private List<HashMap<String, Object>> records;
	private ListAdapter adapter;
	
	/**
	 * Rebuilds the rows from scratch on each call, so records and adapter are replaced, not
	 * appended to. An empty record array hides the list and shows the no-record text instead.
	 */
	public void updateRecords() {
		if (boiler.getAlarmRecords().length == 0) {
			alarmMsgView.setVisibility(View.VISIBLE);
			alarmRecordList.setVisibility(View.GONE);
			alarmMsgView.setText(getString(R.string.boiler_tech_no_alarm_record));
		} else {
			alarmMsgView.setVisibility(View.GONE);
			alarmRecordList.setVisibility(View.VISIBLE);
			records = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < boiler.getAlarmRecords().length; i++) {
				// The map keys match the "from" array given to the adapter below, which puts date,
				// time and code into the three TextViews in that order.
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("date", boiler.getAlarmRecords()[i].getDate());
				m.put("time", boiler.getAlarmRecords()[i].getTime());
				m.put("code", boiler.getAlarmRecords()[i].getCode());
				records.add(m);
			}
			adapter = new SimpleAdapter(getActivity(), records, R.layout.list_item_alarm_record,
					new String[] {"date", "time", "code"}, 
					new int[] {R.id.tvAlarmRecordDate, R.id.tvAlarmRecordTime,
							R.id.tvAlarmRecordCode});
			alarmRecordList.setAdapter(adapter);

		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_alarm_record, null);
		
		dialog = new AlertDialog.Builder(getActivity())
		.setView(dialogView).create();
		// The cast throws ClassCastException if the hosting activity does not implement
		// AlarmRecordProvider.
		provider = (AlarmRecordProvider) getActivity();
		boiler = provider.getBoiler();
		alarmRecordList = (ListView) dialogView.findViewById(R.id.lvAlarmRecord);
		alarmMsgView = (TextView) dialogView.findViewById(R.id.tvAlarmMsg);
		
		return dialog;
	}
	
	
}
