package com.app.longball;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.app.longball.Activities.ContactUsActivity;
import com.app.longball.Activities.HelpActivity;
import com.app.longball.Activities.LiveVideosActivity;
import com.app.longball.Activities.MainActivity;
import com.app.longball.Activities.NewsUpdatesActivity;
import com.app.longball.Activities.ScheduleActivity;
import com.app.longball.Activities.UpdateActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The update screen, Contact us and the ads. */
public class ContactUpdateAdsTest extends AppTestBase {

    /**
     * Set only by serve(); it stays null in tests that do not download, which is why stopServer
     * checks it before stopping with zero delay.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop(0);
    }

    // Contact us
    private ContactUsActivity contactUs() throws Exception {
        // Reaches Contact us as a user would: a drawer tap on the home screen of an empty tree,
        // then the intent that tap produced.
        home("{}").findViewById(R.id.ll_drawer_contact_us).performClick();
        return follow(ContactUsActivity.class);
    }

    /**
     * Sets all three fields and taps submit on every call, so each attempt re-fills the whole
     * form.
     */
    private static void fill(Activity activity, String name, String email, String message) {
        ((EditText) activity.findViewById(R.id.userName)).setText(name);
        ((EditText) activity.findViewById(R.id.userEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.userQuery)).setText(message);
        activity.findViewById(R.id.submit).performClick();
    }

    /**
     * The EditText's error text, or null when the field is not marked.
     */
    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    @Test
    public void aValidMessageIsStoredAndTheFormCleared() throws Exception {
        ContactUsActivity contact = contactUs();
        fill(contact, "Sam", "sam.fan@mail.com", "More highlights please");
        assertEquals(string(R.string.query_submitted_text), toast());
        // Entries sit under generated keys, so the single entry is read through values() rather
        // than by key.
        Map<?, ?> queries = (Map<?, ?>) value("user_query/long_ball");
        assertEquals(1, queries.size());
        Map<?, ?> query = (Map<?, ?>) queries.values().iterator().next();
        assertEquals("Sam", query.get("UserName"));
        assertEquals("sam.fan@mail.com", query.get("UserEmail"));
        assertEquals("More highlights please", query.get("UserMessage"));
        assertEquals("1.0", query.get("appversion"));
        // dateTime must match the stored yyyy-MM-dd HH:mm:ss form that the app writes.
        assertTrue(query.get("dateTime").toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // A successful send empties the form.
        assertEquals("", ((EditText) contact.findViewById(R.id.userName)).getText().toString());
    }

    @Test
    public void theFormMarksOneFieldATapInOrder() throws Exception {
        ContactUsActivity contact = contactUs();
        // With every field empty only the name is marked; the email stays null, so checks stop at
        // the first failing field.
        fill(contact, "", "", "");
        assertEquals(string(R.string.required_field), error(contact, R.id.userName));
        assertNull(error(contact, R.id.userEmail));
        fill(contact, "Sam", "", "");
        assertEquals(string(R.string.required_field), error(contact, R.id.userEmail));
        fill(contact, "Sam", "sam@mail.com", "");
        assertEquals(string(R.string.required_field), error(contact, R.id.userQuery));
        // No attempt reached the database: the whole user_query node is absent.
        assertNull(value("user_query"));
    }

    @Test
    public void theEmailMustHaveTheExpectedShape() throws Exception {
        ContactUsActivity contact = contactUs();
        // No dot after the @, a space in the local part, and an empty local part.
        for (String bad : new String[]{"sam@mail", "sam fan@mail.com", "@mail.com"}) {
            fill(contact, "Sam", bad, "Hi");
            assertEquals(bad, string(R.string.valid_email), error(contact, R.id.userEmail));
        }
        assertNull(value("user_query"));
        // Accepted shapes include _, -, ., + in the local part, mixed case and several domain
        // labels.
        String[] good = {"Sam_F-1.x@mail.com", "sam+news@Mail.co.uk", "fan@club-2.example.com"};
        for (int i = 0; i < good.length; i++) {
            fill(contact, "Sam", good[i], "Hi");
            // Each valid send adds one entry, so after the third address the count is 3.
            assertEquals(good[i], i + 1, ((Map<?, ?>) value("user_query/long_ball")).size());
        }
    }

    // Update screen
    private UpdateActivity update(String node) throws Exception {
        // Seeds the update node at static_text/long_ball/1/update, then idles after the tap so the
        // database read is delivered before following.
        MainActivity main = home("{'static_text':{'long_ball':{'1':{'update':" + node + "}}}}");
        main.findViewById(R.id.ll_update).performClick();
        idle(0);
        return follow(UpdateActivity.class);
    }

    @Test
    public void aStoreUpdateOpensTheStoreOrElseItsWebPage() throws Exception {
        UpdateActivity update = update("{'via':'playstore','update_message':'Version 2 is out'}");
        assertEquals("Version 2 is out", ((TextView) update.findViewById(R.id.update_message)).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(R.id.update_layout).getVisibility());
        update.findViewById(R.id.app_update).performClick();
        // With no checks on the target, the first tap starts the market URI.
        assertEquals("market://details?id=com.app.longball", started().getDataString());

        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.app.longball"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(web, browser);
        // From here an intent no activity resolves fails. The market URI has no handler and only
        // the web URL has the registered browser, so the second tap must fall back to the web
        // page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        update.findViewById(R.id.app_update).performClick();
        assertEquals(web.getDataString(), started().getDataString());
    }

    @Test
    public void cancelLeavesAndNoUpdateSaysUpToDate() throws Exception {
        UpdateActivity update = update("{'via':'playstore'}");
        // Without update_message the screen shows the update_found text.
        assertEquals(string(R.string.update_found), ((TextView) update.findViewById(R.id.update_message)).getText().toString());
        update.findViewById(R.id.cancel_update).performClick();
        assertTrue(update.isFinishing());

        // A fresh empty tree has no update node, so opening the screen toasts up-to-date and
        // finishes.
        seed("{}");
        UpdateActivity none = start(UpdateActivity.class);
        assertEquals(string(R.string.app_up_to_date), toast());
        assertTrue(none.isFinishing());
    }

    private String serve(int status, byte[] body) throws Exception {
        // Port 0 lets the system pick a free loopback port; every request to /app.apk gets the
        // given status and body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
    }

    /** Lets the download run on its own thread until the app starts something or says something. */
    private static Intent awaitDownload() throws Exception {
        // Up to 100 rounds of 50 ms, about 5 seconds. It returns the first started intent, or null
        // once a toast appears or time runs out. idle(0) lets onPostExecute run on the main
        // looper.
        for (int i = 0; i < 100 && toast() == null; i++) {
            Intent intent = started();
            if (intent != null) return intent;
            Thread.sleep(50);
            idle(0);
        }
        return null;
    }

    @Test
    public void aLinkUpdateAsksForStorageThenDownloadsAndOpensTheInstaller() throws Exception {
        // The bytes need not form a real APK; the test only checks that they are copied unchanged.
        byte[] apk = "not really an apk".getBytes();
        UpdateActivity update = update("{'update_link':'" + serve(200, apk) + "'}");
        update.findViewById(R.id.app_update).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(update).getLastRequestedPermission();
        // Drains any start from the tap so awaitDownload sees only the installer.
        started();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The test both grants the permission and delivers the result by hand, as the system would
        // after the dialog.
        update.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle(0);
        Intent install = awaitDownload();
        assertNotNull(install);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content scheme shows the FileProvider branch was taken.
        assertEquals("content", install.getData().getScheme());
        File file = new File(Environment.getExternalStorageDirectory(), "download/" + string(R.string.app_name) + ".apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void withReadGrantedATapAsksForWriteAndARefusalShowsTheSnackbar() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // This link is never fetched: write is refused before any download starts.
        UpdateActivity update = update("{'update_link':'http://127.0.0.1:9/app.apk'}");
        update.findViewById(R.id.app_update).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(update).getLastRequestedPermission();
        // With read already held, the tap moves on to asking for write under code 2.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        started();
        update.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        assertTrue(shows(update.getWindow().getDecorView(), string(R.string.app_not_having_permission)));
        // A refusal starts nothing, neither the download's installer nor any other screen.
        assertNull(started());
    }

    @Test
    public void aFailedDownloadSaysSomethingWentWrong() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A 404 reply makes the task return null before it creates the file.
        UpdateActivity update = update("{'update_link':'" + serve(404, new byte[0]) + "'}");
        update.findViewById(R.id.app_update).performClick();
        idle(0);
        // Returns null because the failure toast appears instead of a start.
        assertNull(awaitDownload());
        assertEquals(string(R.string.somethingWentWrong), toast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "download/" + string(R.string.app_name) + ".apk").exists());
    }

