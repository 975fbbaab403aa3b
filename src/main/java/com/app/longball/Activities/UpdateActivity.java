/*
 * Shows the update prompt. On start it reads the update node for the installed versionCode once
 * and, depending on which children exist, offers a Play Store update, offers a direct APK link, or
 * reports the app is current and closes. The choice is kept in updateVia, which the update button
 * reads. The link route passes through storage permission checks and their results before
 * fetchUpdateLink reads the link again and hands it to ApkDownloadTask. Failure paths show a
 * generic error toast, and most of them close through onBackPressed.
 */
package com.app.longball.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.ApkDownloadTask;
import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.CustomClasses.PermissionHelper;
import com.app.longball.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

import java.io.File;

public class UpdateActivity extends AppCompatActivity {

    TextView updateButton, cancelButton, messageText;
    RelativeLayout updateLayout;
    LinearLayout parentLayout;
    /**
     * Set by checkUpdate to playstore or link; null until that read answers.
     */
    String updateVia;
    MKLoader loader;
    PermissionHelper permissionHelper;
    /**
     * Reused by checkUpdate and fetchUpdateLink, which both read
     * static_text/long_ball/<versionCode>/update.
     */
    DatabaseReference updateReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_update);
        setStatusBarColor();
        bindViews();
        setListeners();
    }

    /**
     * Same status bar treatment as the other screens, applied only on API 21 and above.
     */
    private void setStatusBarColor() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        } catch (Exception e) {

        }
    }

    private void bindViews() {
        messageText = findViewById(R.id.update_message);
        cancelButton = findViewById(R.id.cancel_update);
        updateButton = findViewById(R.id.app_update);
        loader = findViewById(R.id.loader_update);
        updateLayout = findViewById(R.id.update_layout);

        permissionHelper = new PermissionHelper(UpdateActivity.this);
        parentLayout = findViewById(R.id.ll_parent);
    }

    private void setListeners() {
        // The check starts before the buttons are wired; the update layout is made visible only
        // when it finds an update.
        checkUpdate();

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateActivity.this.onBackPressed();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateActivity.this.onUpdateClicked();
            }
        });
    }

    /**
     * Routes the tap by updateVia. A tap before checkUpdate answers finds updateVia null, throws,
     * and ends in the error toast and exit through the outer catch.
     */
    private void onUpdateClicked() {
        try {
            if (updateVia.equalsIgnoreCase("playstore")) {
                try {
                    // Opens the store app's listing for this package; if no app handles the market
                    // scheme, ActivityNotFoundException falls back to the web listing.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getPackageName())));
                    overridePendingTransition(R.anim.left_in, R.anim.left_out);
                }
            } else if (updateVia.equalsIgnoreCase("link")) {
                // Runs only when CommonUtils.isOnline reports a connection, so offline the tap
                // does nothing. Above API 21 the storage permissions are checked first, while
                // older versions fetch straight away.
                if (CommonUtils.isOnline(UpdateActivity.this)) {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                        requestStoragePermission();
                    } else {
                        fetchUpdateLink();
                    }
                }
            } else {
                Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                onBackPressed();
            }
        } catch (Exception e) {
            Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    /**
     * With read granted, it fetches when write is also granted and otherwise asks for write.
     * Without read and without write, it asks for read first, and for write only when the helper
     * already reports read. The answers come back through onRequestPermissionsResult with the
     * helper's request codes.
     */
    private void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(UpdateActivity.this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

            if (ContextCompat.checkSelfPermission(UpdateActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                fetchUpdateLink();
            } else {
                permissionHelper.requestWritePermission();
            }
            // Returning here keeps the checks below for the case where read is not granted.
            return;
        }

        if (ContextCompat.checkSelfPermission(UpdateActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            if (!permissionHelper.hasReadPermission()) {

                permissionHelper.requestReadPermission();

            } else if (!permissionHelper.hasWritePermission()) {

                permissionHelper.requestWritePermission();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {

        // Only the first result is checked for each code, so a granted read leads to
        // fetchUpdateLink without a separate write check.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionHelper.READ_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    fetchUpdateLink();
                } else {

                    // A denial leaves an indefinite snackbar on the parent layout until its Ok
                    // action dismisses it, and nothing is downloaded.
                    Snackbar snackbar = Snackbar.make(parentLayout, getResources().getString(R.string.app_not_having_permission), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }
            break;

            // Same handling for the write request.
            case PermissionHelper.WRITE_REQUEST_CODE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    fetchUpdateLink();
                } else {
                    Snackbar snackbar = Snackbar.make(parentLayout, getResources().getString(R.string.app_not_having_permission), Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction("Ok", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            snackbar.dismiss();
                        }
                    });
                    snackbar.show();
                }
            }
            break;
        }
    }

    /**
     * Reads the update node again at download time, so the link used is the one stored then; a
     * missing link or a cancelled read reports an error and leaves.
     */
    private void fetchUpdateLink() {
        // Errors thrown while setting up the read, such as a failed package lookup, are ignored
        // and the tap has no visible effect.
        try {

            // The installed version code picks the node, e.g. 7 reads
            // static_text/long_ball/7/update.
            int versionCode = UpdateActivity.this.getPackageManager().getPackageInfo(UpdateActivity.this.getPackageName(), 0).versionCode;
            updateReference = FirebaseDatabase.getInstance().getReference().child("static_text")
                    .child("long_ball").child(String.valueOf(versionCode))
                    .child("update");
            updateReference.keepSynced(true);
            updateReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("update_link").exists()) {

                        String downloadLink = dataSnapshot.child("update_link").getValue().toString();
                        downloadApk(downloadLink);
                    } else {
                        Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Removes any file already at download/<app_name>.apk on external storage, then starts an
     * ApkDownloadTask with the link as its only argument; both branches start the same task.
     */
    private void downloadApk(final String downloadLink) {
        try {
            File file = new File(Environment.getExternalStorageDirectory() + "/download/" + getResources().getString(R.string.app_name) + ".apk");
            if (file.exists()) {
                file.delete();
                new ApkDownloadTask(UpdateActivity.this).execute(downloadLink);
            } else {
                new ApkDownloadTask(UpdateActivity.this).execute(downloadLink);
            }
        } catch (Exception e) {
            Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The node's children decide the outcome in order: a via child means Play Store regardless of
     * its value; otherwise an update_link child means direct download; otherwise the app is
     * reported current and the screen closes.
     */
    private void checkUpdate() {
        try {
            int versionCode = UpdateActivity.this.getPackageManager().getPackageInfo(UpdateActivity.this.getPackageName(), 0).versionCode;
            updateReference = FirebaseDatabase.getInstance().getReference().child("static_text")
                    .child("long_ball").child(String.valueOf(versionCode))
                    .child("update");
            updateReference.keepSynced(true);
            updateReference.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("via").exists()) {
                        loader.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.VISIBLE);
                        updateVia = "playstore";
                    } else if (dataSnapshot.child("update_link").exists()) {
                        loader.setVisibility(View.GONE);
                        updateLayout.setVisibility(View.VISIBLE);
                        updateVia = "link";
                    } else {
                        Toast.makeText(UpdateActivity.this, getResources().getString(R.string.app_up_to_date), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }

                    // The message is set after every branch, including the closing one;
                    // update_message overrides the default update_found text.
                    if (dataSnapshot.child("update_message").exists()) {
                        String updateMessageFetched = dataSnapshot.child("update_message").getValue().toString();
                        messageText.setText(updateMessageFetched);
                    } else {
                        messageText.setText(getResources().getText(R.string.update_found));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    Toast.makeText(UpdateActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Closes with the reverse slide after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
