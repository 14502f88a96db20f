/*
 * Lets the user choose days of the week and hands the choice to the hosting activity.
 * onCreateDialog wires seven day check boxes, indexed Sunday 0 through Saturday 6, plus an all
 * box. It routes taps on each row, and on cancel and confirm, to onClick. Toggling the all box
 * sets every day box to match through its change listener. Confirm copies the seven states into a
 * boolean array in the same Sunday-first order, passes it to ProgramView.applyProgram and closes
 * the dialog.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.ProgramView;

public class ApplyProgramFragment extends DialogFragment implements View.OnClickListener {

	/**
	 * Slot order is fixed by onCreateDialog: 0 is Sunday, 1 is Monday, and so on up to 6 for
	 * Saturday. applyProgram receives the same indexes.
	 */
	private CheckBox[] dayCheckBoxes = new CheckBox[7];
	private CheckBox allCheckBox;
	private ProgramView callback;

	/**
	 * Scans all seven boxes and returns true only when every one is checked; it does not stop at
	 * the first unchecked box.
	 */
	private boolean isAllChecked() {
		boolean allChecked = true;
		for (CheckBox checkBox : this.dayCheckBoxes) {
			if (!checkBox.isChecked()) {
				allChecked = false;
			}
		}
		return allChecked;
	}

	@Override
	public void onClick(View v) {
		// Taps arrive on the row layouts, not on the check boxes themselves, so each row case
		// flips its own box by hand.
		switch (v.getId()) {
			case R.id.ivCancel: {
				getDialog().cancel();
			}

			break;

			case R.id.ivConfirm: {
				// For example, with Monday and Friday ticked this gives {false, true, false,
				// false, false, true, false}.
				boolean[] applyDays = new boolean[7];
				for (int i = 0; i < 7; i++) {
					applyDays[i] = this.dayCheckBoxes[i].isChecked();
				}
				callback.applyProgram(applyDays);
				getDialog().cancel();
			}
			break;

			// Flipping the all box fires its change listener, which copies the new state to all
			// seven day boxes.
			case R.id.rlAll: {
				if (this.allCheckBox.isChecked()) {
					this.allCheckBox.setChecked(false);
				} else {
					this.allCheckBox.setChecked(true);
				}
			}
			break;

			case R.id.rlMon: {
				if (this.dayCheckBoxes[1].isChecked()) {
					this.dayCheckBoxes[1].setChecked(false);
					// If the all box was ticked, clearing it here fires its listener, which leaves
					// the other day boxes alone because this one is already clear. If it was
					// already clear, setChecked changes nothing and no listener runs.
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[1].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlTues: {
				if (this.dayCheckBoxes[2].isChecked()) {
					this.dayCheckBoxes[2].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[2].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlWed: {
				if (this.dayCheckBoxes[3].isChecked()) {
					this.dayCheckBoxes[3].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[3].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlThur: {
				if (this.dayCheckBoxes[4].isChecked()) {
					this.dayCheckBoxes[4].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[4].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlFri: {
				if (this.dayCheckBoxes[5].isChecked()) {
					this.dayCheckBoxes[5].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[5].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlSat: {
				if (this.dayCheckBoxes[6].isChecked()) {
					this.dayCheckBoxes[6].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[6].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
			break;

			case R.id.rlSun: {
				if (this.dayCheckBoxes[0].isChecked()) {
					this.dayCheckBoxes[0].setChecked(false);
					this.allCheckBox.setChecked(false);
				} else {
					this.dayCheckBoxes[0].setChecked(true);
					if (this.isAllChecked()) {
						this.allCheckBox.setChecked(true);
					}
				}
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_apply_program, null);

		AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(
				dialogView).create();
		// The cast throws ClassCastException unless the hosting activity implements ProgramView.
		// The callback is used only when confirm is pressed.
		this.callback = (ProgramView) this.getActivity();

		dialogView.findViewById(R.id.ivCancel).setOnClickListener(this);
		dialogView.findViewById(R.id.ivConfirm).setOnClickListener(this);
		this.dayCheckBoxes[0] = (CheckBox) dialogView.findViewById(R.id.cbSunday);
		this.dayCheckBoxes[1] = (CheckBox) dialogView.findViewById(R.id.cbMonday);
		this.dayCheckBoxes[2] = (CheckBox) dialogView.findViewById(R.id.cbTuesday);
		this.dayCheckBoxes[3] = (CheckBox) dialogView.findViewById(R.id.cbWednesday);
		this.dayCheckBoxes[4] = (CheckBox) dialogView.findViewById(R.id.cbThursday);
		this.dayCheckBoxes[5] = (CheckBox) dialogView.findViewById(R.id.cbFriday);
		this.dayCheckBoxes[6] = (CheckBox) dialogView.findViewById(R.id.cbSaturday);
		this.allCheckBox = (CheckBox) dialogView.findViewById(R.id.cbAll);

		dialogView.findViewById(R.id.rlSun).setOnClickListener(this);
		dialogView.findViewById(R.id.rlMon).setOnClickListener(this);
		dialogView.findViewById(R.id.rlTues).setOnClickListener(this);
		dialogView.findViewById(R.id.rlWed).setOnClickListener(this);
		dialogView.findViewById(R.id.rlThur).setOnClickListener(this);
		dialogView.findViewById(R.id.rlFri).setOnClickListener(this);
		dialogView.findViewById(R.id.rlSat).setOnClickListener(this);
		dialogView.findViewById(R.id.rlAll).setOnClickListener(this);

		// Both branches read the all box's current state, which equals isChecked. Clearing it
		// clears the day boxes only when all seven are ticked, as after a tap on its own row; a
		// day row that clears it has already cleared its own box. Each setChecked on a day box
		// changes only that box, because the day boxes have no change listeners of their own.
		this.allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (allCheckBox.isChecked()) {
					for (CheckBox checkBox : dayCheckBoxes) {
						checkBox.setChecked(true);
					}
				} else if (isAllChecked()) {
					for (CheckBox checkBox : dayCheckBoxes) {
						checkBox.setChecked(false);
					}
				}
			}

		});

		return dialog;
	}
}
