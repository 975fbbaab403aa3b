/*
 * Runs the app's home screen: it binds the menu rows, reads configuration nodes from Firebase
 * Realtime Database under "static_text/long_ball/<versionCode>", and wires click handlers that
 * open other screens, share a link, mute notifications, clear the cache or switch club. onCreate
 * sets things up in a fixed order: status bar, view binding (which also attaches the
 * promotional-button listener and builds the share reference), stored token values, news title,
 * click handlers (which attach the live-video label listener), the update check and then the
 * banner ad. Several fields are shared between steps: promoLink is written by the promo listener
 * and read by the special-events click, and appInstanceId from preferences keys the deletes done
 * on a club change. The two long-lived database listeners and any custom tabs service binding are
 * released in onDestroy.
 */
package com.app.longball.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.CustomClasses.Constants;
import com.app.longball.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity
{
    //data variables
    SharedPreferences dataPrefs;
    /**
     * Read in bindViews from the "MYDATA" preferences key "AppInstanceId", with a single space as
     * the default, and used as the child key under the registration and user nodes when the club
     * is changed.
     */
    String appInstanceId;

    //drawer variables
    DrawerLayout drawerLayout;
    /**
     * Tapping this view opens the drawer holding navigationView.
     */
    RelativeLayout menuLayout;
    NavigationView navigationView;

    /**
     * Drawer and menu rows, all bound in bindViews; specialEventsLayout starts hidden and only the
     * promo listener makes it visible.
     */
    LinearLayout appVersionLayout, helpLayout, contactUsLayout, specialEventsLayout, updateLayout;
    LinearLayout clearCacheLayout, changeClubLayout;

    //layout variables
    LinearLayout newsLayout, videosLayout, shareLayout, notificationLayout, scheduleLayout;
    /**
     * Bound in bindViews.
     */
    TextView scheduleText;

    //text variables
    TextView newsText, videosText, shareText, notificationText, clearCacheText, changeClubText, specialEventsText;

    //share variables
    String shareLink;
    /**
     * Points at the "share" node for the installed versionCode; it is set only if the package
     * lookup in bindViews succeeds.
     */
    DatabaseReference shareRef;

    //text variables
    TextView updateText;

    //back press variables
    boolean backPressedOnce = false;

    //firebase variables
    DatabaseReference registrationRef, userRef, promoButtonRef;
    /**
     * Filled by loadRefreshToken from the "refresh_token" preferences, with an empty string for
     * any missing key.
     */
    String regToken, instanceId, tokenExist;
    /**
     * The "refresh_token" preferences file, opened in loadRefreshToken.
     */
    SharedPreferences refreshPrefs;

    // Custom Tabs
    CustomTabsClient customTabsClient;
    /**
     * Set only after a successful bind in the special-events click; while it is non-null,
     * onDestroy unbinds it.
     */
    CustomTabsServiceConnection tabsConnection;
    /**
     * Written by the promo listener when the node has a link; it stays null until then and is
     * checked with URLUtil.isValidUrl before use.
     */
    String promoLink;

    // persistent listeners, removed in onDestroy
    DatabaseReference liveVideoTextRef;
    /**
     * Kept so that onDestroy can detach them; each stays null if the version lookup threw before
     * its listener was added.
     */
    ValueEventListener promoButtonListener, liveVideoTextListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Sets the slide animation used when this screen comes in.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);

        // The layout must be set before bindViews runs, because every findViewById below depends
        // on it.
        setContentView(R.layout.activity_main);

        setupStatusBar();

        // Runs before setupNewsTitle and setupClickListeners, which use the views, references and
        // listeners it fills.
        bindViews();

        try
        {
            // Any failure is swallowed, so the token fields keep their defaults and the screen
            // still opens.
            loadRefreshToken();
        }
        catch(Exception ignored) {}

        try
        {
            // On failure the news label keeps the text from the layout.
            setupNewsTitle();
        }
        catch(Exception ignored) {}

        setupClickListeners();

        // Asynchronous: the update dialog, if any, appears only after the database replies.
        checkForUpdate();

        // Ads come last, so a failure in an earlier step does not stop the banner from loading.
        setupAds();
    }

    /**
     * Reads the "update" node once for the installed versionCode; for versionCode 12 that is
     * static_text/long_ball/12/update. If the node has a "via" or an "update_link" child, it hands
     * the same reference to checkForceUpdate. Otherwise, or if the read is cancelled, no dialog is
     * shown.
     */
    private void checkForUpdate()
    {
        try
        {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            final DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").child(String.valueOf(version)).child("update");
            // Keeps a local copy of this node in sync, so single reads can be answered from the
            // cache.
            ref.keepSynced(true);

            ref.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                    // Both branches make the same call, so the dialog follows when either child
                    // exists.
                    if(dataSnapshot.child("via").exists())
                    {
                        checkForceUpdate(ref);
                    }
                    else if(dataSnapshot.child("update_link").exists())
                    {
                        checkForceUpdate(ref);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            });
        }
        catch(PackageManager.NameNotFoundException e)
        {
            // A failed package lookup is only logged, and no update check takes place.
            e.printStackTrace();
        }
    }

    /**
     * Makes a second single read of the same update node to fetch "force_update". Its value is
     * turned into a string, with "false" as the default when the child is missing, and passed to
     * showUpdateDialog.
     */
    private void checkForceUpdate(DatabaseReference ref)
    {
        try
        {
            // A one-element array so that the anonymous listener can assign the result.
            final String forceUpdate[] = {""};

            ref.addListenerForSingleValueEvent(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    if(snapshot.child("force_update").exists())
                    {
                        // Any stored value whose string form is "true", ignoring case, forces the
                        // update; a Boolean true gives "true".
                        forceUpdate[0] = snapshot.child("force_update").getValue().toString();
                    }
                    else
                    {
                        forceUpdate[0] = "false";
                    }

                    // Called only from inside this callback, so the dialog waits for the read to
                    // finish.
                    showUpdateDialog(forceUpdate[0]);
                }

                @Override
                public void onCancelled(DatabaseError error) { }
            });

        }
        catch(Exception ignored) { }
    }

    /**
     * "true", ignoring case, builds a dialog with only the update button; any other value adds a
     * cancel button. Both dialogs are non-cancelable, so back presses and taps outside do not
     * close them. Any exception while building a dialog is swallowed and nothing is shown.
     */
    private void showUpdateDialog(String forceUpdate)
    {
        try
        {
            if(forceUpdate.equalsIgnoreCase("true"))
            {
                final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.updateDialogMessage));
                // With no negative button and cancelling off, the update button is the only way to
                // act on this dialog.
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.update_app), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        startActivity(new Intent(MainActivity.this, UpdateActivity.class));
                        // The button closes the dialog, so a forced one is shown again for the
                        // return from the update screen.
                        builder.show();
                    }
                });
                builder.show();
            }
            else
            {
                // Optional update: the user can dismiss it with the cancel button.
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.updateDialogMessage));
                builder.setCancelable(false);
                builder.setPositiveButton(getResources().getString(R.string.update_app), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Dismissed before UpdateActivity starts, so the dialog is gone on return.
                        dialog.dismiss();
                        startActivity(new Intent(MainActivity.this, UpdateActivity.class));
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel_update), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Closes without further action; the dialog will appear again on the next
                        // onCreate if the node still flags an update.
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        }
        catch(Exception ignored) { }
    }

    /**
     * Initializes Mobile Ads with the app ID from resources and requests a banner for
     * ad_view_main_activity. The listener hides the view when loading fails and shows it when an
     * ad loads, so the layout leaves no empty ad space.
     */
    private void setupAds()
    {
        String adMobAppId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), adMobAppId);

        final AdView adView = findViewById(R.id.ad_view_main_activity);
        AdRequest adRequest = new AdRequest.Builder().build();

        assert adView != null;

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed()
            {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i)
            {
                super.onAdFailedToLoad(i);

                // GONE rather than INVISIBLE, so the banner's space is released.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication()
            {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened()
            {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();

                // Shown again here in case an earlier failure had hidden it.
                adView.setVisibility(View.VISIBLE);
            }

        });
    }

    /**
     * On API 21 and up only: setStatusBarColor takes effect only when the window draws system bar
     * backgrounds and the translucent status flag is cleared, hence the two flag calls before it.
     */
    private void setupStatusBar()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = this.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
        }
    }

    /**
     * Binds the views and builds the database references that the other setup steps use. It also
     * attaches the persistent promo listener, and reads appInstanceId from "MYDATA". It must run
     * before setupClickListeners, which sets listeners on these fields.
     */
    private void bindViews()
    {
        scheduleText = findViewById(R.id.tv_schedule);
        notificationText = findViewById(R.id.tv_notification);
        updateText = findViewById(R.id.tv_update);
        clearCacheText = findViewById(R.id.tv_clear_app_cache);
        shareText = findViewById(R.id.tv_share);
        changeClubText = findViewById(R.id.tv_change_club);
        specialEventsText = findViewById(R.id.tv_spcl_events);
        specialEventsLayout = findViewById(R.id.ll_spcl_events);
        updateLayout = findViewById(R.id.ll_update);

        // Hidden from the start so that the row stays hidden if the version lookup fails or the
        // promo data never arrives.
        specialEventsLayout.setVisibility(View.GONE);

        newsLayout = findViewById(R.id.ll_news);
        videosLayout = findViewById(R.id.ll_videos);
        shareLayout = findViewById(R.id.ll_share);
        notificationLayout = findViewById(R.id.ll_notification);
        clearCacheLayout = findViewById(R.id.ll_clear_app_cache);
        changeClubLayout = findViewById(R.id.ll_change_club);

        // If getPackageInfo throws, promoButtonRef, promoButtonListener and shareRef all stay
        // null.
        try
        {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            promoButtonRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").child(String.valueOf(version)).child("promotional_button");
            promoButtonRef.keepSynced(true);

            // The returned listener is stored so that onDestroy can remove it from promoButtonRef.
            promoButtonListener = promoButtonRef.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    // The promotional row is shown only when the node exists and has both a link
                    // and a name; a missing child hides it again. The listener stays attached until
                    // onDestroy, so changes on the server show or hide the row while the screen is
                    // open.
                    if(snapshot.exists())
                    {
                        specialEventsLayout.setVisibility(View.VISIBLE);

                        // promoLink is only ever overwritten, never cleared; when the link child
                        // goes away, the row is hidden instead, so the old value cannot be tapped.
                        if(snapshot.child("promotional_button_link").exists())
                        {
                            promoLink = snapshot.child("promotional_button_link").getValue().toString();
                        }
                        else  // link value does not exist
                        {
                            // Visibility is settled in order: the row is first shown, and then any
                            // missing child hides it again within the same callback.
                            specialEventsLayout.setVisibility(View.GONE);
                        }

                        if(snapshot.child("promotional_button_name").exists())
                        {
                            // The label keeps its last value when the name is missing; the row is
                            // hidden in that case.
                            specialEventsText.setText(snapshot.child("promotional_button_name").getValue().toString());
                        }
                        else // link name value does not exist
                        {
                            specialEventsLayout.setVisibility(View.GONE);
                        }
                    }
                    else // Promotional button not needed
                    {
                        specialEventsLayout.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onCancelled(DatabaseError error)
                {
                }
            });

            // A reference only; it is read when the share row is tapped.
            shareRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").child(String.valueOf(version)).child("share");
            shareRef.keepSynced(true);
        }
        catch(Exception ignored) {}


        // The same "MYDATA" file is read by setupNewsTitle and cleared by the change-club handler.
        dataPrefs = getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
        appInstanceId = dataPrefs.getString("AppInstanceId", " ").toString();

        videosText = findViewById(R.id.tv_videos);
        newsText = findViewById(R.id.tv_news);
        // Entries are keyed by club name and then by app instance id, as the change-club handler
        // shows.
        registrationRef = FirebaseDatabase.getInstance().getReference().child("long_ball_registration_token");
        registrationRef.keepSynced(true);
        // Entries are keyed by app instance id, as the change-club handler shows.
        userRef = FirebaseDatabase.getInstance().getReference().child(Constants.usersPath);
        userRef.keepSynced(true);

        menuLayout = findViewById(R.id.rl_menu);
        drawerLayout = findViewById(R.id.dl_main_layout);
        navigationView = findViewById(R.id.nv_navigation);
        appVersionLayout = findViewById(R.id.ll_drawer_app_version);
        helpLayout = findViewById(R.id.ll_drawer_help);
        contactUsLayout = findViewById(R.id.ll_drawer_contact_us);
        scheduleLayout = findViewById(R.id.ll_schedule);
    }

    /**
     * Attaches the persistent live-video label listener, then sets a click handler on each menu
     * and drawer row. It depends on bindViews having filled every layout field.
     */
    private void setupClickListeners()
    {
        try
        {
            int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            liveVideoTextRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").child(String.valueOf(version)).child("live_video_text");
            liveVideoTextRef.keepSynced(true);

            // Stays attached until onDestroy, so a change on the server relabels the videos row
            // while the screen is open.
            liveVideoTextListener = liveVideoTextRef.addValueEventListener(new ValueEventListener()
            {
                @Override
                public void onDataChange(DataSnapshot snapshot)
                {
                    if(snapshot.exists())
                    {
                        // Uses the server text when the node exists and the default string
                        // resource otherwise.
                        videosText.setText(snapshot.getValue().toString());
                    }
                    else
                    {
                        videosText.setText(getResources().getString(R.string.live_videos_title));
                    }
                }

                @Override
                public void onCancelled(DatabaseError error) { }
            });
        }
        catch(Exception ignored) {}

        scheduleLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(MainActivity.this, ScheduleActivity.class);
                // Tells the opened screen that it was started from here; NewsUpdates and
                // LiveVideos get the same extra.
                intent.putExtra("calling", "MainActivity");
                startActivity(intent);
            }
        });


        clearCacheLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Read before the try so that the catch can build the settings intent.
                String packageName = getPackageName();

                try
                {
                    CommonUtils.clearAppCache(MainActivity.this);
                    Toast.makeText(MainActivity.this, "App Cache Cleared", Toast.LENGTH_SHORT).show();
                }
                catch(Exception e)
                {
                    // If clearing throws, the system's app details screen for this package opens
                    // instead, so the user can clear the cache there.
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + packageName));
                    startActivity(intent);
                }
            }
        });

        // Opens a dialog for choosing how long notifications stay muted. It shows the time left on
        // any active mute, and OK stores the new end time in seconds under "NOTIFYTIME" in the
        // "NOTIFY" preferences.
        notificationLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    final Dialog muteNotifyDialog = new Dialog(MainActivity.this);
                    muteNotifyDialog.setContentView(R.layout.mute_notification);
                    // A transparent window background, so only the layout's own drawing shows,
                    // stretched to full width.
                    muteNotifyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    muteNotifyDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Only the OK and Cancel views close this dialog.
                    muteNotifyDialog.setCancelable(false);

                    String prettyTimeLeft;

                    final RadioButton four_hours = muteNotifyDialog.findViewById(R.id.four_hours);
                    final RadioButton eight_hours = muteNotifyDialog.findViewById(R.id.eight_hours);
                    final RadioButton twenty_four_hours = muteNotifyDialog.findViewById(R.id.twenty_four_hours);
                    TextView cancel = muteNotifyDialog.findViewById(R.id.cancel);
                    TextView ok = muteNotifyDialog.findViewById(R.id.ok);
                    final RadioButton reset = muteNotifyDialog.findViewById(R.id.rb_reset);
                    final TextView timeLeft = muteNotifyDialog.findViewById(R.id.tv_notification_time_left);
                    final RadioGroup radioGroup = muteNotifyDialog.findViewById(R.id.rg_radio_buttons);
                    final TextView notification_time_left = muteNotifyDialog.findViewById(R.id.tv_notification_time_left_text);

                    SharedPreferences recorded = getSharedPreferences("NOTIFY", Context.MODE_PRIVATE);
                    if(recorded.contains("NOTIFYTIME"))
                    {
                        // contains() was checked first, so the default of 123 is never returned.
                        long notifyTime = recorded.getLong("NOTIFYTIME", 123);
                        // In seconds, to match the stored end time.
                        long current = System.currentTimeMillis() / 1000L;

                        // mute end time is stored in seconds; show what is left of it
                        if(notifyTime > current)
                        {
                            // Splits the remaining seconds: 9000 gives seconds 0, minutes 30 and
                            // hours 2, which shows as "2 h 30 m".
                            long time_left = notifyTime - current;

                            long seconds = time_left % 60;
                            long minutes = time_left / 60 % 60;
                            long hours = time_left / 3600;

                            try
                            {
                                // Hours wrap at 24, and days is not part of the text: 90000 s
                                // gives hours 1, minutes 0, seconds 0, which falls through to "1
                                // h".
                                hours = hours % 24;
                                long days = time_left / 86400;

                                // Anything above one hour or one minute shows both parts. Lower
                                // values step down: 119 s has minutes 1 and seconds 59, so it
                                // misses this branch and the hours==1 test, then reaches seconds >
                                // 1 and shows "1 m".
                                if((hours > 1) || (minutes > 1))
                                {
                                    prettyTimeLeft = String.valueOf(hours) + " h " + String.valueOf(minutes) + " m";
                                }
                                else
                                {
                                    if(hours == 1)
                                    {
                                        prettyTimeLeft = String.valueOf(hours) + " h";
                                    }
                                    else if((minutes > 1) || (seconds > 1))
                                    {
                                        prettyTimeLeft = String.valueOf(minutes) + " m";
                                    }
                                    else
                                    {
                                        // Reached only when minutes and seconds are both 0 or 1
                                        // and hours is 0; exactly 60 s gives minutes 1 and so "1
                                        // m".
                                        if(minutes == 1)
                                        {
                                            prettyTimeLeft = String.valueOf(minutes) + " m";
                                        }
                                        else if(seconds == 1)
                                        {
                                            prettyTimeLeft = String.valueOf(seconds) + " s";
                                        }
                                        else
                                        {
                                            prettyTimeLeft = null;
                                        }
                                    }
                                }
                            }
                            catch(Exception ignored)
                            {
                                // Any exception in the formatting leaves an empty label.
                                prettyTimeLeft = "";
                            }

                            // The caption and the value are shown together, only while a mute is
                            // still running.
                            notification_time_left.setVisibility(View.VISIBLE);
                            timeLeft.setVisibility(View.VISIBLE);
                            timeLeft.setText(String.valueOf(prettyTimeLeft));
                        }
                        else
                        {
                            // The stored end time has passed, so no remaining time is shown.
                            timeLeft.setVisibility(View.GONE);
                            notification_time_left.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        // No mute has ever been stored.
                        timeLeft.setVisibility(View.GONE);
                        notification_time_left.setVisibility(View.GONE);
                    }

                    ok.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Starts from the current time; the checked radio button decides how
                            // far ahead to move it.
                            Calendar calendarFinalTime = Calendar.getInstance();

                            if(four_hours.isChecked())
                            {
                                // Calendar.add on HOUR moves the time forward by whole hours; a
                                // four-hour choice at 10:00 gives 14:00.
                                calendarFinalTime.add(Calendar.HOUR, 4);
                                Toast.makeText(MainActivity.this, "Notification Mute till " + calendarFinalTime.getTime(), Toast.LENGTH_SHORT).show();
                            }
                            else if(eight_hours.isChecked())
                            {
                                calendarFinalTime.add(Calendar.HOUR, 8);
                                Toast.makeText(MainActivity.this, "Notification Mute till " + calendarFinalTime.getTime(), Toast.LENGTH_SHORT).show();
                            }
                            else if(twenty_four_hours.isChecked())
                            {
                                calendarFinalTime.add(Calendar.HOUR, 24);
                                Toast.makeText(MainActivity.this, "Notification Mute till " + calendarFinalTime.getTime(), Toast.LENGTH_SHORT).show();
                            }
                            else if(reset.isChecked())
                            {
                                // Adds nothing, so the stored end time is now, and the next time
                                // the dialog opens it finds no mute running. If no button is
                                // checked, the time also stays at now, and no toast is shown.
                                calendarFinalTime.add(Calendar.MILLISECOND, 0);
                                Toast.makeText(MainActivity.this, "Notifications Reset", Toast.LENGTH_SHORT).show();
                            }

                            // The chosen end time goes through its Date.toString() text and is
                            // parsed back with this pattern, in English like that text on every
                            // phone. That text has no milliseconds, so the
                            // stored value lands on a whole second. If parsing throws, nothing is
                            // stored, an error toast shows, and the finally block still closes the
                            // dialog.
                            String dateString = "" + calendarFinalTime.getTime();
                            SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);

                            try
                            {
                                Date date = dateFormat.parse(dateString);
                                Timestamp timestampFinalTime = new Timestamp(date.getTime());
                                long MillisecondsTime = timestampFinalTime.getTime();
                                long seconds = MillisecondsTime / 1000;

                                SharedPreferences prefs = getSharedPreferences("NOTIFY", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putLong("NOTIFYTIME", seconds);
                                // commit writes synchronously, so the value is saved before the
                                // dialog closes.
                                editor.commit();
                            }
                            catch(Exception e)
                            {
                                Toast.makeText(MainActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                            }
                            finally
                            {
                                muteNotifyDialog.dismiss();
                            }
                        }
                    });

                    cancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Closes without writing anything.
                            muteNotifyDialog.dismiss();
                        }
                    });

                    // Any exception while building the dialog is swallowed, and nothing is shown.
                    muteNotifyDialog.show();
                }
                catch(Exception ignored)
                {
                }
            }
        });

        // Adds one to the share counter with a transaction, then reads the share node once. A
        // "share_link" child opens the system share sheet with the subject text and the link;
        // otherwise a toast shows the fallback link from resources.
        shareLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                try
                {
                    // The counter update and the link read below run independently; the share
                    // sheet does not wait for the transaction.
                    shareRef.child("share_read_count").runTransaction(new Transaction.Handler()
                    {
                        @Override
                        public Transaction.Result doTransaction(MutableData mutableData)
                        {
                            // A missing counter starts at 1.
                            if(mutableData.getValue() == null)
                            {
                                mutableData.setValue(1);
                            }
                            else
                            {
                                // Firebase returns whole numbers as Long, so a stored count of 41
                                // becomes 42. The handler may run more than once if the server
                                // value changed meanwhile, so it only derives the new value from
                                // mutableData.
                                long count = (long)mutableData.getValue();
                                count = count + 1;
                                mutableData.setValue(count);
                            }

                            return Transaction.success(mutableData);
                        }

                        @Override
                        public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot)
                        {

                        }
                    });
                }
                catch(Exception ignored) {}

                // A single read, so each tap fetches the current link.
                shareRef.addListenerForSingleValueEvent(new ValueEventListener()
                {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                        if(dataSnapshot.exists())
                        {
                            if(dataSnapshot.child("share_link").exists())
                            {
                                shareLink = dataSnapshot.child("share_link").getValue().toString();
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                // The shared text is the subject string, one space, then the link.
                                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.shareSubject) + " " + Uri.parse(shareLink));
                                shareIntent.setType("text/plain");
                                startActivity(Intent.createChooser(shareIntent, "Send via"));
                            }
                            else
                            {
                                // No link child: only a toast with the resource link is shown, and
                                // no share sheet opens.
                                shareLink = getResources().getString(R.string.shareLink);

                                Toast.makeText(MainActivity.this, shareLink, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else
                        {
                            // The whole share node is missing; the same fallback toast is shown.
                            shareLink = getResources().getString(R.string.shareLink);

                            Toast.makeText(MainActivity.this, shareLink, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {
                    }
                });
            }
        });

        videosLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(MainActivity.this, LiveVideosActivity.class);
                intent.putExtra("calling", "MainActivity");
                startActivity(intent);
            }
        });

        newsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(MainActivity.this, NewsUpdatesActivity.class);
                intent.putExtra("calling", "MainActivity");
                startActivity(intent);
            }
        });

        // Opens promoLink in a custom tab. On the first tap it also binds the custom tabs service,
        // and warms up the browser whenever a client is connected. The toolbar uses the primary
        // colour and shows the page title.
        specialEventsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new connection object is built on every tap, but it is kept only if no binding
                // exists yet and the bind succeeds.
                CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                    @Override
                    public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                        customTabsClient = client;

                        // Warms up the browser as soon as the service connects; on the first tap
                        // this is the only warmup.
                        customTabsClient.warmup(0L);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {

                    }
                };

                // Bound once, to a browser that offers custom tabs, and unbound in onDestroy.
                if(tabsConnection == null && CommonUtils.bindCustomTabs(MainActivity.this, connection))
                    tabsConnection = connection;

                // On later taps the client from the earlier binding is warmed up right away.
                if(customTabsClient != null)
                    customTabsClient.warmup(0L);

                CustomTabsIntent.Builder builderCustomTabs = new CustomTabsIntent.Builder();

                builderCustomTabs.setToolbarColor(getResources().getColor(R.color.colorPrimary));
                builderCustomTabs.setShowTitle(true);

                CustomTabsIntent customTabsIntent = builderCustomTabs.build();

                // isValidUrl is false for null, so a tap before any link has arrived shows the
                // toast.
                if(URLUtil.isValidUrl(promoLink))
                {
                    customTabsIntent.launchUrl(MainActivity.this, Uri.parse(promoLink));
                }
                else
                {
                    Toast.makeText(MainActivity.this, "NO URL FOUND", Toast.LENGTH_SHORT).show();
                }
            }
        });


        menuLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                drawerLayout.openDrawer(navigationView);
            }
        });

        // Shows the versionName in a toast and closes the drawer, whether or not the lookup
        // succeeded.
        appVersionLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    Toast.makeText(MainActivity.this, "Your Application Version is: " + version, Toast.LENGTH_SHORT).show();
                }
                catch(PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();

                    Toast.makeText(MainActivity.this, "Error in App Version", Toast.LENGTH_SHORT).show();
                }

                drawerLayout.closeDrawer(navigationView);
            }
        });

        contactUsLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Each drawer action starts its screen first, then closes the drawer so it is shut
                // on return.
                startActivity(new Intent(MainActivity.this, ContactUsActivity.class));
                drawerLayout.closeDrawer(navigationView);
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                drawerLayout.closeDrawer(navigationView);
            }
        });

        // Checks for a network connection first. It then reads the same update node as
        // checkForUpdate and opens UpdateActivity when "via" or "update_link" exists; otherwise it
        // toasts that the app is up to date. No dialog is shown on this path.
        updateLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if(!CommonUtils.isNetworkAvailable(MainActivity.this))
                {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.wifi_cellular_data), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    try
                    {
                        int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

                        DatabaseReference updateRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").child(String.valueOf(version)).child("update");
                        updateRef.keepSynced(true);

                        updateRef.addListenerForSingleValueEvent(new ValueEventListener()
                        {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot)
                            {
                                if(dataSnapshot.child("via").exists())
                                {
                                    startActivity(new Intent(MainActivity.this, UpdateActivity.class));
                                }
                                else
                                {
                                    if(dataSnapshot.child("update_link").exists())
                                    {
                                        startActivity(new Intent(MainActivity.this, UpdateActivity.class));
                                    }
                                    else
                                    {
                                        Toast.makeText(MainActivity.this, getResources().getString(R.string.app_up_to_date), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError)
                            {
                            }
                        });
                    }
                    catch(PackageManager.NameNotFoundException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Asks for confirmation; on yes, with a network connection, it removes this install's
        // registration and user entries, clears "MYDATA", and replaces this screen with
        // LoadClubDataActivity.
        changeClubLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setIcon(R.mipmap.ic_launcher);
                builder.setTitle(getResources().getString(R.string.app_name));
                builder.setMessage(getResources().getString(R.string.changeClubMessage));
                builder.setPositiveButton(getResources().getString(R.string.club_change_positive_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        if(CommonUtils.isNetworkAvailable(getApplicationContext()))
                        {
                            try
                            {
                                SharedPreferences prefs = getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                                // The club name saved in "MYDATA" picks the registration branch,
                                // and appInstanceId picks the entry inside it.
                                String name = prefs.getString("MYCLUB", "");
                                // The removal runs only if the entry exists, and it deletes
                                // through the snapshot's own reference.
                                registrationRef.child(name).child(appInstanceId).addListenerForSingleValueEvent(new ValueEventListener()
                                {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {
                                        if(dataSnapshot.exists())
                                        {
                                            dataSnapshot.getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError)
                                    {
                                    }
                                });

                                // Same pattern for the user entry keyed by appInstanceId.
                                userRef.child(appInstanceId).addListenerForSingleValueEvent(new ValueEventListener()
                                {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {
                                        if(dataSnapshot.exists())
                                        {
                                            dataSnapshot.getRef().removeValue();
                                        }
                                    }

                                    @Override
                                    public void onCancelled(DatabaseError databaseError)
                                    {
                                    }
                                });

                                // Cleared right after both reads are started, without waiting for
                                // them. The deletes already hold their paths, so clearing the
                                // preferences does not change which entries they remove.
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.clear();
                                editor.commit();

                                Intent intent = new Intent(MainActivity.this, LoadClubDataActivity.class);
                                startActivity(intent);
                                // finish() takes this screen off the back stack, so back from the
                                // club loader does not return here.
                                finish();

                                dialog.dismiss();
                            }
                            catch(Exception ignored) {}
                        }
                        else
                        {
                            // Without a network connection, nothing is deleted or cleared, and the
                            // dialog stays open.
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.wifi_cellular_data), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                builder.setNegativeButton(getResources().getString(R.string.club_change_nagitive_button), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Reads three strings from the "refresh_token" preferences into fields, each defaulting to an
     * empty string.
     */
    private void loadRefreshToken()
    {
        refreshPrefs = MainActivity.this.getSharedPreferences("refresh_token", Context.MODE_PRIVATE);

        regToken = refreshPrefs.getString("reg_token", "").toString();
        instanceId = refreshPrefs.getString("instance_id", "").toString();
        tokenExist = refreshPrefs.getString("token_exist", "");
    }

    /**
     * Sets the news row label from the "MYTOKEN1" value in "MYDATA". "Others", ignoring case,
     * gives the plain news title; any other value is appended, so a stored "Rovers" gives the
     * title followed by " - Rovers".
     */
    private void setupNewsTitle()
    {
        SharedPreferences prefs = getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
        String selected_team = prefs.getString("MYTOKEN1", "");

        if(selected_team.equalsIgnoreCase("Others"))
        {
            newsText.setText(getResources().getString(R.string.news_title));
        }
        else
        {
            newsText.setText(getResources().getString(R.string.news_title) + " - " + prefs.getString("MYTOKEN1", ""));
        }
    }

    /**
     * The first back press shows a toast and arms backPressedOnce for 2000 ms; a second press
     * within that window runs the default back handling and leaves the screen.
     */
    @Override
    public void onBackPressed()
    {
        if(backPressedOnce)
        {
            super.onBackPressed();
            return;
        }
        else
        {
            backPressedOnce = true;

            Toast.makeText(MainActivity.this, getResources().getString(R.string.clickBackToExit), Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the reset runs there after two seconds
            // and disarms the flag.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    backPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * Nothing to refresh here; the persistent listeners update the labels on their own.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Detaches both persistent database listeners and unbinds the custom tabs service before the
     * activity goes away. Each step is guarded by a null check, because each one was set up only
     * if its own setup succeeded.
     */
    @Override
    protected void onDestroy()
    {
        // promoButtonRef is always set whenever promoButtonListener is, since both are assigned in
        // the same try block; the same holds for the live-video pair.
        if(promoButtonListener != null)
            promoButtonRef.removeEventListener(promoButtonListener);
        if(liveVideoTextListener != null)
            liveVideoTextRef.removeEventListener(liveVideoTextListener);
        if(tabsConnection != null)
            unbindService(tabsConnection);
        super.onDestroy();
    }
}
