/*
 * Drives the first-run screens under Robolectric through the AppTestBase helpers: the splash, the
 * club-data loading screen, the three-level club picker with its search and free-text paths, and
 * the registration screen that hands over to home. Many tests seed TREE first. They then check the
 * MYDATA shared preferences, values at database paths and which activity is started next. Several
 * paths end by checking MYTOKEN against the entry under
 * long_ball_registration_token/<token>/<AppInstanceId>, so the picker's writes and the
 * registration screen's reads must agree on those keys.
 */
package com.app.longball;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.app.longball.Activities.CustomizedActivity;
import com.app.longball.Activities.LoadClubDataActivity;
import com.app.longball.Activities.MainActivity;
import com.app.longball.Activities.SelectFavClub;
import com.app.longball.Activities.SplashActivity;
import com.app.longball.CustomClasses.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The first run, from the launcher to the home screen. */
public class FirstRunTest extends AppTestBase {

    /**
     * Tree shared by the picker tests. It has one sport, Football, with one league holding two
     * clubs, and an 'others' entry at each level, which the picker lists as a row. available_clubs
     * names both clubs, and the search tests rely on those two spellings. Only Riverside FC has a
     * news node, and static_text holds the note shown above the picker.
     */
    static final String TREE = "{'sports':{'Football':{'Premier League':{'c1':{'club_name':'Riverside FC'},"
            + "'c2':{'club_name':'Northgate United'},'others':{'club_name':'Others'}},'others':{'club_name':'Others'}},"
            + "'others':{'club_name':'Others'}},"
            + "'available_clubs':{'long_ball':{'Riverside FC':true,'Northgate United':true}},"
            + "'Riverside FC':{'n1':{'news_title':'Derby won','read_count':1}},"
            + "'static_text':{'long_ball':{'select_club_note':'Pick Others if your club is missing'}}}";

    /**
     * Seeds TREE before starting the picker, then idles 100 ms so the lists are filled before any
     * row is clicked; the search test below shows that a click made before that wait starts
     * nothing.
     */
    private SelectFavClub openSelectFavClub() throws Exception {
        seed(TREE);
        SelectFavClub activity = start(SelectFavClub.class);
        idle(100);
        return activity;
    }

    /** MYDATA as SelectFavClub leaves it after a choice. */
    private static void chosen(String club, String token) {
        // AppInstanceId is fixed to id1 so the registration tests can check the path
        // long_ball_registration_token/<token>/id1; commit() writes synchronously, so the activity
        // started next already sees these values.
        prefs("MYDATA").edit().putString("MYCLUB", club).putString("MYTOKEN", token)
                .putString("SELECTEDCLUB", club).putString("AppInstanceId", "id1").commit();
    }

    private static String installId() {
        // Read only after the app has stored it, since the registration and other-entry paths in
        // the assertions are built from it.
        return prefs("MYDATA").getString("AppInstanceId", null);
    }

    // As a user meets it: launcher, continue, browse, home.
    @Test
    public void browsingFromTheLauncherEndsOnHomeWithTheRegistration() throws Exception {
        seed(TREE);
        // The launcher intent for this package starts the splash, as a tap on the app icon would.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(SplashActivity.class, launch);
        // The two idles split the splash delay: after 1000 ms nothing has been started, and 500 ms
        // later the loading screen has been.
        idle(1000);
        assertNull("the splash waits 1.5 s", started());
        idle(500);
        LoadClubDataActivity load = follow(LoadClubDataActivity.class);
        View button = load.findViewById(R.id.setData);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();

        SelectFavClub select = follow(SelectFavClub.class);
        RecyclerView sports = select.findViewById(R.id.getSportsList);
        // Sports are expected in this order, Football then the others row, each read from the
        // row's tv_mainKeyHere view.
        assertEquals(Arrays.asList("Football", "others"), rows(sports, R.id.tv_mainKeyHere));
        // Each click opens the next level, sports to leagues to clubs, and picking a listed club
        // stores its name as both MYTOKEN and SELECTEDCLUB.
        clickRow(sports, R.id.tv_mainKeyHere, "Football");
        clickRow(select.findViewById(R.id.getLeagueList), R.id.tv_mainKeyHere, "Premier League");
        clickRow(select.findViewById(R.id.getClubList), R.id.tv_mainKeyHere, "Riverside FC");
        assertEquals("Riverside FC", prefs("MYDATA").getString("MYTOKEN", null));
        assertEquals("Riverside FC", prefs("MYDATA").getString("SELECTEDCLUB", null));

        follow(CustomizedActivity.class);
        // 2000 ms lets the registration screen write the token and start home.
        idle(2000);
        MainActivity main = follow(MainActivity.class);
        // Home receives the install id as an extra, and the club's registration entry under that
        // id is an empty string. MYTOKEN1, the node news is read from, is Riverside FC because
        // TREE has news for that club; compare the test below where it falls back to Others.
        assertEquals(installId(), main.getIntent().getStringExtra("AppInstanceId"));
        assertEquals("", value("long_ball_registration_token/Riverside FC/" + installId()));
        assertEquals("Riverside FC", prefs("MYDATA").getString("MYTOKEN1", null));
    }

