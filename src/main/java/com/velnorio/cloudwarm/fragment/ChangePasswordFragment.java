/*
 * Collects the current password and a new one typed twice, and passes them to the hosting activity
 * once they pass validation. The positive button's handler is replaced when the dialog shows, so a
 * failed check leaves the dialog open with a toast giving the reason. Only after validateInput
 * succeeds does the dialog call PasswordChangeCallback.changePassword and close.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velnorio.errors.ErrorMessages;
import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.view.PasswordChangeCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordFragment extends DialogFragment {

	private AlertDialog dialog;
	private View dialogView;
	private EditText currentPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private PasswordChangeCallback callback;
	
	/**
	 * Checks run in a fixed order and stop at the first failure, so only one toast is shown. The
	 * order is: any empty field, then new versus confirm mismatch, then format, then new equal to
	 * current. For example, a new password of "abc12" typed twice passes the match check and fails
	 * the format check.
	 */
	private boolean validateInput() {
		if (TextUtils.isEmpty(currentPasswordEdit.getText())
				|| TextUtils.isEmpty(newPasswordEdit.getText())
				|| TextUtils.isEmpty(confirmPasswordEdit.getText())) {
			// Empty password
			Toast.makeText(
					getActivity(),
					ErrorMessages.getErrorMessage(getActivity(), 4, true),
					Toast.LENGTH_SHORT).show();
			return false;
		} else if (!newPasswordEdit.getText().toString().equals(
				confirmPasswordEdit.getText().toString())) {
			// Inconsistent passwords
			Toast.makeText(
					getActivity(),
					ErrorMessages.getErrorMessage(getActivity(), 6, true),
					Toast.LENGTH_SHORT).show();
			return false;
		}else if (!isValidPassword(newPasswordEdit.getText().toString())){
			// Invalid password format
			Toast.makeText(
					getActivity(),
					ErrorMessages.getErrorMessage(getActivity(), 15, true),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		else if (newPasswordEdit.getText().toString().equals(currentPasswordEdit.getText().toString())){
			// New password same as the current one
			Toast.makeText(
					getActivity(),
					ErrorMessages.getErrorMessage(getActivity(), 34, true),
					Toast.LENGTH_SHORT).show();
			return false;
		}
		else {
			return true;
		}
	}
	
	private boolean isValidPassword(String password){
		// The anchors make find() act as a full match: the password must be 6 to 40 ASCII letters
		// or digits. So "abc_123" and any 41-character string are rejected.
		String regEx = "^[a-zA-Z0-9]{6,40}$";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(password);
		if (!m.find())
			return false;
		else
			return true;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		dialogView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_change_password, null);
		currentPasswordEdit = (EditText) dialogView
				.findViewById(R.id.etCurrentPassword);
		newPasswordEdit = (EditText) dialogView
				.findViewById(R.id.etNewPassword);
		confirmPasswordEdit = (EditText) dialogView
				.findViewById(R.id.etConfirmNewPassword);

		dialog = new AlertDialog.Builder(getActivity(), R.style.mAlertDialog)
				.setView(dialogView)
				.setPositiveButton(R.string.public_confirm, null)
				.setNegativeButton(R.string.public_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		// Replace the positive button's handler so the dialog stays open on invalid input
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialogInterface) {
				// The button is looked up here, once the dialog is showing, and gets a listener
				// that runs validation before anything else.
				Button confirm = ChangePasswordFragment.this.dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (validateInput()) {
							(ChangePasswordFragment.this).callback
									.changePassword(
											currentPasswordEdit.getText()
													.toString(),
											newPasswordEdit.getText()
													.toString());
							// cancel is called explicitly because this handler replaced the one
							// that would otherwise close the dialog after the press.
							ChangePasswordFragment.this.dialog.cancel();
						}
					}
				});
			}
		});
		
		// This is assigned after create() but before any click can happen, since the confirm
		// handler is attached only when the dialog shows. The cast fails if the activity does not
		// implement PasswordChangeCallback.
		callback = (PasswordChangeCallback) getActivity();
		
		return dialog;
	}

}
