package com.app.longball.CustomClasses;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v7.widget.RecyclerView;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: network state, app version, dates, the app cache, the lists and
 * custom tabs.
 */
public class CommonUtils {

    /** The form of dates stored in the database, news_date and the contact form's dateTime. */
    private static final String STORED_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static final String SHOWN_DATE_PATTERN = "dd MMM yyyy, hh:mm a";

    /**
     * Creates the database client once at start, so every screen after the splash shares it.
     */
    public static void initialize() {
        FirebaseDatabase.getInstance();
    }

    /**
     * Stops the database listeners of the list's current adapter, before it is replaced or its
     * screen goes.
     */
    public static void cleanupList(RecyclerView list) {
        if (list.getAdapter() != null) {
            ((FirebaseRecyclerAdapter) list.getAdapter()).cleanup();
        }
    }

    /**
     * Binds the connection to a browser that offers custom tabs. False, with nothing bound, when
     * there is no such browser or the bind fails.
     */
    public static boolean bindCustomTabs(Context context, CustomTabsServiceConnection connection) {
        String tabsPackage = CustomTabsClient.getPackageName(context, null);
        return tabsPackage != null && CustomTabsClient.bindCustomTabsService(context, tabsPackage, connection);
    }

    /**
     * True while a network is connected or connecting.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * True only while a network is connected and can carry data now.
     */
    public static boolean isOnline(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * The installed versionName, or "" when the package can't be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentDateTime() {
        return new SimpleDateFormat(STORED_DATE_PATTERN, Locale.US).format(new Date());
    }

    /**
     * Turns a stored date such as "2026-12-01 18:30:00" into "01 Dec 2026, 06:30 PM". Text in any
     * other form is shown as it is.
     */
    public static String formatDate(String date) {
        try {
            Date parsed = new SimpleDateFormat(STORED_DATE_PATTERN, Locale.US).parse(date);
            return new SimpleDateFormat(SHOWN_DATE_PATTERN, Locale.US).format(parsed);
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * Deletes everything in the app's cache folder. Throws when a file can't be deleted, so the
     * caller can send the user to the app's settings instead.
     */
    public static void clearAppCache(Context context) throws IOException {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                deleteRecursively(file);
            }
        }
    }

    private static void deleteRecursively(File file) throws IOException {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
