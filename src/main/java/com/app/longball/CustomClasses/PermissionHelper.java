/*
 * Wraps the two storage permissions behind one activity. has* methods only check the current
 * grant; request* methods ask the system, which answers asynchronously. A caller checks first,
 * requests when needed, and then handles the result under the matching code.
 */
package com.app.longball.CustomClasses;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and asks for the storage permissions that the update download needs. The answer comes
 * back to the activity's onRequestPermissionsResult with request code 1 (read) or 2 (write).
 */
public class PermissionHelper {
    /**
     * The caller tells the answers apart by these codes, so they must stay distinct from any other
     * request codes the activity uses.
     */
    public static final int READ_REQUEST_CODE = 1;
    public static final int WRITE_REQUEST_CODE = 2;

    private final Activity activity;

    public PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public boolean hasReadPermission() {
        return granted(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean hasWritePermission() {
        return granted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public void requestReadPermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_REQUEST_CODE);
    }

    public void requestWritePermission() {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_REQUEST_CODE);
    }

    /**
     * Compares against PERMISSION_GRANTED, so any other result, denied included, counts as not
     * granted.
     */
    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