    @Test
    public void aChosenClubSkipsTheChoiceOnTheNextStart() {
        // Only MYCLUB is set and no tree is seeded, yet after its 1.5 s the splash goes straight
        // to the registration screen, skipping the loading and picker screens.
        prefs("MYDATA").edit().putString("MYCLUB", "Riverside FC").commit();
        start(SplashActivity.class);
        idle(1500);
        follow(CustomizedActivity.class);
    }

    @Test
    public void anEmptySportsNodeKeepsTheButtonHiddenAndSaysSo() {
        // Nothing is seeded, so the sports node is empty: the screen shows the no_data toast and
        // keeps the continue button gone.
        LoadClubDataActivity load = start(LoadClubDataActivity.class);
        assertEquals(string(R.string.no_data), toast());
        assertEquals(View.GONE, load.findViewById(R.id.setData).getVisibility());
    }

    @Test
    public void offlineLoadingShowsTheOfflineLayoutUntilATapFindsTheNetwork() throws Exception {
        seed(TREE);
        // Going offline before start shows the offline layout. A tap while still offline keeps it,
        // and only a tap made after coming back online swaps it for the connected layout.
        setOnline(false);
        LoadClubDataActivity load = start(LoadClubDataActivity.class);
        View offline = load.findViewById(R.id.ll_no_internet_load_data);
        assertEquals(View.VISIBLE, offline.getVisibility());
        offline.performClick();
        assertEquals(View.VISIBLE, offline.getVisibility());
        setOnline(true);
        offline.performClick();
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(View.VISIBLE, load.findViewById(R.id.ll_internet_connected_load_data).getVisibility());
    }

