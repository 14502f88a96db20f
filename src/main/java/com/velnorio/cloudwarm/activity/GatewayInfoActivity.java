/*
 * Shows one gateway, chosen by the "gatewayPosition" extra as an index into the user's gateway
 * list: its picture, name, id, weather location and outdoor-temperature source. Each row starts
 * one GatewaySettingsPresenter action (rename, picture upload, weather location, outdoor source,
 * time zone, clock sync, unbind), whose outcome comes back through the TimeZoneSettingHost
 * callbacks and shows as a Snackbar; errors go through showAlarmOrError.
 */
package com.velnorio.cloudwarm.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.fragment.ChooseLocationFragment;
import com.velnorio.cloudwarm.fragment.TimeZoneFragment;
import com.velnorio.cloudwarm.presenter.GatewaySettingsPresenter;
import com.velnorio.cloudwarm.util.GatewayImageStore;
import com.velnorio.cloudwarm.view.TimeZoneSettingHost;
import com.velnorio.model.Gateway;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class GatewayInfoActivity extends MyCameraRequestActivity implements
        View.OnClickListener, TimeZoneSettingHost {

    /**
     * Kept for deleteGateway, which takes the gateway's index in the list rather than its device
     * id.
     */
    private int gatewayPosition;
    private Gateway gateway;
    /**
     * Built with this activity as its host and the gateway shown, so all of the actions below act
     * on that gateway.
     */
    private GatewaySettingsPresenter settingsPresenter;

    private CircleImageView pictureView;
    private TextView nameView, gatewayIdView, weatherLocationView, outdoorTempSourceView;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_gateway_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra falls back to 0, the first gateway in the list.
        gatewayPosition = getIntent().getIntExtra("gatewayPosition", 0);
        gateway = application.getUser().getGateway(gatewayPosition);
        settingsPresenter = new GatewaySettingsPresenter(this, gateway);

        // CircleImageView is an ImageView from the de.hdodenhof library that draws its picture as
        // a circle.
        pictureView = (CircleImageView) findViewById(R.id.civGateway);
        nameView = (TextView) findViewById(R.id.tvName);
        gatewayIdView = (TextView) findViewById(R.id.tvGatewayId);
        weatherLocationView = (TextView) findViewById(R.id.tvWeatherLocation);
        outdoorTempSourceView = (TextView) findViewById(R.id.tvOutdoorTempSource);

        // The activity itself handles all seven taps in onClick, switching on the view id.
        pictureView.setOnClickListener(this);
        findViewById(R.id.llName).setOnClickListener(this);
        findViewById(R.id.llWeatherLocation).setOnClickListener(this);
        findViewById(R.id.llOutdoorTempSource).setOnClickListener(this);
        findViewById(R.id.tvTimeZone).setOnClickListener(this);
        findViewById(R.id.tvSyncDate).setOnClickListener(this);
        findViewById(R.id.tvUnbind).setOnClickListener(this);

        toolbar.setTitle(gateway.getName());
        nameView.setText(gateway.getName());
        gatewayIdView.setText(gateway.getDeviceId());
        // Shows the locally held location and source at once; loadWebWeatherLocation then
        // refreshes them through onLocationLoaded.
        showLocation();

        // The server picture is fetched only when no local copy exists.
        if (!loadPicture() && !gateway.getServerImageName().equals("null")) {
            settingsPresenter.downloadImage(gateway.getDeviceId());
        }
        settingsPresenter.loadWebWeatherLocation();
    }

    /**
     * Returns true only when a file is found for the device id and exists on disk. Clearing the
     * URI first matters because ImageView ignores setImageURI with the same URI as before, which
     * would keep a replaced file's old image.
     */
    private boolean loadPicture() {
        File file = GatewayImageStore.findImageFile(gateway.getDeviceId());
        if (file != null && file.exists()) {
            pictureView.setImageURI(null);
            pictureView.setImageURI(Uri.parse(file.getPath()));
            return true;
        }
        return false;
    }

    /**
     * The source value indexes the string array; a value outside it, e.g. 5 with three entries or
     * -1, is shown as the plain number.
     */
    private void showLocation() {
        weatherLocationView.setText(gateway.getWebWeatherLocation());
        String[] sources = getResources().getStringArray(R.array.gateway_info_outdoor_temp_sources);
        int source = gateway.getOutdoorTempSource();
        outdoorTempSourceView.setText(source >= 0 && source < sources.length ? sources[source] : String.valueOf(source));
    }

    private void showSuccess() {
        Snackbar.make(contentContainer, R.string.public_set_successfully, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civGateway:
                showPictureSourceDialog();
                break;
            case R.id.llName:
                // The device id is shown as plain text, and only the name can be edited.
                View renameView = LayoutInflater.from(this).inflate(R.layout.dialog_edit_gateway, null);
                final EditText nameEdit = (EditText) renameView.findViewById(R.id.etDeviceName);
                ((TextView) renameView.findViewById(R.id.tvDeviceID)).setText(gateway.getDeviceId());
                nameEdit.setText(gateway.getName());
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setView(renameView)
                        .setNegativeButton(R.string.public_cancel, null)
                        .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The trimmed text is sent as it is, including an empty or
                                // unchanged name; onNameSet or showNameError reports the result.
                                settingsPresenter.setName(nameEdit.getText().toString().trim());
                            }
                        })
                        .show();
                break;
            case R.id.llWeatherLocation:
                DialogFragment chooseLocationFragment = new ChooseLocationFragment();
                chooseLocationFragment.show(getFragmentManager(), "chooseLocationFragment");
                break;
            case R.id.llOutdoorTempSource:
                // The chosen index is the source value sent to the server.
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setTitle(R.string.gateway_info_outdoor_temp_source)
                        .setSingleChoiceItems(R.array.gateway_info_outdoor_temp_sources,
                                gateway.getOutdoorTempSource(), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A single-choice list does not close its dialog when an
                                        // item is picked, so it is dismissed before the request is
                                        // sent.
                                        dialog.dismiss();
                                        settingsPresenter.setOutdoorTempSource(gateway.getDeviceId(), which);
                                    }
                                })
                        .setNegativeButton(R.string.public_cancel, null)
                        .show();
                break;
            case R.id.tvTimeZone:
                DialogFragment timeZoneFragment = new TimeZoneFragment();
                timeZoneFragment.show(getFragmentManager(), "timeZoneFragment");
                break;
            case R.id.tvSyncDate:
                // The gateway name is sent along with the device id; onDateSynced or
                // showSyncDateError reports the result.
                settingsPresenter.syncDate(gateway.getDeviceId(), gateway.getName());
                break;
            case R.id.tvUnbind:
                // The confirmation dialog is required, because deleteGateway unbinds the gateway
                // and onGatewayDeleted leaves this screen.
                new AlertDialog.Builder(this, R.style.mAlertDialog)
                        .setView(R.layout.dialog_notification)
                        .setNegativeButton(R.string.public_cancel, null)
                        .setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                settingsPresenter.deleteGateway(gatewayPosition);
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Camera uses request code 1 and needs both camera and storage permission, while the album
     * uses code 2 and needs only storage; onPermissionResult maps the codes back to the action.
     */
    private void showPictureSourceDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_choose_pic_source, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.mAlertDialog)
                .setView(dialogView)
                .setNegativeButton(R.string.public_cancel, null)
                .show();
        ((Button) dialogView.findViewById(R.id.btFromCamera)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser is closed before the permission request, so it does not stay open
                // under the system prompt.
                dialog.cancel();
                requestAppPermissions(1, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
        ((Button) dialogView.findViewById(R.id.btFromAlbum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                requestAppPermissions(2, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        });
    }

    @Override
    public void onPermissionResult(int requestCode, boolean granted) {
        // A denied request does nothing; any code other than 1 or 2 is also ignored.
        if (!granted) {
            return;
        }
        if (requestCode == 1) {
            takePhoto();
        } else if (requestCode == 2) {
            pickFromAlbum();
        }
    }

    /**
     * A result carrying a URI is decoded from it; otherwise a bitmap under the "data" extra is
     * used. With neither, the picture and server stay unchanged.
     */
    @Override
    void handleImageResult(Intent data) {
        Bitmap bitmap = null;
        if (data.getData() != null) {
            bitmap = GatewayImageStore.decodeBitmap(this, data.getData());
        } else if (data.getExtras() != null) {
            bitmap = data.getExtras().getParcelable("data");
        }
        if (bitmap != null) {
            // The picture is shown before the upload finishes, so it stays on screen even if
            // showUploadError follows.
            pictureView.setImageBitmap(bitmap);
            settingsPresenter.uploadImage(gateway.getDeviceId(), bitmap);
        }
    }

    @Override
    public void onLocationLoaded() {
        showLocation();
    }

    @Override
    public void showError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onGatewayDeleted(int position) {
        // A Toast is used because a Snackbar is tied to this activity's view, which finish closes
        // right away.
        Toast.makeText(this, R.string.gateway_info_unbound, Toast.LENGTH_SHORT).show();
        // The screens below this one may show the removed gateway, so the list starts a new task.
        Intent intent = new Intent(this, GatewayListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void showDeleteError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    /**
     * Forwards the zone and daylight-saving flag to the presenter; onTimeZoneSet or
     * showTimeZoneError reports the outcome.
     */
    @Override
    public void setTimeZone(int timeZone, boolean autoDaylightSavingTime) {
        settingsPresenter.setTimeZone(timeZone, autoDaylightSavingTime);
    }

    @Override
    public void onTimeZoneSet() {
        showSuccess();
    }

    @Override
    public void showTimeZoneError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    /**
     * Reads the name back from the gateway object, so both the row and the title show the name as
     * stored.
     */
    @Override
    public void onNameSet() {
        nameView.setText(gateway.getName());
        toolbar.setTitle(gateway.getName());
        showSuccess();
    }

    @Override
    public void showNameError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onOutdoorTempSourceSet() {
        // showLocation also redraws the outdoor source, which is why it serves here.
        showLocation();
        showSuccess();
    }

    @Override
    public void showOutdoorTempSourceError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onImageUploaded() {
        showSuccess();
    }

    @Override
    public void showUploadError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onDateSynced() {
        showSuccess();
    }

    @Override
    public void showSyncDateError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    /**
     * Passes the chosen location unchanged to the presenter; onLocationSet redraws it and
     * onLocationError reports failures.
     */
    @Override
    public void onLocationChosen(String country, String countryCode, String province, String city, String owmId, String zipcode) {
        settingsPresenter.setLocation(country, countryCode, province, city, owmId, zipcode);
    }

    @Override
    public void onLocationSet() {
        showLocation();
        showSuccess();
    }

    @Override
    public void showLocationError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }

    @Override
    public void onImageDownloaded() {
        // Reads the newly stored file; if no file is found, the current picture is left as it is.
        loadPicture();
    }

    @Override
    public void showDownloadError(int errorCode, boolean direct) {
        showAlarmOrError(errorCode, direct);
    }
}
