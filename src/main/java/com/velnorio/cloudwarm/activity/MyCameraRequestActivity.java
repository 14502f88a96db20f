package com.velnorio.cloudwarm.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Drawer screen that asks for runtime permissions and gets a picture from the camera or the
 * album. The picture arrives in handleImageResult; permission answers arrive in
 * onPermissionResult.
 */
public abstract class MyCameraRequestActivity extends MyNavigationActivity {

    private static final int TAKE_PHOTO_REQUEST = 101;
    private static final int PICK_IMAGE_REQUEST = 102;

    /**
     * Permissions already granted are answered at once with onPermissionResult(requestCode, true).
     */
    protected void requestAppPermissions(int requestCode, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, requestCode);
                return;
            }
        }
        onPermissionResult(requestCode, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        onPermissionResult(requestCode, granted);
    }

    /**
     * granted is true only when every permission of the request was granted.
     */
    public abstract void onPermissionResult(int requestCode, boolean granted);

    /**
     * The camera returns a thumbnail as the "data" extra of the result.
     */
    protected void takePhoto() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), TAKE_PHOTO_REQUEST);
    }

    /**
     * The album returns the content Uri of the chosen image as the result's data.
     */
    protected void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null
                && (requestCode == TAKE_PHOTO_REQUEST || requestCode == PICK_IMAGE_REQUEST)) {
            handleImageResult(data);
        }
    }

    abstract void handleImageResult(Intent data);
}
