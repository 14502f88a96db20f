/*
 * Edits one range of the day program shown by the hosting activity. onCreateDialog reads the range
 * of the tapped bar from the host, which must implement ProgramView, and sets four wheels from it:
 * start and end time in half hours, whole degrees from 5 to 35 and the tenths in steps of 0.2.
 * Confirm hands the range as slots (hour times 2) and the temperature as whole degrees and tenths
 * digit to ProgramView.saveProgram and closes the dialog; an end that is not after the start is
 * refused with a toast.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.ProgramView;
import com.velnorio.cloudwarm.widget.wheel.ArrayWheelAdapter;
import com.velnorio.cloudwarm.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

public class EditProgramFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Labels of the 49 half-hour boundaries of a day, "00:00" at index 0 to "24:00" at index 48,
	 * so a label's index is its slot.
	 */
	private List<String> times;
	private WheelView startWheel, endWheel, tempWheel, tenthsWheel;
	private ProgramView callback;

	private void setupWheel(WheelView wheel, String[] labels, int index) {
		wheel.setAdapter(new ArrayWheelAdapter(labels));
		wheel.setCurrentItem(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivCancel:
				getDialog().cancel();
				break;
			case R.id.ivConfirm:
				int startSlot = times.indexOf(startWheel.getCurrentItemValue());
				int endSlot = times.indexOf(endWheel.getCurrentItemValue());
				if (endSlot <= startSlot) {
					Toast.makeText(getActivity(), R.string.program_edit_end_before_start, Toast.LENGTH_SHORT).show();
					break;
				}
				int temperature = Integer.parseInt(tempWheel.getCurrentItemValue());
				// 35 is the top of the range, so its tenths are dropped.
				int digit = temperature == 35 ? 0 : Integer.parseInt(tenthsWheel.getCurrentItemValue());
				callback.saveProgram(startSlot, endSlot, temperature, digit);
				getDialog().cancel();
				break;
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_edit_program, null);

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(
				dialogView).create();
		// The cast throws ClassCastException unless the hosting activity implements ProgramView.
		callback = (ProgramView) getActivity();
		// {start hour, end hour, temperature}; the end is where the last bar of the range stops.
		float[] range = callback.getSelectedRange();

		String[] timeLabels = new String[49];
		for (int slot = 0; slot < timeLabels.length; slot++) {
			timeLabels[slot] = String.format("%02d:%02d", slot / 2, slot % 2 * 30);
		}
		times = Arrays.asList(timeLabels);
		String[] temperatures = new String[31];
		for (int i = 0; i < temperatures.length; i++) {
			temperatures[i] = String.valueOf(i + 5);
		}
		String[] tenths = {"0", "2", "4", "6", "8"};

		startWheel = (WheelView) dialogView.findViewById(R.id.wvProgramStart);
		endWheel = (WheelView) dialogView.findViewById(R.id.wvProgramEnd);
		tempWheel = (WheelView) dialogView.findViewById(R.id.wvProgramTemp);
		tenthsWheel = (WheelView) dialogView.findViewById(R.id.wvProgramTenths);
		// The start wheel offers 00:00 to 23:30 and the end wheel 00:30 to 24:00.
		setupWheel(startWheel, Arrays.copyOfRange(timeLabels, 0, 48), Math.round(range[0] * 2));
		setupWheel(endWheel, Arrays.copyOfRange(timeLabels, 1, 49), Math.round(range[1] * 2) - 1);
		// 21.6 gives index 16 ("21") and tenths index 3 ("6"); an odd tenth such as 21.5 shows "4".
		setupWheel(tempWheel, temperatures, (int) range[2] - 5);
		setupWheel(tenthsWheel, tenths, Math.round(range[2] * 10) % 10 / 2);

		dialogView.findViewById(R.id.ivCancel).setOnClickListener(this);
		dialogView.findViewById(R.id.ivConfirm).setOnClickListener(this);

		return dialog;
	}
}
