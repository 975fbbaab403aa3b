/*
 * Lets the user pick a favourite club by walking a three-level tree in the Firebase Realtime
 * Database (sports, then leagues, then clubs), or by typing a name into a search box that offers
 * suggestions. Each level is a RecyclerView fed by a FirebaseRecyclerAdapter. Tapping a sport or
 * league stores it in the MYDATA shared preferences, and the next level builds its database path
 * from those stored values. A row named "others" at any level opens a free-text input, and a
 * submitted entry is recorded once per Firebase Analytics app instance id. Every final choice
 * writes MYCLUB, MYTOKEN and SELECTEDCLUB, opens CustomizedActivity and finishes this screen,
 * while the back key and the breadcrumb labels step back up the tree according to which frame is
 * visible.
 */
package com.app.longball.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.longball.R;
import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.CustomClasses.Constants;
import com.app.longball.models.ClubInfo;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Many fields are static because the nested view holders below are static classes with no
 * enclosing instance, so they can reach only static members of this activity. Each onCreate
 * overwrites those fields with the views of the newly inflated layout.
 */
public class SelectFavClub extends AppCompatActivity {

    static TextView selectClubNoteText;
    /**
     * currentRef holds the node of whichever list level was loaded last, and each load method
     * replaces it. otherEntriesRef is the node under Constants.otherEntriesPath where free-text
     * choices are stored, keyed by app instance id.
     */
    static DatabaseReference currentRef, otherEntriesRef;

    /**
     * The MYDATA preferences, assigned in initViews. loadLeagues and loadClubs read MYSPORTS and
     * MYLEAUGE from it to build their database paths, so those keys must be committed before
     * either method runs.
     */
    static SharedPreferences prefs;
    /**
     * Adapters for the league and club lists are set from static methods, so these two lists must
     * be static. The sports list is loaded only from instance code.
     */
    static RecyclerView clubList, leagueList;
    RecyclerView sportsList;
    static EditText otherSportInput, otherClubInput, otherLeagueInput;
    static Button otherSportSubmit, otherLeagueSubmit, otherClubSubmit;
    LinearLayout connectedLayout, noInternetLayout, selectClubNoteLayout, titleBar, searchBar;
    RelativeLayout searchSubmitLayout, searchLayout, backLayout;
    static LinearLayout refreshLayout;
    /**
     * The three list frames hold the sports, league and club lists. sportsFrame, leagueFrame and
     * clubFrame hold the free-text inputs that an "others" row opens. The visibility of these six
     * frames is the only record of where the user is, and both onBackPressed and the refresh
     * button branch on it.
     */
    static FrameLayout sportsFrame, leagueFrame, clubFrame, leagueListFrame, sportsListFrame, clubListFrame;
    static RelativeLayout sportsLayout, leagueNameLayout, clubOthersLayout, sportsNameLayout;
    /**
     * Breadcrumb pieces: the sports label, the chosen sport and league names, the arrows between
     * them, and the club-level "others" text. Their visibility and selected/unselected colours are
     * reset by every show and load method.
     */
    static TextView sportsNameText, leagueNameText, sportsLabel, sportsArrow, leagueArrow, clubArrow, clubOtherText;
    AutoCompleteTextView searchBox;
    /**
     * Child keys read once from Constants.availableClubsPath. The list stays null until that read
     * returns, and searchClub guards against that null.
     */
    static ArrayList<String> availableClubs;

