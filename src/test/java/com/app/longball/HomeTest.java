/*
 * Checks the home screen and its drawer under Robolectric: the row titles and targets, the
 * promotional row, double back to exit, the update prompt and update row, sharing, the mute
 * dialog, cache clearing, changing club and the drawer links. Most tests build home through
 * homeOn, which puts the settings under test below static_text/long_ball/1 and registers Riverside
 * FC for install id1 next to a second install, id2. Assertions read the started intent, the last
 * toast, dialogs found through Robolectric's shadows, shared preferences and database values. The
 * cache-failure test swaps CommonUtils.clearAppCache for a Robolectric shadow.
 */
package com.app.longball;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.longball.Activities.ContactUsActivity;
import com.app.longball.Activities.HelpActivity;
import com.app.longball.Activities.LiveVideosActivity;
import com.app.longball.Activities.LoadClubDataActivity;
import com.app.longball.Activities.MainActivity;
import com.app.longball.Activities.NewsUpdatesActivity;
import com.app.longball.Activities.ScheduleActivity;
import com.app.longball.Activities.UpdateActivity;
import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.CustomClasses.Constants;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen and its drawer. */
public class HomeTest extends AppTestBase {

    /**
     * Path of the node homeOn fills with the settings under test; tests append a key to it to
     * change or read one setting after home is up.
     */
    private static final String VERSION = "static_text/long_ball/1/";

