/*
 * Shows the signed-in user's profile and lets them change their password, location and portrait,
 * or log out. onCreate fills the fields from the user manager and sends all four clickable views
 * to onClick, which opens a dialog fragment or a picture-source chooser. changePassword and
 * onLocationChosen pass input on to ProfilePresenter, whose outcomes come back through
 * onChangePasswordSuccess, onUpdateAddressSuccess, onUpdateAddressFailed and
 * onChangePasswordFailed. Chosen images arrive in handleImageResult, and the portrait is read from
 * a per-user folder under external storage.
 */
package com.velnorio.cloudwarm.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.fragment.ChangePasswordFragment;
import com.velnorio.cloudwarm.fragment.ChooseLocationFragment;
import com.velnorio.cloudwarm.presenter.ProfilePresenter;
import com.velnorio.cloudwarm.view.PasswordChangeCallback;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;
import com.velnorio.model.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class UserInfoActivity extends MyCameraRequestActivity implements
		View.OnClickListener,PasswordChangeCallback {

	private LoadingDialog loadingDialog;

	private TextView usernameView, emailView, phoneView, addressView, changePasswordView, logoutView;
	private LinearLayout locationLayout;
	private CircleImageView portraitView;

	private User user;

	/**
	 * Starts as the external storage root; onCreate appends the per-user folder, so the path is
	 * only complete after that.
	 */
	private String photoDir = Environment.getExternalStorageDirectory().getPath();
	
	private ProfilePresenter userPresenter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_user_info;
	}


	private void loadPortrait(CircleImageView portraitView) {
		// Shows the stored portrait only when the file exists; otherwise the layout's default
		// image stays.
		File file = GatewayImageStore.getFile(photoDir, "jpg");
		if (file != null && file.exists())
			portraitView.setImageURI(Uri.parse(file.getPath()));
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = application.getUser();
		userPresenter = new ProfilePresenter(this);

		// Must run before loadPortrait below, which reads from this folder; for user id 42 the
		// path ends in /Cloudwarm/42.
		photoDir += "/Cloudwarm/" + user.getId();

		usernameView = (TextView) findViewById(R.id.tvUsername);
		emailView = (TextView) findViewById(R.id.tvEmail);
		phoneView = (TextView) findViewById(R.id.tvPhone);
		addressView = (TextView) findViewById(R.id.tvAddress);
		changePasswordView = (TextView) findViewById(R.id.tvChangePassword);
		logoutView = (TextView) findViewById(R.id.tvLogout);
		locationLayout = (LinearLayout) findViewById(R.id.llLocation);
		portraitView = (CircleImageView) findViewById(R.id.civPortrait);

		usernameView.setText(user.getUsername());
		emailView.setText(user.getEmail());
		phoneView.setText(user.getPhone());
		// Which language the location text uses depends on the app_language string resource.
		addressView.setText(user.getLocation(getString(R.string.app_language)));

		changePasswordView.setOnClickListener(this);
		logoutView.setOnClickListener(this);
		portraitView.setOnClickListener(this);
		locationLayout.setOnClickListener(this);

		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.public_uploading));
		
		loadPortrait(portraitView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tvChangePassword:
				DialogFragment changePasswordFragment = new ChangePasswordFragment();
				changePasswordFragment.show(getFragmentManager(), "changePasswordFragment");
				break;
			case R.id.tvLogout:
				logout();
				break;
			case R.id.civPortrait:
				View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_pic_source, null);

				Button fromCameraButton = (Button) dialogView.findViewById(R.id.btFromCamera);
				Button fromAlbumButton = (Button) dialogView.findViewById(R.id.btFromAlbum);

				final AlertDialog dialog = new AlertDialog.Builder(this, R.style.mAlertDialog)
						.setView(dialogView)
						.setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();

				fromCameraButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera path needs both the camera and the storage permission. If
						// either is missing, both are requested under code 1 and no photo is taken
						// on this tap.
						if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.CAMERA)
								!= PackageManager.PERMISSION_GRANTED
								|| ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							requestAppPermissions(1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						else {
							takePhoto();
						}
						// The chooser closes whether a capture was started or permission was
						// requested.
						dialog.cancel();
					}
				});

				fromAlbumButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ContextCompat.checkSelfPermission(UserInfoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
								!= PackageManager.PERMISSION_GRANTED) {
							// The album path needs only the storage permission and uses request
							// code 2, which differs from the camera request's code.
							requestAppPermissions(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
						}
						else {
							pickFromAlbum();
						}
						dialog.cancel();
					}
				});

				break;
			case R.id.llLocation:
				DialogFragment changeLocationFragment = new ChooseLocationFragment();
				changeLocationFragment.show(getFragmentManager(), "chooseLocationFragment");
				break;
			default:
				break;
		}
	}

	@Override
	public void changePassword(String currentPassword,String newPassword) {
		// Forwards both values unchanged to the presenter; no progress dialog is shown for this
		// request.
		userPresenter.changePassword(currentPassword, newPassword);
	}


	@Override
	public void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode) {
		// The uploading dialog stays visible until onUpdateAddressSuccess or onUpdateAddressFailed
		// dismisses it.
		loadingDialog.show();
		userPresenter.updateAddress( country,  countryCode,  province,  city,  owmId,  zipcode);
	}

	@Override
	public void onPermissionResult(int requestCode, boolean result) {

	}

	@Override
	public void onUploadPortraitSuccess() {

	}

	@Override
	public void onChangePasswordSuccess() {
		Snackbar.make(contentContainer, R.string.public_set_successfully, Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void onUpdateAddressFailed(int errorCode, boolean direct) {
		Snackbar.make(contentContainer, getString(R.string.public_failed_to_set), Snackbar.LENGTH_SHORT).show();
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	void handleImageResult(Intent data) {
		Bundle extras = data.getExtras();
		Bitmap bitmap = null;
		Uri selectedImageUri = data.getData();
		// A content URI in the result takes priority; otherwise the bitmap comes from the "data"
		// parcelable extra. If neither gives a bitmap, the result is ignored.
		if (selectedImageUri != null) {
			bitmap = GatewayImageStore.decodeBitmap(this, selectedImageUri);
		} else if (extras != null) {
			bitmap = extras.getParcelable("data");
		}
		if (bitmap != null) {
			// The new image is shown locally at once, and onDownloadPortraitSuccess runs without
			// waiting for the upload's result.
			BitmapDrawable drawable = new BitmapDrawable(null, bitmap);
			portraitView.setImageDrawable(drawable);
			userPresenter.uploadPortrait(bitmap);
			onDownloadPortraitSuccess();
		}
	}

	@Override
	public void onUpdateAddressSuccess() {
		Snackbar.make(contentContainer, getString(R.string.public_set_successfully), Snackbar.LENGTH_SHORT).show();
		// For "zh" the parts run from largest to smallest with no separators; otherwise they run
		// from smallest to largest with spaces. City A, province B and country C show as "CBA" or
		// as "A B C".
		addressView.setText(getResources().getString(R.string.app_language).equals("zh")?
				user.getCountry() + user.getProvince() + user.getCity():
				user.getCity() + " " +user.getProvince() + " " +user.getCountry());
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onChangePasswordFailed(int errorCode, boolean direct) {
		Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(this, errorCode, direct), Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void onUploadPortraitFailed(int errorCode, boolean direct) {
		Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(this, errorCode, direct), Snackbar.LENGTH_SHORT).show();
	}
}
