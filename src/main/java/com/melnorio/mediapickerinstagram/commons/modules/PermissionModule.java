package com.melnorio.mediapickerinstagram.commons.modules;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions the picker needs: reading the device's photos and the camera. The answer comes back to the
 * activity's onRequestPermissionsResult with request code 125.
 */
public class PermissionModule {

    public static final int PERMISSIONS_REQUEST_CODE = 125;

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    private final Activity mActivity;

    public PermissionModule(Activity activity) {
        mActivity = activity;
    }

    /**
     * Requests only the permissions not yet granted; does nothing when all are granted.
     */
    public void checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
    }
}