    /** Home as the first run leaves it, for Riverside FC, on the given settings of this version. */
    private MainActivity homeOn(String versionNode) throws Exception {
        // The tree also holds a users entry for id1, which changing club is expected to remove. It
        // also registers id2 under the same club, so that test can show that only this install's
        // registration is deleted.
        return home("{'static_text':{'long_ball':{'1':" + versionNode + "}},"
                + "'long_ball_registration_token':{'Riverside FC':{'id1':'','id2':''}},"
                + "'users':{'long_ball':{'id1':{'name':'x'}}}}");
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    // Rows
    @Test
    public void homeRowsOpenTheirScreensUnderTheClubsTitles() throws Exception {
        // The news title joins "News - " and the club name, and live_video_text from the settings
        // replaces the videos label. The news row passes "MainActivity" in the calling extra to
        // the next screen.
        MainActivity main = homeOn("{'live_video_text':'Live Matches'}");
        assertEquals("News - Riverside FC", text(main, R.id.tv_news));
        assertEquals("Live Matches", text(main, R.id.tv_videos));
        main.findViewById(R.id.ll_news).performClick();
        assertEquals("MainActivity", assertStarted(NewsUpdatesActivity.class).getStringExtra("calling"));
        main.findViewById(R.id.ll_videos).performClick();
        assertStarted(LiveVideosActivity.class);
        main.findViewById(R.id.ll_schedule).performClick();
        assertStarted(ScheduleActivity.class);
    }

    @Test
    public void othersClubsGetThePlainNewsTitleAndTheBuiltInVideosLabel() throws Exception {
        // MYTOKEN1 is lower-case others and no tree is set, so both rows keep their built-in
        // string resources.
        prefs("MYDATA").edit().putString("MYTOKEN1", "others").commit();
        MainActivity main = start(MainActivity.class);
        assertEquals(string(R.string.news_title), text(main, R.id.tv_news));
        assertEquals(string(R.string.live_videos_title), text(main, R.id.tv_videos));
    }

    @Test
    public void thePromotionalRowNeedsBothLinkAndNameAndOpensTheLink() throws Exception {
        // The row shows only while the node holds both a link and a name, and its click opens the
        // link with ACTION_VIEW. Removing the name while home is up hides the row once idle(0)
        // lets the change be delivered.
        MainActivity main = homeOn("{'promotional_button':{'promotional_button_link':'https://example.com/t',"
                + "'promotional_button_name':'Tickets'}}");
        View row = main.findViewById(R.id.ll_spcl_events);
        assertEquals(View.VISIBLE, row.getVisibility());
        assertEquals("Tickets", text(main, R.id.tv_spcl_events));
        row.performClick();
        Intent tab = started();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://example.com/t", tab.getDataString());

        db(VERSION + "promotional_button/promotional_button_name").removeValue();
        idle(0);
        assertEquals(View.GONE, row.getVisibility());
    }

    @Test
    public void anInvalidPromotionalLinkSaysNoUrl() throws Exception {
        // "not a link" isn't a valid URL, so the click shows NO URL FOUND and starts nothing.
        MainActivity main = homeOn("{'promotional_button':{'promotional_button_link':'not a link',"
                + "'promotional_button_name':'Tickets'}}");
        main.findViewById(R.id.ll_spcl_events).performClick();
        assertEquals("NO URL FOUND", toast());
        assertNull(started());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        // The first back only shows the exit toast. After 2 s have passed, the next back counts as
        // a first press again, so only the third call, made right after it, finishes the activity.
        MainActivity main = homeOn("{}");
        main.onBackPressed();
        assertEquals(string(R.string.clickBackToExit), toast());
        idle(2000);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // Update check
    @Test
    public void anOptionalUpdateCanBeCancelledOrOpened() throws Exception {
        // An optional update shows a dialog with its cancel button visible; here the node has via
        // set and no link, and the positive button still opens UpdateActivity.
        homeOn("{'update':{'via':'playstore','force_update':false}}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertStarted(UpdateActivity.class);
    }

    @Test
    public void aForcedUpdateOffersNoWayOut() throws Exception {
        // force_update is the string 'TRUE', not a boolean, and it still forces: the cancel button
        // is gone, the dialog can't be cancelled, and the dialog shows again after the update
        // screen has been opened.
        homeOn("{'update':{'update_link':'https://example.com/a.apk','force_update':'TRUE'}}");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertStarted(UpdateActivity.class);
        assertTrue("asked again on the return", ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noUpdateNodeShowsNoDialog() throws Exception {
        // A node with neither via nor update_link, only a message, shows no dialog.
        homeOn("{'update':{'update_message':'only a message'}}");
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    // Update row
    @Test
    public void theUpdateRowOpensTheUpdateOrSaysUpToDate() throws Exception {
        // Without update_link the row says the app is up to date. Once a link is written to the
        // database the same row opens UpdateActivity, and offline the row only shows the
        // wifi_cellular_data toast.
        MainActivity main = homeOn("{}");
        main.findViewById(R.id.ll_update).performClick();
        idle(0);
        assertEquals(string(R.string.app_up_to_date), toast());

        db(VERSION + "update/update_link").setValue("https://example.com/a.apk");
        main.findViewById(R.id.ll_update).performClick();
        idle(0);
        assertStarted(UpdateActivity.class);

        setOnline(false);
        main.findViewById(R.id.ll_update).performClick();
        assertEquals(string(R.string.wifi_cellular_data), toast());
        assertNull(started());
    }

    // Share
    @Test
    public void sharingCountsAndSendsTheLink() throws Exception {
        // A click raises share_read_count by one, from 4 to the Long 5, and opens a chooser. The
        // chooser's inner send intent carries shareSubject, a space and the link.
        MainActivity main = homeOn("{'share':{'share_link':'https://example.com/app','share_read_count':4}}");
        main.findViewById(R.id.ll_share).performClick();
        idle(0);
        assertEquals(5L, value(VERSION + "share/share_read_count"));
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(string(R.string.shareSubject) + " https://example.com/app", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutAShareLinkTheBuiltInLinkIsShownAndTheCountStarts() throws Exception {
        // With no share node the built-in shareLink string is shown as a toast, and the count is
        // written from nothing to 1.
        MainActivity main = homeOn("{}");
        main.findViewById(R.id.ll_share).performClick();
        idle(0);
        assertEquals(string(R.string.shareLink), toast());
        assertEquals(1L, value(VERSION + "share/share_read_count"));
    }

    // Mute
    private Dialog openMute(MainActivity main) {
        // Returns the dialog Robolectric's ShadowDialog recorded last, which is the one this click
        // just opened.
        main.findViewById(R.id.ll_notification).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void mutingStoresTheEndAndReopeningShowsTheTimeLeft() throws Exception {
        MainActivity main = homeOn("{}");
        Dialog dialog = openMute(main);
        // With no mute stored, the time-left line is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_notification_time_left).getVisibility());
        ((RadioButton) dialog.findViewById(R.id.four_hours)).setChecked(true);
        // Seconds since the epoch, the unit NOTIFYTIME holds, taken before the click so the stored
        // end can be checked against it.
        long before = System.currentTimeMillis() / 1000L;
        Locale locale = Locale.getDefault();
        // The OK click runs with Locale.GERMANY as the default locale, restored in finally even if
        // the click throws, so no later test inherits it.
        Locale.setDefault(Locale.GERMANY);
        try {
            dialog.findViewById(R.id.ok).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        assertFalse(dialog.isShowing());
        long end = prefs("NOTIFY").getLong("NOTIFYTIME", 0);
        // The stored end must be 4 × 3600 = 14400 s after the time read before the click, within 2
        // s.
        assertTrue(Math.abs(end - before - 4 * 3600) <= 2);

        TextView left = openMute(main).findViewById(R.id.tv_notification_time_left);
        assertEquals(View.VISIBLE, left.getVisibility());
        // Reopening shows the time left. Right after a four-hour mute that is "4 h 0 m", or "3 h
        // 59 m" once a second has passed.
        assertTrue(left.getText().toString(), left.getText().toString().matches("(3 h 59 m|4 h 0 m)"));
    }

    @Test
    public void theTimeLeftReadsInHoursMinutesOrSeconds() throws Exception {
        MainActivity main = homeOn("{}");
        // Each case leaves a second of slack, as the clock runs on between the write and the read.
        long[][] cases = {{9030}, {3630}, {100}, {61}, {-5}};
        // Expected text for each offset: 9030 s (2 h 30 m 30 s) shows "2 h 30 m", 3630 s shows "1
        // h", 100 s and 61 s both show "1 m", and an end already 5 s past hides the line.
        String[] shown = {"2 h 30 m", "1 h", "1 m", "1 m", null};
        for (int i = 0; i < cases.length; i++) {
            // Each end is written just before its dialog opens, relative to the current time,
            // which keeps the offsets within the one second of slack.
            prefs("NOTIFY").edit().putLong("NOTIFYTIME", System.currentTimeMillis() / 1000L + cases[i][0]).commit();
            Dialog dialog = openMute(main);
            TextView left = dialog.findViewById(R.id.tv_notification_time_left);
            if (shown[i] == null) {
                assertEquals(View.GONE, left.getVisibility());
            } else {
                assertEquals(shown[i], left.getText().toString());
            }
            // Dismissing keeps the next openMute from finding this dialog still open.
            dialog.dismiss();
        }
    }

    @Test
    public void resettingTheMuteEndsIt() throws Exception {
        MainActivity main = homeOn("{}");
        // With a mute ending 9000 s ahead, choosing reset and OK shows "Notifications Reset". A
        // second later, a reopened dialog hides the time-left line.
        prefs("NOTIFY").edit().putLong("NOTIFYTIME", System.currentTimeMillis() / 1000L + 9000).commit();
        Dialog dialog = openMute(main);
        ((RadioButton) dialog.findViewById(R.id.rb_reset)).setChecked(true);
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("Notifications Reset", toast());
        idle(1000);
        assertEquals(View.GONE, openMute(main).findViewById(R.id.tv_notification_time_left).getVisibility());
    }

    // Clear cache
    @Test
    public void clearingTheCacheEmptiesItAndSaysSo() throws Exception {
        MainActivity main = homeOn("{}");
        // The file sits in a subfolder, so the empty cache directory afterwards shows that folders
        // are removed as well as files.
        File cached = new File(main.getCacheDir(), "pages/page.html");
        cached.getParentFile().mkdirs();
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.ll_clear_app_cache).performClick();
        assertEquals("App Cache Cleared", toast());
        assertEquals(0, main.getCacheDir().listFiles().length);
    }

    /** A cache file that can't be deleted, which a test running as root can't make for real. */
    @Implements(CommonUtils.class)
    public static class UndeletableCache {
        /**
         * Replaces CommonUtils.clearAppCache while this shadow is configured; throwing on each
         * call sends the screen down its failure path.
         */
        @Implementation
        protected static void clearAppCache(Context context) throws IOException {
            throw new IOException("Could not delete");
        }
    }

    /**
     * instrumentedPackages has Robolectric instrument the CustomClasses package, which lets the
     * shadow replace CommonUtils' static method.
     */
    @Test
    @Config(shadows = UndeletableCache.class, instrumentedPackages = "com.app.longball.CustomClasses")
    public void aCacheThatCantBeClearedOpensThisAppsSettings() throws Exception {
        MainActivity main = homeOn("{}");
        main.findViewById(R.id.ll_clear_app_cache).performClick();
        // When clearing fails, home opens this app's details in system settings, with a "package:"
        // URI built from the package name.
        Intent settings = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + main.getPackageName(), settings.getDataString());
    }

    // Change club
    @Test
    public void changingTheClubForgetsThisInstallAndStartsOver() throws Exception {
        MainActivity main = homeOn("{}");
        main.findViewById(R.id.ll_change_club).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertNull(value("long_ball_registration_token/Riverside FC/id1"));
        assertEquals("", value("long_ball_registration_token/Riverside FC/id2"));
        assertNull(value(Constants.usersPath + "/id1"));
        assertFalse(prefs("MYDATA").contains("MYCLUB"));
        assertStarted(LoadClubDataActivity.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void changingTheClubOfflineChangesNothing() throws Exception {
        MainActivity main = homeOn("{}");
        // Offline, confirming only shows the network toast; the registration and MYCLUB stay as
        // they were.
        setOnline(false);
        main.findViewById(R.id.ll_change_club).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(string(R.string.wifi_cellular_data), toast());
        assertEquals("", value("long_ball_registration_token/Riverside FC/id1"));
        assertTrue(prefs("MYDATA").contains("MYCLUB"));
    }

    // Drawer
    @Test
    public void theDrawerOpensAndLeadsToVersionHelpAndContact() throws Exception {
        MainActivity main = homeOn("{}");
        DrawerLayout drawer = main.findViewById(R.id.dl_main_layout);
        main.findViewById(R.id.rl_menu).performClick();
        // The drawer opens by animation, so the loop runs 30 frames of 16 ms, about 480 ms, and
        // calls computeScroll each frame so the drawer's scroller reaches the open position.
        for (int frame = 0; frame < 30; frame++) {
            idle(16);
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(main.findViewById(R.id.nv_navigation)));
        main.findViewById(R.id.ll_drawer_app_version).performClick();
        // The version item shows a toast with 1.0, while help and contact start their own
        // activities.
        assertEquals("Your Application Version is: 1.0", toast());
        main.findViewById(R.id.ll_drawer_help).performClick();
        assertStarted(HelpActivity.class);
        main.findViewById(R.id.ll_drawer_contact_us).performClick();
        assertStarted(ContactUsActivity.class);
    }
}
