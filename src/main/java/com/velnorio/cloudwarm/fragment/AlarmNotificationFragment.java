/*
 * Shows a confirm/cancel dialog whose confirm button restarts the app from its launch activity.
 * onCreateDialog inflates the layout, builds and shows the dialog, and keeps it in a field.
 * getDialog is overridden to return that field, so callers get the same instance that was built.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.velnorio.cloudwarm.R;

public class AlarmNotificationFragment extends DialogFragment {

	private AlertDialog dialog;
	private View dialogView;

	public AlertDialog getAlertDialog() {
		return dialog;
	}

	/**
	 * Returns the field set in onCreateDialog, so it is null until that method has run.
	 */
	@Override
	public Dialog getDialog() {
		return getAlertDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_alarm_notification, null);

		dialog = new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
				.setView(dialogView)
				.setPositiveButton(R.string.public_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Relaunch the app's main activity on a fresh task
								PackageManager pm = getActivity()
										.getPackageManager();
								Intent intent = pm
										.getLaunchIntentForPackage(getActivity()
												.getPackageName());
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.public_cancel,
						new DialogInterface.OnClickListener() {

							// Cancel adds nothing beyond the dismissal AlertDialog performs after
							// any button press.
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();

		return dialog;
	}

}
