/*
 * Shows an update notice whose text comes from the application's app record, and on confirm sends
 * the user to get the new version. Mainland builds open the record's download URL. Other builds
 * try the Play Store app first and fall back to the store's web page. Cancelling finishes the host
 * activity, so declining the update also closes that screen.
 */
package com.velnorio.cloudwarm.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnorio.cloudwarm.MainApplication;
import com.velnorio.cloudwarm.R;

public class UpdateFragment extends DialogFragment {
    private View view;
    private MainApplication app;
    private AlertDialog updateDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        app = MainApplication.getInstance();
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_update_notification, null);
        TextView titleView = (TextView)view.findViewById(R.id.tvNotification);
        titleView.setText(app.getApp().getUpdateContent());

        updateDialog = new AlertDialog.Builder(getActivity(),R.style.mAlertDialog).setView(view).setPositiveButton(R.string.public_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // isMainlandVersion picks the route: true opens getDownloadURL with an ACTION_VIEW
                // intent.
                if(app.getApp().isMainlandVersion()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(app.getApp().getDownloadURL()));
                    startActivity(intent);
                }else{
                    try {
                        // getLaunchIntentForPackage returns null when the store app is not
                        // installed, so a plain ACTION_VIEW intent is used then.
                        Intent intentUrl = app.getPackageManager().getLaunchIntentForPackage("com.android.vending");
                        if (intentUrl == null)
                            intentUrl = new Intent(Intent.ACTION_VIEW);
                        // Pinning the component makes the store app handle the market URI. If that
                        // component is absent, startActivity throws ActivityNotFoundException and
                        // the catch opens the web listing instead.
                        intentUrl.setComponent(new ComponentName("com.android.vending",
                                "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
                        Uri googleLocalUrl = Uri.parse("market://details?id=com.velnorio.cloudwarm");

                        // Call the Google Play app and provide the URL to be opened
                        intentUrl.setData(googleLocalUrl);
                        startActivity(intentUrl);
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.velnorio.cloudwarm")));
                    }

                }

            }
        }).setNegativeButton(R.string.public_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Finishing the activity ends the host screen, not just the dialog.
                getActivity().finish();
            }
        }).show();

        return updateDialog;
    }



}