    @Test
    public void breadcrumbsBackAndRefreshMoveBetweenLevels() throws Exception {
        SelectFavClub select = openSelectFavClub();
        // The note comes from static_text/long_ball/select_club_note in TREE.
        assertEquals("Pick Others if your club is missing",
                ((android.widget.TextView) select.findViewById(R.id.tv_select_club_note)).getText().toString());
        clickRow(select.findViewById(R.id.getSportsList), R.id.tv_mainKeyHere, "Football");
        clickRow(select.findViewById(R.id.getLeagueList), R.id.tv_mainKeyHere, "Premier League");
        // After a league is picked, the club level, frame3, is showing; back steps up one level to
        // the leagues in frame2.
        assertEquals(View.VISIBLE, select.findViewById(R.id.frame3).getVisibility());
        select.onBackPressed();
        assertEquals(View.VISIBLE, select.findViewById(R.id.frame2).getVisibility());
        // Refresh reloads the level on screen, which still lists the league and the others row.
        select.findViewById(R.id.ll_refresh).performClick();
        assertEquals(Arrays.asList("Premier League", "others"),
                rows(select.findViewById(R.id.getLeagueList), R.id.tv_mainKeyHere));
        // The sports breadcrumb jumps straight to the first level, showing frame1 and hiding
        // frame2.
        select.findViewById(R.id.rl_sports).performClick();
        assertEquals(View.VISIBLE, select.findViewById(R.id.frame1).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.frame2).getVisibility());
    }

    // Search
    @Test
    public void aSearchedNameInAnyCaseIsSavedAsListed() throws Exception {
        SelectFavClub select = openSelectFavClub();
        select.findViewById(R.id.rl_search).performClick();
        ((EditText) select.findViewById(R.id.searchBoxText)).setText("northgate UNITED");
        select.findViewById(R.id.rl_search_submit).performClick();
        assertEquals("Northgate United", prefs("MYDATA").getString("MYCLUB", null));
        assertEquals("Northgate United", prefs("MYDATA").getString("MYTOKEN", null));
        follow(CustomizedActivity.class);
        idle(2000);
        follow(MainActivity.class);
        assertEquals("", value("long_ball_registration_token/Northgate United/" + installId()));
    }

    @Test
    public void aSearchBeforeTheClubListArrivesWaitsForIt() throws Exception {
        seed(TREE);
        // As in a new process, where no club list has been read yet.
        Field clubs = SelectFavClub.class.getDeclaredField("availableClubs");
        clubs.setAccessible(true);
        clubs.set(null, null);
        // Built directly through Robolectric with no idle afterwards, so the club list hasn't
        // arrived when the first submit runs, and that submit starts nothing; after 100 ms the
        // same submit goes through.
        SelectFavClub select = Robolectric.buildActivity(SelectFavClub.class).create().start().resume().get();
        ((EditText) select.findViewById(R.id.searchBoxText)).setText("Riverside FC");
        select.findViewById(R.id.rl_search_submit).performClick();
        assertNull(started());
        idle(100);
        select.findViewById(R.id.rl_search_submit).performClick();
        assertEquals("Riverside FC", prefs("MYDATA").getString("MYTOKEN", null));
        follow(CustomizedActivity.class);
    }

    @Test
    public void anUnlistedSearchBecomesThisInstallsOthersEntry() throws Exception {
        SelectFavClub select = openSelectFavClub();
        ((EditText) select.findViewById(R.id.searchBoxText)).setText("Leeds");
        select.findViewById(R.id.rl_search_submit).performClick();
        idle(100);
        assertEquals("Leeds", value(Constants.otherEntriesPath + "/" + installId()));
        assertEquals("Others", prefs("MYDATA").getString("MYTOKEN", null));
        assertEquals("Leeds", prefs("MYDATA").getString("SELECTEDCLUB", null));
        follow(CustomizedActivity.class);
    }

    @Test
    public void anEmptySearchMarksTheFieldRequired() throws Exception {
        SelectFavClub select = openSelectFavClub();
        EditText search = select.findViewById(R.id.searchBoxText);
        // Submitting with the field empty sets the required_field error on it and starts nothing.
        select.findViewById(R.id.rl_search_submit).performClick();
        assertEquals(string(R.string.required_field), search.getError().toString());
        assertNull(started());
    }

    // Free text
    @Test
    public void aFreeTextSportIsWrittenOncePerInstall() throws Exception {
        SelectFavClub select = openSelectFavClub();
        // The others row of the sports list opens a free-text form instead of a league list.
        clickRow(select.findViewById(R.id.getSportsList), R.id.tv_mainKeyHere, "others");
        assertEquals(View.VISIBLE, select.findViewById(R.id.framelayout_sports).getVisibility());
        EditText input = select.findViewById(R.id.et_others);
        select.findViewById(R.id.btn_others_submit).performClick();
        assertEquals(string(R.string.required_field), input.getError().toString());

        // The trailing space is trimmed: both the stored entry and MYCLUB are "Cricket", while
        // MYTOKEN is Others and registration goes under Others.
        input.setText("Cricket ");
        select.findViewById(R.id.btn_others_submit).performClick();
        idle(100);
        assertEquals("Cricket", value(Constants.otherEntriesPath + "/" + installId()));
        assertEquals("Others", prefs("MYDATA").getString("MYTOKEN", null));
        assertEquals("Cricket", prefs("MYDATA").getString("MYCLUB", null));
        follow(CustomizedActivity.class);
        idle(2000);
        follow(MainActivity.class);
        assertEquals("", value("long_ball_registration_token/Others/" + installId()));

        // A second free-text entry, this time at the leagues level of a fresh picker, leaves this
        // install's stored entry at Cricket and starts nothing.
        SelectFavClub again = start(SelectFavClub.class);
        clickRow(again.findViewById(R.id.getSportsList), R.id.tv_mainKeyHere, "Football");
        clickRow(again.findViewById(R.id.getLeagueList), R.id.tv_mainKeyHere, "others");
        ((EditText) again.findViewById(R.id.et_others_league)).setText("Sunday League");
        again.findViewById(R.id.btn_others_league_submit).performClick();
        idle(100);
        assertEquals("Cricket", value(Constants.otherEntriesPath + "/" + installId()));
        assertNull(started());
    }

    // Registration
    @Test
    public void anOthersClubRegistersUnderOthers() throws Exception {
        // An Others token also turns MYCLUB into Others, and MYTOKEN1 and the registration path
        // under id1 use Others too.
        chosen("Leeds", "Others");
        start(CustomizedActivity.class);
        idle(2000);
        follow(MainActivity.class);
        assertEquals("Others", prefs("MYDATA").getString("MYCLUB", null));
        assertEquals("Others", prefs("MYDATA").getString("MYTOKEN1", null));
        assertEquals("", value("long_ball_registration_token/Others/id1"));
    }

    @Test
    public void aListedClubMissingFromTheDatabaseReadsOthersNews() throws Exception {
        // No tree is seeded, so Riverside FC has no news node. MYCLUB keeps the club and
        // registration goes under its name, but MYTOKEN1 falls back to Others.
        chosen("Riverside FC", "Riverside FC");
        start(CustomizedActivity.class);
        idle(2000);
        follow(MainActivity.class);
        assertEquals("Riverside FC", prefs("MYDATA").getString("MYCLUB", null));
        assertEquals("Others", prefs("MYDATA").getString("MYTOKEN1", null));
        assertEquals("", value("long_ball_registration_token/Riverside FC/id1"));
    }

    @Test
    public void registeringOfflineWaitsForATapOnceTheNetworkIsBack() throws Exception {
        seed(TREE);
        chosen("Riverside FC", "Riverside FC");
        // Offline, the registration screen shows its offline layout and starts nothing even after
        // 2 s. Once back online, a tap on that layout writes the registration, sets MYTOKEN1 and
        // moves on to home.
        setOnline(false);
        CustomizedActivity customized = start(CustomizedActivity.class);
        idle(2000);
        View offline = customized.findViewById(R.id.ll_no_internet_customized);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertNull(started());
        setOnline(true);
        offline.performClick();
        idle(100);
        follow(MainActivity.class);
        assertEquals("Riverside FC", prefs("MYDATA").getString("MYTOKEN1", null));
        assertEquals("", value("long_ball_registration_token/Riverside FC/id1"));
    }
}
