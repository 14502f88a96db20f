/*
 * Stand-in for RxPermissions of the RxJava runtime-permission library
 * (com.tbruyelle.rxpermissions2), which is not on Maven Central. Own code, written from the app's
 * calls only.
 */
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/**
 * Asks for runtime permissions and emits, once, whether all of them are granted. Permissions not
 * yet granted are requested from the system; the emitted value is the state right after the
 * request, so a grant given in the system dialog counts from the next request on.
 */
public class RxPermissions {
    private static final int REQUEST_CODE = 0x5250;
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (!isGranted(permissions)) {
                    ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
                }
                return isGranted(permissions);
            }
        });
    }

    private boolean isGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