    /**
     * Depth-first search of the view tree for a TextView with exactly this text; it counts only if
     * that view is actually shown.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view.isShown();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    // Ads
    @Test
    public void withNoAdNetworkEveryBannerHidesAndLeavingShowsNoInterstitial() throws Exception {
        // Every interstitial flag is on, yet the test expects every banner gone and no activity
        // started when a screen is left.
        MainActivity main = home("{'static_text':{'long_ball':{'1':{'ad_control':{'interstitial':"
                + "{'news':true,'schedule':true,'pre_video':true,'mid_video':true}}}}}}");
        assertEquals(View.GONE, main.findViewById(R.id.ad_view_main_activity).getVisibility());
        // Each row is the home view to tap, the screen it must open, and that screen's banner id.
        Object[][] screens = {
                {R.id.ll_news, NewsUpdatesActivity.class, R.id.ad_view_news},
                {R.id.ll_schedule, ScheduleActivity.class, R.id.ad_view_schedule_activity},
                {R.id.ll_videos, LiveVideosActivity.class, R.id.ad_view_live_videos},
                {R.id.ll_drawer_help, HelpActivity.class, R.id.ad_view_help}};
        for (Object[] screen : screens) {
            main.findViewById((Integer) screen[0]).performClick();
            @SuppressWarnings("unchecked")
            Activity activity = follow((Class<? extends Activity>) screen[1]);
            assertEquals(View.GONE, activity.findViewById((Integer) screen[2]).getVisibility());
            // Back must finish the screen, and a null from started() means no interstitial was
            // launched on the way out.
            activity.onBackPressed();
            idle(0);
            assertTrue(activity.isFinishing());
            assertNull(started());
        }
    }
}
