/*
 * Fetches one URL on a background thread into a fixed file, then, back on the UI thread, either
 * shows the failure toast or opens the package installer on that file. The constructor fixes the
 * target path, so every run overwrites the same file. A non-200 reply returns null without
 * creating the file. An exception partway through deletes whatever was written.
 */
package com.app.longball.CustomClasses;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.app.longball.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update's APK to external storage download/<app_name>.apk, then opens the package
 * installer on it. A failed download shows the "something went wrong" toast.
 */
public class ApkDownloadTask extends AsyncTask<String, Void, File> {

    private static final String APK_TYPE = "application/vnd.android.package-archive";

    private final Activity activity;
    private final File target;

    public ApkDownloadTask(Activity activity) {
        this.activity = activity;
        // Built once from external storage and app_name, so a later download replaces the earlier
        // APK.
        this.target = new File(Environment.getExternalStorageDirectory() + "/download/"
                + activity.getResources().getString(R.string.app_name) + ".apk");
    }

    @Override
    protected File doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            // Checked before any file work, so a 404 leaves no file behind and goes straight to
            // the toast.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // The mkdirs result is ignored; if the folder is missing, FileOutputStream throws and
            // the catch below handles it.
            target.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            return target;
        } catch (Exception e) {
            // Removes a partial APK so a truncated file is never left on storage.
            target.delete();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (apk == null) {
            Toast.makeText(activity, activity.getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        // From Nougat on, a file:// URI may not leave the app, so the installer gets a content URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider"; FileProvider builds the
            // content URI from the provider declared under that authority.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
            install.setDataAndType(uri, APK_TYPE);
            // Lets the installer read the content URI, which it could not open otherwise.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            install.setDataAndType(Uri.fromFile(apk), APK_TYPE);
        }
        // Needed because the installer runs as a separate task.
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(install);
    }
}