    private FirebaseAnalytics analytics;
    private DatabaseReference selectClubNoteRef;
    private ValueEventListener selectClubNoteListener;
    /**
     * Filled asynchronously in initViews. While it is null, every free-text submission, including
     * an unmatched search, silently does nothing, because each write to otherEntriesRef is keyed
     * by it.
     */
    private String appInstanceId;
    /**
     * Set by searchClub when the typed name matches a listed club. selectClub reads it to choose
     * between the listed-club path and the free-text path.
     */
    boolean clubFound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition on entry; on exit, onBackPressed plays the right_in/right_out pair
        // in reverse.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_select_fav_club);
        // Resizes the window when the keyboard opens, so the search and "others" inputs stay above
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupStatusBar();
        // initViews must run before the next three calls, because the note, the suggestions and
        // the click handlers all use the views and references it assigns.
        initViews();
        loadClubNote();
        loadAvailableClubs();
        setupClickListeners();

    }

    /**
     * Shows the note at static_text/long_ball/select_club_note and hides its box when that node is
     * absent. This is a persistent listener, so edits to the note appear while the screen is open;
     * onDestroy removes it.
     */
    private void loadClubNote() {
        selectClubNoteRef = FirebaseDatabase.getInstance().getReference().child("static_text").child("long_ball").child("select_club_note");
        // keepSynced asks the database client to keep a local copy of this node current even while
        // no listener is attached.
        selectClubNoteRef.keepSynced(true);

        selectClubNoteListener = selectClubNoteRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.exists()) {
                    // Whatever value type the node holds is shown in its string form.
                    selectClubNoteText.setText(snapshot.getValue().toString());
                    selectClubNoteLayout.setVisibility(View.VISIBLE);
                } else {
                    selectClubNoteLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Reads the keys under Constants.availableClubsPath once and passes them to the search box as
     * suggestions; only the keys are used, never the values. If the read is cancelled,
     * availableClubs stays null and the box offers no suggestions.
     */
    private void loadAvailableClubs() {
        DatabaseReference availableClubsRef = FirebaseDatabase.getInstance().getReference().child(Constants.availableClubsPath);
        availableClubsRef.keepSynced(true);
        availableClubsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // A fresh list is built, and its keys come in the order the snapshot returns them.
                availableClubs = new ArrayList<String>();
                for (DataSnapshot clubSnapshot : snapshot.getChildren()) {
                    availableClubs.add(clubSnapshot.getKey());
                }
                setSearchSuggestions(availableClubs);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    private void setSearchSuggestions(ArrayList<String> availableClubs) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SelectFavClub.this, android.R.layout.select_dialog_item, availableClubs);
        // With a threshold of 1, the drop-down appears as soon as one character is typed. Matching
        // is done by the ArrayAdapter's own filter.
        searchBox.setThreshold(1);
        searchBox.setAdapter(adapter);
    }

    /**
     * Colours the status bar on Lollipop and later; older devices keep the theme's bar. Any
     * exception is swallowed, so a missing colour resource leaves the bar unchanged instead of
     * crashing the screen.
     */
    private void setupStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                // setStatusBarColor takes effect only when the window draws system bar backgrounds
                // and the translucent status flag is cleared, so both flags are set before the
                // colour.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Loads the sports level first, then assigns every tap handler. The refresh button can call
     * this method again; each setOnClickListener keeps a single listener, so a second call
     * replaces the handlers rather than adding to them.
     */
    private void setupClickListeners() {
        loadSports();
        // Swaps the title bar for the search bar. backLayout below does the reverse with the same
        // pair of animations, played in the opposite roles.
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Animation outAnimation = AnimationUtils.loadAnimation(SelectFavClub.this, R.anim.left_out);
                Animation inAnimation = AnimationUtils.loadAnimation(SelectFavClub.this, R.anim.left_in);
                titleBar.startAnimation(outAnimation);
                searchBar.startAnimation(inAnimation);
                searchBar.setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.GONE);

            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation outAnimation = AnimationUtils.loadAnimation(SelectFavClub.this, R.anim.left_out);
                Animation inAnimation = AnimationUtils.loadAnimation(SelectFavClub.this, R.anim.left_in);
                titleBar.startAnimation(inAnimation);
                searchBar.startAnimation(outAnimation);
                titleBar.setVisibility(View.VISIBLE);
                searchBar.setVisibility(View.GONE);

            }
        });
        noInternetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A retry tap restores the content only if the network is now reachable; otherwise
                // the offline layout stays up.
                if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        searchSubmitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The connection is checked on every submit, not just in onResume, so going
                // offline while the screen is open still shows the offline layout.
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);

                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    if (!searchBox.getText().toString().isEmpty()) {
                        searchClub(searchBox.getText().toString());
                    } else {
                        // The submit button is normally hidden while the box is blank (see the
                        // TextWatcher in initViews), so this error covers only a box whose text
                        // was cleared another way.
                        searchBox.setError(getResources().getString(R.string.required_field));
                    }
                }

            }
        });
        otherSportSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    if (!otherSportInput.getText().toString().isEmpty()) {
                        // The stored value is trimmed, so surrounding spaces never reach the
                        // database or the preferences.
                        final String otherSport = otherSportInput.getText().toString().trim();
                        try {
                            // One "others" entry per app instance. The write and the navigation
                            // happen only once appInstanceId is known and no child exists yet
                            // under it; otherwise the tap has no visible effect.
                            otherEntriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (appInstanceId != null && !snapshot.child(appInstanceId).exists()) {
                                        otherEntriesRef.child(appInstanceId).setValue(otherSport);
                                        otherSportInput.setVisibility(View.GONE);
                                        otherSportInput.setText("");
                                        otherSportSubmit.setVisibility(View.GONE);

                                        // A free-text choice stores the typed text as MYCLUB and
                                        // SELECTEDCLUB but the literal "Others" as MYTOKEN. This
                                        // is what tells it apart from a listed club, whose token
                                        // is its own name.
                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("MYCLUB", otherSport);
                                        editor.putString("MYTOKEN", "Others");
                                        editor.putString("SELECTEDCLUB", otherSport);
                                        editor.commit();
                                        Intent intent = new Intent(SelectFavClub.this, CustomizedActivity.class);
                                        // availableClubs goes to the next screen as an extra and
                                        // may still be null if the suggestion read has not
                                        // returned.
                                        intent.putStringArrayListExtra("AvailableClubs", availableClubs);
                                        startActivity(intent);
                                        // finish removes this screen from the back stack, so back
                                        // from CustomizedActivity does not land here.
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        otherSportInput.setError(getResources().getString(R.string.required_field));
                    }
                }


            }
        });
        // Same once-per-app-instance flow as the other-sport handler, reading the club input. The
        // three handlers differ only in which input and button they clear and which text they
        // store.
        otherClubSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    if (!otherClubInput.getText().toString().isEmpty()) {
                        final String otherClub = otherClubInput.getText().toString().trim();
                        try {
                            otherEntriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (appInstanceId != null && !snapshot.child(appInstanceId).exists()) {
                                        otherEntriesRef.child(appInstanceId).setValue(otherClub);
                                        otherClubInput.setVisibility(View.GONE);
                                        otherClubInput.setText("");
                                        otherClubSubmit.setVisibility(View.GONE);

                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("MYCLUB", otherClub);
                                        editor.putString("MYTOKEN", "Others");
                                        editor.putString("SELECTEDCLUB", otherClub);
                                        editor.commit();
                                        Intent intent = new Intent(SelectFavClub.this, CustomizedActivity.class);
                                        intent.putStringArrayListExtra("AvailableClubs", availableClubs);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        otherClubInput.setError(getResources().getString(R.string.required_field));
                    }
                }

            }
        });
        // League counterpart of the two handlers above. The typed league name, not a club, becomes
        // MYCLUB and SELECTEDCLUB.
        otherLeagueSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                    noInternetLayout.setVisibility(View.VISIBLE);
                    connectedLayout.setVisibility(View.GONE);
                } else {
                    noInternetLayout.setVisibility(View.GONE);
                    connectedLayout.setVisibility(View.VISIBLE);
                    if (!otherLeagueInput.getText().toString().isEmpty()) {
                        final String otherLeague = otherLeagueInput.getText().toString().trim();
                        try {
                            otherEntriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot snapshot) {
                                    if (appInstanceId != null && !snapshot.child(appInstanceId).exists()) {
                                        otherEntriesRef.child(appInstanceId).setValue(otherLeague);
                                        otherLeagueInput.setVisibility(View.GONE);
                                        otherLeagueInput.setText("");
                                        otherLeagueSubmit.setVisibility(View.GONE);

                                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putString("MYCLUB", otherLeague);
                                        editor.putString("MYTOKEN", "Others");
                                        editor.putString("SELECTEDCLUB", otherLeague);
                                        editor.commit();
                                        Intent intent = new Intent(SelectFavClub.this, CustomizedActivity.class);
                                        intent.putStringArrayListExtra("AvailableClubs", availableClubs);
                                        startActivity(intent);
                                        finish();
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        } catch (Exception e) {
                        }
                    } else {
                        otherLeagueInput.setError(getResources().getString(R.string.required_field));
                    }
                }

            }
        });
        // Breadcrumb taps move up the tree: the sports label goes to the sports list, the sport
        // name to the league list, and the league name to the club list. Each load method sets
        // which of these crumbs is clickable.
        sportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSportsView();
            }
        });
        sportsNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaguesView();
            }
        });
        leagueNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClubsView();
            }
        });
        // Reloads whichever list frame is visible. No list frame is visible while an "others"
        // input has replaced the list, and that case falls to setupClickListeners, which reloads
        // the sports list. Exceptions are swallowed, so a failed reload leaves the screen as it
        // was.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sportsListFrame.getVisibility() == View.VISIBLE) {
                        showSportsView();
                    } else if (leagueListFrame.getVisibility() == View.VISIBLE) {
                        showLeaguesView();
                    } else if (clubListFrame.getVisibility() == View.VISIBLE) {
                        showClubsView();
                    } else {
                        setupClickListeners();
                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Case-insensitive match against availableClubs. Example: with the list ["Arsenal","Chelsea"],
     * "chelsea" matches at i=1 and selects "Chelsea" in the list's casing. "Leeds" reaches i=1,
     * the last index, without a match and is selected as typed with clubFound false. Because the
     * match test runs before the last-index test, a match on the final item still counts as found.
     * An empty list runs no iterations and selects nothing, and so does a list not loaded yet.
     */
    private void searchClub(final String searchClub) {
        for (int i = 0; availableClubs != null && i < availableClubs.size(); i++) {
            if (searchClub.equalsIgnoreCase(availableClubs.get(i))) {
                clubFound = true;
                selectClub(availableClubs.get(i));
                break;
            }
            if (i == availableClubs.size() - 1) {
                selectClub(searchClub);
                break;
            }
        }
    }

    /**
     * Finishes a search. A listed club (clubFound true) is stored as MYCLUB, MYTOKEN and
     * SELECTEDCLUB at once and the next screen opens. A typed name goes through the
     * once-per-app-instance write to otherEntriesRef first, with MYTOKEN set to "Others", so
     * nothing happens if appInstanceId is null or an entry already exists for it.
     */
    private void selectClub(final String club) {
        try {
            if (!clubFound) {
                // The existence check and the write both run inside the single-value callback, so
                // the screen changes only after the database has answered.
                otherEntriesRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (appInstanceId != null && !snapshot.child(appInstanceId).exists()) {
                            otherEntriesRef.child(appInstanceId).setValue(club);
                            // Hides and clears the search box before leaving, so it shows empty if
                            // the screen is seen again during the transition.
                            searchBox.setVisibility(View.GONE);
                            searchBox.setText("");
                            otherSportSubmit.setVisibility(View.GONE);

                            SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("MYCLUB", club);
                            editor.putString("MYTOKEN", "Others");
                            editor.putString("SELECTEDCLUB", club);
                            editor.commit();
                            Intent intent = new Intent(SelectFavClub.this, CustomizedActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            } else {
                // A matched club needs no database write; the name comes from availableClubs, so
                // its casing is the list's, not the user's.
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("MYCLUB", club);
                editor.putString("MYTOKEN", club);
                editor.putString("SELECTEDCLUB", club);
                editor.commit();
                Intent intent = new Intent(this, CustomizedActivity.class);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Returns to the club list; used by the league-name crumb and by back from the club "others"
     * input. It clears all three free-text inputs, hides the keyboard, re-enables refresh, marks
     * the league name as the selected crumb and hides every input frame.
     */
    private void showClubsView() {
        try {
            // The slide animations are attached only when coming back from the club input frame.
            // From anywhere else the list simply appears.
            if (clubFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                clubFrame.setAnimation(outAnimation);
                clubListFrame.setAnimation(inAnimation);
            }
            loadClubs();
            // The keyboard is hidden in two ways: the window mode covers later focus changes, and
            // hideSoftInputFromWindow dismisses one already showing. getCurrentFocus returns null
            // when no view has focus, hence the check.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            otherSportInput.setText("");
            otherClubInput.setText("");
            otherLeagueInput.setText("");
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setClickable(true);

            sportsNameText.setVisibility(View.VISIBLE);
            leagueNameText.setVisibility(View.VISIBLE);
            clubOtherText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsLabel.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsNameText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            leagueNameText.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsArrow.setVisibility(View.VISIBLE);
            leagueArrow.setVisibility(View.VISIBLE);

            leagueFrame.setVisibility(View.GONE);
            sportsFrame.setVisibility(View.GONE);
            clubFrame.setVisibility(View.GONE);
            clubOtherText.setVisibility(View.GONE);
            clubArrow.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Returns to the league list for the saved sport, from the club list, the club input or the
     * league input. The visibility tests run before loadLeagues because loadLeagues hides
     * clubListFrame, which the first test reads.
     */
    private void showLeaguesView() {
        try {
            // Only the first matching frame picks the outgoing animation, so the order of these
            // tests sets priority when more than one frame is visible.
            if (clubListFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                clubListFrame.setAnimation(outAnimation);
                leagueListFrame.setAnimation(inAnimation);
            } else if (clubFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                clubFrame.setAnimation(outAnimation);
                leagueListFrame.setAnimation(inAnimation);
            } else if (leagueFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                leagueFrame.setAnimation(outAnimation);
                leagueListFrame.setAnimation(inAnimation);
            }
            loadLeagues();
            otherSportInput.setText("");
            otherClubInput.setText("");
            otherLeagueInput.setText("");
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setClickable(true);

            sportsNameText.setVisibility(View.VISIBLE);
            // At the league level no league has been chosen, so the league name and its arrow are
            // hidden and the league crumb cannot be tapped.
            leagueNameText.setVisibility(View.GONE);
            clubOtherText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsLabel.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsNameText.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsArrow.setVisibility(View.VISIBLE);
            leagueArrow.setVisibility(View.GONE);
            leagueNameLayout.setClickable(false);

            leagueFrame.setVisibility(View.GONE);
            sportsFrame.setVisibility(View.GONE);
            clubFrame.setVisibility(View.GONE);
            clubOtherText.setVisibility(View.GONE);
            clubArrow.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Returns to the top level from any other state. It picks the outgoing animation from
     * whichever of five frames is visible, tested in a fixed order before loadSports changes
     * visibility, and then hides every crumb past the sports label.
     */
    private void showSportsView() {
        try {
            if (leagueListFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                leagueListFrame.setAnimation(outAnimation);
                sportsListFrame.setAnimation(inAnimation);
            } else if (clubListFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                clubListFrame.setAnimation(outAnimation);
                sportsListFrame.setAnimation(inAnimation);
            } else if (clubFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                clubFrame.setAnimation(outAnimation);
                sportsListFrame.setAnimation(inAnimation);
            } else if (sportsFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                sportsFrame.setAnimation(outAnimation);
                sportsListFrame.setAnimation(inAnimation);
            } else if (leagueFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                leagueFrame.setAnimation(outAnimation);
                sportsListFrame.setAnimation(inAnimation);
            }
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            InputMethodManager in = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            View view = getCurrentFocus();
            if (view != null) {
                in.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            otherSportInput.setText("");
            otherClubInput.setText("");
            otherLeagueInput.setText("");
            loadSports();

            // The sport-name and club-"others" crumbs are both hidden and made inert, because
            // nothing below sports is chosen at this level.
            sportsNameLayout.setClickable(false);
            sportsNameLayout.setVisibility(View.GONE);

            clubOthersLayout.setClickable(false);
            clubOthersLayout.setVisibility(View.GONE);

            refreshLayout.setVisibility(View.VISIBLE);
            refreshLayout.setClickable(true);
            leagueNameLayout.setClickable(false);

            clubOtherText.setVisibility(View.GONE);
            clubArrow.setVisibility(View.GONE);

            sportsNameText.setVisibility(View.GONE);
            leagueNameText.setVisibility(View.GONE);
            clubOtherText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            // Only the sports label takes the selected colour here; the hidden crumbs keep
            // whatever colour they had until a later method resets them.
            sportsLabel.setTextColor(getResources().getColor(R.color.tab_text_selected_color));

            sportsArrow.setVisibility(View.GONE);
            leagueArrow.setVisibility(View.GONE);
            sportsFrame.setVisibility(View.GONE);
            leagueFrame.setVisibility(View.GONE);
            clubFrame.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * Shows the league list for the sport saved as MYSPORTS. It is static because SportsViewHolder
     * calls it right after committing MYSPORTS, so the path reflects that tap. Each child key of
     * sports/<sport> becomes one row, so league names are keys, not values.
     */
    public static void loadLeagues() {

        // The sport crumb shows the stored key, not the localized "others" text that the sports
        // view holder writes for the "others" row.
        sportsNameText.setText(prefs.getString("MYSPORTS", ""));

        sportsNameText.setVisibility(View.VISIBLE);
        sportsNameLayout.setVisibility(View.VISIBLE);

        leagueNameText.setVisibility(View.GONE);

        sportsArrow.setVisibility(View.VISIBLE);
        leagueArrow.setVisibility(View.GONE);

        sportsListFrame.setVisibility(View.GONE);
        // Exactly one of the three list frames is visible after this block.
        leagueListFrame.setVisibility(View.VISIBLE);
        clubListFrame.setVisibility(View.GONE);

        currentRef = FirebaseDatabase.getInstance().getReference().child("sports").child(prefs.getString("MYSPORTS", ""));
        currentRef.keepSynced(true);

        // The adapter is built with raw types, so populateViewHolder receives plain ViewHolder and
        // Object and casts them to the types it was given.
        FirebaseRecyclerAdapter<ClubInfo, LeaugeViewHolder> mAdapter = new FirebaseRecyclerAdapter(
                ClubInfo.class,
                R.layout.select_list,
                LeaugeViewHolder.class,
                currentRef) {
            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model, final int position) {
                bindLeague((LeaugeViewHolder) viewHolder, (ClubInfo) model, position);

            }

            protected void bindLeague(LeaugeViewHolder viewHolder, ClubInfo model, int position) {
                // Binds the node key at this position, not a field of the ClubInfo model.
                viewHolder.setLeauge(getRef(position).getKey());
            }

        };

        CommonUtils.cleanupList(leagueList);
        // Each load builds a new adapter for the current path and replaces the one the list held.
        leagueList.setAdapter(mAdapter);
        // Once this runs, the sports crumb leads back up, while the sport-name crumb marks the
        // current level and stays inert.
        sportsLayout.setClickable(true);
        sportsNameLayout.setClickable(false);

    }

    /**
     * Shows the top level, with one row per child key of the sports node. Breadcrumb names and
     * arrows are hidden because nothing has been chosen yet.
     */
    private void loadSports() {
        sportsNameText.setVisibility(View.GONE);
        leagueNameText.setVisibility(View.GONE);

        sportsArrow.setVisibility(View.GONE);
        leagueArrow.setVisibility(View.GONE);

        sportsNameText.setVisibility(View.GONE);
        leagueNameText.setVisibility(View.GONE);

        sportsArrow.setVisibility(View.GONE);
        leagueArrow.setVisibility(View.GONE);

        sportsListFrame.setVisibility(View.VISIBLE);
        leagueListFrame.setVisibility(View.GONE);
        clubListFrame.setVisibility(View.GONE);

        // The sports node is the fixed root of the tree and does not depend on stored preferences.
        currentRef = FirebaseDatabase.getInstance().getReference().child("sports");
        currentRef.keepSynced(true);

        FirebaseRecyclerAdapter<ClubInfo, SportsViewHolder> mAdapter = new FirebaseRecyclerAdapter(
                ClubInfo.class,
                R.layout.select_list,
                SportsViewHolder.class,
                currentRef) {
            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model, final int position) {
                bindSports((SportsViewHolder) viewHolder, (ClubInfo) model, position);
            }

            protected void bindSports(SportsViewHolder viewHolder, ClubInfo model, int position) {
                // Like the league list, each row shows the child key.
                viewHolder.setSports(getRef(position).getKey());
            }
        };

        mAdapter.notifyDataSetChanged();
        CommonUtils.cleanupList(sportsList);
        sportsList.setAdapter(mAdapter);
        sportsLayout.setClickable(false);


    }

    /**
     * Shows the club list at sports/<MYSPORTS>/<MYLEAUGE>. Unlike the two upper levels, each row
     * shows the club_name field of its ClubInfo model rather than the node key. It is static
     * because LeaugeViewHolder calls it right after committing MYLEAUGE.
     */
    private static void loadClubs() {

        // The league crumb is refreshed from preferences, which also replaces any "others" text
        // the league view holder may have written there.
        leagueNameText.setText(prefs.getString("MYLEAUGE", ""));
        sportsNameText.setVisibility(View.VISIBLE);
        leagueNameText.setVisibility(View.VISIBLE);
        leagueNameLayout.setVisibility(View.VISIBLE);

        sportsArrow.setVisibility(View.VISIBLE);
        leagueArrow.setVisibility(View.VISIBLE);

        leagueListFrame.setVisibility(View.GONE);
        sportsListFrame.setVisibility(View.GONE);
        clubListFrame.setVisibility(View.VISIBLE);

        currentRef = FirebaseDatabase.getInstance().getReference().child("sports").child(prefs.getString("MYSPORTS", "")).child(prefs.getString("MYLEAUGE", ""));
        currentRef.keepSynced(true);

        FirebaseRecyclerAdapter<ClubInfo, ClubViewHolder> mAdapter = new FirebaseRecyclerAdapter(
                ClubInfo.class,
                R.layout.select_list,
                ClubViewHolder.class,
                currentRef) {
            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder, Object model, final int position) {
                bindClub((ClubViewHolder) viewHolder, (ClubInfo) model, position);

            }

            protected void bindClub(ClubViewHolder viewHolder, ClubInfo model, int position) {
                viewHolder.setClub(model.getClub_name());
            }
        };

        CommonUtils.cleanupList(clubList);
        clubList.setAdapter(mAdapter);
        // Both crumbs above the club level lead back up, and the league crumb, which marks the
        // current level, is made inert.
        sportsLayout.setClickable(true);
        sportsNameLayout.setClickable(true);
        leagueNameLayout.setClickable(false);
    }

    /**
     * Binds views and database references, leaves only the sports list frame and the title bar
     * visible, and starts the app instance id request. onCreate calls it before anything else
     * reads these fields.
     */
    private void initViews() {
        setTitle(getResources().getString(R.string.app_name));
        // Assigned to the static field, so loadLeagues and loadClubs read the same MYDATA file
        // that the view holders write to.
        prefs = getSharedPreferences("MYDATA", Context.MODE_PRIVATE);

        sportsList = findViewById(R.id.getSportsList);
        // Turning off change animations on the default item animator stops rows from cross-fading
        // each time the adapter reports an item change. The cast relies on RecyclerView's default
        // animator still being installed.
        sportsList.setLayoutManager(new LinearLayoutManager(SelectFavClub.this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) sportsList.getItemAnimator()).setSupportsChangeAnimations(false);

        leagueList = findViewById(R.id.getLeagueList);
        leagueList.setLayoutManager(new LinearLayoutManager(SelectFavClub.this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) leagueList.getItemAnimator()).setSupportsChangeAnimations(false);

        clubList = findViewById(R.id.getClubList);
        clubList.setLayoutManager(new LinearLayoutManager(SelectFavClub.this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) clubList.getItemAnimator()).setSupportsChangeAnimations(false);

        selectClubNoteText = findViewById(R.id.tv_select_club_note);
        selectClubNoteLayout = findViewById(R.id.ll_select_club_note);

        sportsListFrame = findViewById(R.id.frame1);
        leagueListFrame = findViewById(R.id.frame2);
        clubListFrame = findViewById(R.id.frame3);
        leagueListFrame.setVisibility(View.GONE);
        clubListFrame.setVisibility(View.GONE);

        // Starts at the sports root; the load methods later replace it.
        currentRef = FirebaseDatabase.getInstance().getReference().child("sports");
        currentRef.keepSynced(true);

        refreshLayout = findViewById(R.id.ll_refresh);

        sportsLayout = findViewById(R.id.rl_sports);
        sportsLayout.setClickable(false);
        sportsNameLayout = findViewById(R.id.rl_sports_name);
        sportsNameLayout.setClickable(false);
        sportsNameLayout.setVisibility(View.GONE);
        leagueNameLayout = findViewById(R.id.rl_leauge_name);
        leagueNameLayout.setClickable(false);
        leagueNameLayout.setVisibility(View.GONE);
        sportsLabel = findViewById(R.id.tv_sports);
        sportsArrow = findViewById(R.id.arrow1);
        sportsNameText = findViewById(R.id.tv_sports_name);
        leagueArrow = findViewById(R.id.arrow2);
        leagueNameText = findViewById(R.id.tv_leaugeName);

        sportsNameText.setVisibility(View.GONE);
        leagueNameText.setVisibility(View.GONE);

        sportsArrow.setVisibility(View.GONE);
        leagueArrow.setVisibility(View.GONE);
        // other no internet xml
        noInternetLayout = findViewById(R.id.ll_no_internet_fav_club);
        connectedLayout = findViewById(R.id.ll_internet_connected_select_fav_club);

        otherSportInput = findViewById(R.id.et_others);
        otherSportSubmit = findViewById(R.id.btn_others_submit);

        otherLeagueInput = findViewById(R.id.et_others_league);
        otherLeagueSubmit = findViewById(R.id.btn_others_league_submit);

        otherClubInput = findViewById(R.id.et_others_club);
        otherClubSubmit = findViewById(R.id.btn_others_club_submit);

        otherEntriesRef = FirebaseDatabase.getInstance().getReference().child(Constants.otherEntriesPath);
        // Kept synced, so the single-value existence checks in the submit handlers can be answered
        // from a current local copy.
        otherEntriesRef.keepSynced(true);

        clubOtherText = findViewById(R.id.tv_club_other);
        clubArrow = findViewById(R.id.arrow3);
        clubOthersLayout = findViewById(R.id.rl_club_others);

        clubArrow.setVisibility(View.GONE);
        clubOtherText.setVisibility(View.GONE);

        analytics = FirebaseAnalytics.getInstance(this);
        try {
            // The id arrives asynchronously. Until this callback succeeds, appInstanceId stays
            // null and every free-text submission is ignored; on failure it stays null for the
            // life of the screen. A copy is committed under AppInstanceId for other screens.
            analytics.getAppInstanceId().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (task.isSuccessful()) {
                        appInstanceId = task.getResult();
                        SharedPreferences prefs = getApplicationContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("AppInstanceId", appInstanceId);
                        editor.commit();
                    }
                }
            });
        } catch (Exception e) {
        }

        sportsFrame = findViewById(R.id.framelayout_sports);
        sportsFrame.setVisibility(View.GONE);
        leagueFrame = findViewById(R.id.framelayout_league);
        leagueFrame.setVisibility(View.GONE);
        clubFrame = findViewById(R.id.framelayout_club);
        clubFrame.setVisibility(View.GONE);
        searchBox = findViewById(R.id.searchBoxText);
        // All three callbacks run the same test, so the submit button shows only while the trimmed
        // text is non-blank, and spaces alone keep it hidden. beforeTextChanged still sees the old
        // text, so afterTextChanged, which runs last, sets the final state. The callbacks read
        // searchSubmitLayout, which is assigned below; they run only on later edits.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!searchBox.getText().toString().trim().equals("")) {
                    searchSubmitLayout.setClickable(true);
                    searchSubmitLayout.setVisibility(View.VISIBLE);
                } else {
                    searchSubmitLayout.setClickable(false);
                    searchSubmitLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!searchBox.getText().toString().trim().equals("")) {
                    searchSubmitLayout.setClickable(true);
                    searchSubmitLayout.setVisibility(View.VISIBLE);
                } else {
                    searchSubmitLayout.setClickable(false);
                    searchSubmitLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!searchBox.getText().toString().trim().equals("")) {
                    searchSubmitLayout.setClickable(true);
                    searchSubmitLayout.setVisibility(View.VISIBLE);
                } else {
                    searchSubmitLayout.setClickable(false);
                    searchSubmitLayout.setVisibility(View.GONE);
                }
            }
        });
        searchSubmitLayout = findViewById(R.id.rl_search_submit);
        titleBar = findViewById(R.id.title_bar);
        searchBar = findViewById(R.id.search_bar);
        searchLayout = findViewById(R.id.rl_search);
        backLayout = findViewById(R.id.rl_back);

        // The screen opens in title mode; the search icon swaps the bars.
        titleBar.setVisibility(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
    }


    @Override
    protected void onResume() {
        // Re-checks the connection each time the screen returns to the foreground, so the offline
        // layout reflects the current state rather than the state at creation.
        super.onResume();
        try {
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                connectedLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
            } else {
                connectedLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }


    @Override
    public void onBackPressed() {
        // Back steps up one level: club list to leagues, league list to sports, league input to
        // leagues, club input to clubs, sports input to sports. Only from the sports list does it
        // leave the screen. The list frames are tested first.
        if (clubListFrame.getVisibility() == View.VISIBLE) {
            showLeaguesView();
        } else if (leagueListFrame.getVisibility() == View.VISIBLE) {
            showSportsView();
        } else if (leagueFrame.getVisibility() == View.VISIBLE) {
            showLeaguesView();
        } else if (clubFrame.getVisibility() == View.VISIBLE) {
            showClubsView();
        } else if (sportsFrame.getVisibility() == View.VISIBLE) {
            showSportsView();
        } else {
            super.onBackPressed();
            // The reverse of the entry transition in onCreate.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The note listener is persistent and held by the database client, so without this removal
        // it would keep firing and writing to this screen's views after the screen is gone.
        selectClubNoteRef.removeEventListener(selectClubNoteListener);
        CommonUtils.cleanupList(sportsList);
        CommonUtils.cleanupList(leagueList);
        CommonUtils.cleanupList(clubList);
        super.onDestroy();
    }

    @Keep
    public static class SportsViewHolder extends RecyclerView.ViewHolder {

        public SportsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds one sport row and its tap. A tap on a normal sport commits it as MYSPORTS and
         * moves to its leagues. The "others" row, matched without regard to case, opens the
         * free-text sport input instead.
         */
        public void setSports(String sports) {

            final TextView sportsItemText = itemView.findViewById(R.id.tv_mainKeyHere);
            sportsItemText.setText(sports);

            CardView sportsCard = itemView.findViewById(R.id.cv_main_card_parent);
            sportsCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // commit writes synchronously, so MYSPORTS is stored before loadLeagues reads
                    // it a few lines later in the same tap.
                    SharedPreferences prefs = itemView.getContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MYSPORTS", sportsItemText.getText().toString());
                    editor.commit();
                    // Tests the bound key, so a sport named "Others" with any casing opens the
                    // input rather than a league list.
                    if (sports.equalsIgnoreCase("others")) {

                        Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                        Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);

                        sportsListFrame.setAnimation(outAnimation);
                        sportsFrame.setAnimation(inAnimation);
                        otherSportSubmit.setVisibility(View.VISIBLE);
                        otherSportInput.setVisibility(View.VISIBLE);
                        sportsListFrame.setVisibility(View.GONE);
                        sportsFrame.setVisibility(View.VISIBLE);
                        sportsArrow.setVisibility(View.VISIBLE);

                        sportsNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));
                        sportsLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        sportsNameLayout.setClickable(false);
                        sportsNameLayout.setVisibility(View.GONE);
                        sportsNameText.setVisibility(View.VISIBLE);
                        sportsNameLayout.setVisibility(View.VISIBLE);
                        // The crumb shows the localized "others" string instead of the raw key.
                        sportsNameText.setText(itemView.getResources().getString(R.string.others));
                        sportsLayout.setClickable(true);
                        // Refresh is disabled while the input is open; back or a crumb returns to
                        // a list.
                        refreshLayout.setClickable(false);

                    } else {
                        // loadLeagues runs first and sets the frame visibility, and the slide
                        // animations are then attached to the frames it switched.
                        loadLeagues();
                        Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                        Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);

                        sportsListFrame.setAnimation(outAnimation);
                        leagueListFrame.setAnimation(inAnimation);

                        sportsLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        sportsNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));

                    }
                }
            });

        }
    }

    @Keep
    public static class LeaugeViewHolder extends RecyclerView.ViewHolder {

        public LeaugeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds one league row. A tap commits the league as MYLEAUGE, then either loads its clubs
         * or, for an "others" row, opens the free-text league input.
         */
        public void setLeauge(String leauge) {
            final TextView leaugeNameText = itemView.findViewById(R.id.tv_mainKeyHere);
            leaugeNameText.setText(leauge);

            CardView leaugeCard = itemView.findViewById(R.id.cv_main_card_parent);
            leaugeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences prefs = itemView.getContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("MYLEAUGE", leaugeNameText.getText().toString());
                    // Committed before loadClubs reads MYLEAUGE to build its path.
                    editor.commit();
                    if (leauge.equalsIgnoreCase("others")) {

                        Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                        Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);

                        leagueListFrame.setAnimation(outAnimation);
                        leagueFrame.setAnimation(inAnimation);
                        otherLeagueSubmit.setVisibility(View.VISIBLE);
                        otherLeagueInput.setVisibility(View.VISIBLE);
                        leagueListFrame.setVisibility(View.GONE);
                        leagueFrame.setVisibility(View.VISIBLE);

                        sportsNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        leagueNameText.setVisibility(View.VISIBLE);
                        leagueNameLayout.setVisibility(View.VISIBLE);
                        leagueNameText.setText(itemView.getResources().getString(R.string.others));
                        leagueNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));
                        leagueArrow.setVisibility(View.VISIBLE);
                        // With the league input open, the sport-name crumb becomes clickable and
                        // leads back to the league list.
                        sportsNameLayout.setClickable(true);
                        clubOtherText.setVisibility(View.GONE);
                        clubArrow.setVisibility(View.GONE);
                        refreshLayout.setClickable(false);

                    } else {
                        // loadClubs switches the frames before the animations are attached, as in
                        // the sports holder.
                        loadClubs();
                        Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                        Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);

                        leagueListFrame.setAnimation(outAnimation);
                        clubListFrame.setAnimation(inAnimation);
                        sportsLabel.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        sportsNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        leagueNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));

                    }
                }
            });

        }
    }

    @Keep
    public static class ClubViewHolder extends RecyclerView.ViewHolder {

        public ClubViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Binds one club row. A normal club completes the selection directly. An "others" row
         * opens the free-text club input and makes the league crumb the way back.
         */
        public void setClub(final String club) {

            final TextView clubNameText = itemView.findViewById(R.id.tv_mainKeyHere);
            clubNameText.setText(club);

            CardView clubCard = itemView.findViewById(R.id.cv_main_card_parent);

            clubCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No preference is written for the "others" row itself; the typed club is
                    // stored later by the submit handler.
                    if (club.equalsIgnoreCase("others")) {

                        Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                        Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);

                        clubListFrame.setAnimation(outAnimation);
                        clubFrame.setAnimation(inAnimation);
                        otherClubSubmit.setVisibility(View.VISIBLE);
                        otherClubInput.setVisibility(View.VISIBLE);
                        clubListFrame.setVisibility(View.GONE);
                        clubFrame.setVisibility(View.VISIBLE);

                        clubOtherText.setVisibility(View.VISIBLE);
                        clubArrow.setVisibility(View.VISIBLE);

                        clubOtherText.setText(itemView.getResources().getString(R.string.others));

                        clubOtherText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));
                        leagueNameText.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                        leagueNameLayout.setClickable(true);
                        refreshLayout.setClickable(false);

                    } else {
                        // A listed club stores its own name in all three keys, unlike free-text
                        // choices, whose MYTOKEN is "Others".
                        SharedPreferences prefs = itemView.getContext().getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("MYCLUB", clubNameText.getText().toString());
                        editor.putString("MYTOKEN", clubNameText.getText().toString());
                        editor.putString("SELECTEDCLUB", clubNameText.getText().toString());
                        editor.commit();
                        Intent intent = new Intent(itemView.getContext(), CustomizedActivity.class);
                        intent.putStringArrayListExtra("AvailableClubs", availableClubs);
                        // availableClubs is passed on as it stands and may be null. The finish
                        // below casts the row's context to Activity, so it assumes that context is
                        // this activity.
                        itemView.getContext().startActivity(intent);
                        ((Activity) itemView.getContext()).finish();
                    }
                }
            });

        }
    }

}
