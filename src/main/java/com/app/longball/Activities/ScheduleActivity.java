/*
 * Shows a two-level schedule browser backed by the Firebase Realtime Database. The first list
 * shows the child keys under Constants.SCHEDULE_NODE as sports; tapping one stores it in the
 * static selectedSport and swaps to a second list of the event names stored under that key. Views
 * and the current reference live in static fields so the static view holders and the static
 * selectScheduleToView can reach them, which means initViews must fill them before setListeners or
 * loadSportsList runs. Back steps from the event list to the sport list before leaving the screen.
 * A banner and an interstitial are loaded, and a database flag keyed by the app's versionCode
 * decides whether the interstitial shows on exit.
 */
package com.app.longball.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.CustomClasses.Constants;
import com.app.longball.R;
import com.app.longball.model.SportsEvent;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

public class ScheduleActivity extends AppCompatActivity {

    /**
     * Points at whichever level is showing: the schedule root while sports are listed, or the
     * selected sport's child once its events are listed; each switch replaces it.
     */
    static DatabaseReference sportsReference;
    static RecyclerView sportsList, scheduleList;
    /**
     * Database key of the tapped sport, written by ScheduleViewHolder's click handler and read by
     * selectScheduleToView to build the event path; it is null until a sport has been tapped.
     */
    static String selectedSport;
    /**
     * Filled from the package info in initViews and used as a path segment for the ad settings; if
     * the lookup throws it keeps its earlier value, 0 the first time.
     */
    static int versionCode;
    static FrameLayout sportsFrame, scheduleFrame;
    static MKLoader loader;
    static TextView sportText, sportsNameText, arrowText;
    static RelativeLayout sportsNameLayout, sportLayout;
    /**
     * Tap target that reloads whichever list is visible.
     */
    LinearLayout refreshLayout;
    // Remote flag deciding whether the interstitial is shown when leaving the screen
    String interstitialEnabled = "true";
    InterstitialAd interstitialAd;
    // The ad_control listener, removed in onDestroy
    DatabaseReference ad_reference;
    ValueEventListener adListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slide-in transition on entry; onBackPressed plays the reverse right_in/right_out pair.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_schedule);

        // initViews must run before setListeners, because setListeners immediately loads the sport
        // list through the static view fields.
        setStatusBarColor();
        initViews();
        setListeners();
        loadAds();
    }

    private void setListeners() {

        // Called first so the views are already in the sport-list state before the tab listeners
        // exist.
        loadSportsList();

        // Registering a click listener makes a view clickable, so after this and the next
        // registration both tab headers accept taps even though loadSportsList just set them
        // unclickable; later state changes set them back.
        sportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The loader is shown before switching, and the list loaders hide it again.
                loader.setVisibility(View.VISIBLE);
                selectSportToView();
            }
        });

        sportsNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                loader.setVisibility(View.VISIBLE);
                openScheduleTab();
            }
        });

        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Picks the reload by which frame is visible; if neither is, the whole setup runs
                // again, which also registers these listeners anew. Any exception is ignored.
                try {
                    if (sportsFrame.getVisibility() == View.VISIBLE) {
                        selectSportToView();
                    } else if (scheduleFrame.getVisibility() == View.VISIBLE) {
                        openScheduleTab();
                    } else {
                        setListeners();
                    }
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Returns to the event list of the sport already in selectedSport, styles the sport-name tab
     * as selected and leaves the sport tab clickable as the way back.
     */
    private void openScheduleTab() {

        try {
            selectScheduleToView();
            sportsNameText.setVisibility(View.VISIBLE);
            sportLayout.setClickable(true);
            sportsNameLayout.setClickable(false);
            sportText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsNameText.setTextColor(getResources().getColor(R.color.tab_text_selected_color));

            arrowText.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            // On failure the user sees the generic error and the screen falls back through
            // onBackPressed.
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    @Keep
    public static void selectScheduleToView() {


        // Any exception is swallowed, leaving in place whatever view changes were made before it.
        try {
            // Both tab headers stay unclickable until event rows bind; setScheduleList then
            // re-enables the sport tab.
            sportLayout.setClickable(false);
            sportsNameLayout.setClickable(false);

            sportsNameText.setText(ScheduleActivity.selectedSport);
            sportsNameText.setVisibility(View.VISIBLE);
            arrowText.setVisibility(View.VISIBLE);
            sportsFrame.setVisibility(View.GONE);
            scheduleFrame.setVisibility(View.VISIBLE);

            // Path is the schedule root plus the selected key, e.g. a tapped row reading Cricket
            // gives SCHEDULE_NODE/Cricket; keepSynced keeps that location synchronized locally
            // even without an active listener.
            sportsReference = FirebaseDatabase.getInstance().getReference()
                    .child(Constants.SCHEDULE_NODE)
                    .child(ScheduleActivity.selectedSport);
            sportsReference.keepSynced(true);

            // FirebaseRecyclerAdapter turns each child under the sport into a SportsEvent and
            // binds it through populateViewHolder, with select_list as the row layout.
            FirebaseRecyclerAdapter<SportsEvent, GetScheduleListOfSelectedSports> adapter =
                    new FirebaseRecyclerAdapter<SportsEvent, GetScheduleListOfSelectedSports>(
                            SportsEvent.class,
                            R.layout.select_list,
                            GetScheduleListOfSelectedSports.class, sportsReference) {

                        @Override
                        protected void populateViewHolder(GetScheduleListOfSelectedSports viewHolder, SportsEvent model, int position) {
                            populateSchedule(viewHolder, model, position);

                        }

                        // Shows the row's event_name field; the loader is hidden again on each
                        // bind.
                        protected void populateSchedule(GetScheduleListOfSelectedSports viewHolder, SportsEvent selectedSportsEvent, int position) {

                            viewHolder.setScheduleList(selectedSportsEvent.getEvent_name());

                            loader.setVisibility(View.GONE);
                        }


                    };
            adapter.notifyDataSetChanged();

            // cleanupList runs on the list before the new adapter replaces the old one.
            CommonUtils.cleanupList(scheduleList);
            scheduleList.setAdapter(adapter);

            // The loader is hidden as soon as the adapter is attached, so an empty or slow node
            // shows no spinner.
            loader.setVisibility(View.GONE);

        } catch (Exception e) {

        }


    }

    /**
     * Switches back to the sport list. When the event list is showing it slides out to the right
     * while the sport list slides in; then the sport list is rebuilt and the sport tab is styled
     * as selected.
     */
    private void selectSportToView() {

        try {

            if (scheduleFrame.getVisibility() == View.VISIBLE) {

                // Animations attach only when coming from the event list; otherwise the frames
                // switch without motion.
                Animation right_out = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation right_in = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);

                scheduleFrame.setAnimation(right_out);
                sportsFrame.setAnimation(right_in);
                scheduleFrame.setVisibility(View.GONE);
                sportsFrame.setVisibility(View.VISIBLE);
            }

            // loadSportsList sets the same frame visibility again, so the swap above only adds the
            // animation.
            loadSportsList();

            sportLayout.setClickable(false);
            sportsNameLayout.setClickable(false);

            sportsNameText.setVisibility(View.GONE);
            sportText.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsNameText.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            arrowText.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    /**
     * Colors the status bar on API 21 and above; the translucent flag must be cleared and system
     * bar backgrounds enabled for setStatusBarColor to take effect, and older versions keep the
     * theme color.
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

    private void loadAds() {

        String app_id = getResources().getString(R.string.admob_app_ID);
        // The SDK is initialized with the app ID from resources before any ad request is made.
        MobileAds.initialize(getApplicationContext(), app_id);

        final AdView adView = findViewById(R.id.ad_view_schedule_activity);

        AdRequest request = new AdRequest.Builder().build();
        assert adView != null;
        adView.loadAd(request);
        // The banner follows the last result: hidden when loading fails, shown when an ad arrives;
        // the other callbacks only defer to the base class.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // The flag lives at static_text/long_ball/<versionCode>/ad_control/interstitial, so each
        // app version is switched on its own; with versionCode 12 the version segment is 12.
        ad_reference = FirebaseDatabase.getInstance().getReference().child("static_text")
                .child("long_ball").child(String.valueOf(ScheduleActivity.versionCode))
                .child("ad_control").child("interstitial");
        ad_reference.keepSynced(true);
        // A continuing listener, so a changed flag takes effect while the screen is open; the
        // value of the schedule child is stored as text, and a missing child means enabled.
        adListener = ad_reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.child("schedule").exists()) {
                    ScheduleActivity.this.interstitialEnabled = dataSnapshot.child("schedule").getValue().toString();
                } else {
                    ScheduleActivity.this.interstitialEnabled = "true";
                }
            }

            // A cancelled read leaves the last stored flag in place, initially true.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        String interstitial_ad_unit = getResources().getString(R.string.interstitial_ad_unit_id);
        interstitialAd = new InterstitialAd(ScheduleActivity.this);
        interstitialAd.setAdUnitId(interstitial_ad_unit);

        // After each close a fresh interstitial is requested, so isLoaded can be true again the
        // next time the screen is left.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
            }
        });

        loadInterstitialAd();
    }

    /**
     * Requests a new interstitial; isLoaded in onBackPressed reports when it has arrived.
     */
    private void loadInterstitialAd() {
        AdRequest request = new AdRequest.Builder().build();
        interstitialAd.loadAd(request);
    }

    /**
     * Binds the static view fields and sets up both lists; it must run before any method that
     * reads those fields.
     */
    private void initViews() {

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {

        }

        sportsList = findViewById(R.id.rv_schedule_sport);
        scheduleList = findViewById(R.id.rv_schedule);
        sportsFrame = findViewById(R.id.schedule_frame1);
        scheduleFrame = findViewById(R.id.schedule_frame2);
        refreshLayout = findViewById(R.id.ll_schedule_refresh);

        sportsNameLayout = findViewById(R.id.rl_schedule_sports_name);
        // Both tab headers start unclickable; later state changes decide when each accepts taps.
        sportsNameLayout.setClickable(false);
        sportLayout = findViewById(R.id.rl_schedule_sport);
        sportLayout.setClickable(false);
        sportText = findViewById(R.id.tv_schedule_sport);
        sportsNameText = findViewById(R.id.tv_schedule_sports_name);
        setTitle("Schedule");

        // Enables the up arrow, whose tap arrives in onOptionsItemSelected and is handled as back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Turning off change animations makes Firebase updates rebind rows in place instead of
        // cross-fading them; the cast relies on the default animator still being installed.
        DefaultItemAnimator defaultItemAnimator = (DefaultItemAnimator) scheduleList.getItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);

        loader = findViewById(R.id.schedule_loader);
        // The loader shows from the start until a list is attached.
        loader.setVisibility(View.VISIBLE);

        arrowText = findViewById(R.id.schedule_arrow1);

        // Each list gets its own manager because a LinearLayoutManager can be attached to only one
        // RecyclerView.
        LinearLayoutManager scheduleLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        scheduleList.setLayoutManager(scheduleLayoutManager);
        LinearLayoutManager sportsLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sportsList.setLayoutManager(sportsLayoutManager);
    }

    /**
     * Resets the screen to the sport list and binds a list whose rows are the child keys under the
     * schedule root; both the refresh path and selectSportToView rely on it for that reset.
     */
    public void loadSportsList() {
        try {
            sportsFrame.setVisibility(View.VISIBLE);
            scheduleFrame.setVisibility(View.GONE);
            arrowText.setVisibility(View.GONE);

            sportsNameLayout.setClickable(false);
            // The sport-name tab is hidden entirely until a sport is tapped.
            sportsNameLayout.setVisibility(View.GONE);
            sportsNameText.setVisibility(View.GONE);

            sportsReference = FirebaseDatabase.getInstance().getReference()
                    .child(Constants.SCHEDULE_NODE);
            sportsReference.keepSynced(true);

            FirebaseRecyclerAdapter<SportsEvent, ScheduleViewHolder> adapter =
                    new FirebaseRecyclerAdapter<SportsEvent, ScheduleViewHolder>(
                            SportsEvent.class,
                            R.layout.select_list,
                            ScheduleViewHolder.class, sportsReference) {

                        @Override
                        protected void populateViewHolder(ScheduleViewHolder viewHolder, SportsEvent model, int position) {
                            bindSport(viewHolder, model, position);

                        }

                        // Rows show the child's database key taken from getRef(position), not a
                        // field of the SportsEvent model, so a node keyed Football shows Football.
                        protected void bindSport(ScheduleViewHolder viewHolder, SportsEvent selectedSportsEvent, int position) {

                            final String keyOfSport = getRef(position).getKey();
                            viewHolder.setSportsName(keyOfSport.toString());
                            loader.setVisibility(View.GONE);
                        }


                    };
            adapter.notifyDataSetChanged();

            CommonUtils.cleanupList(sportsList);
            sportsList.setAdapter(adapter);

            loader.setVisibility(View.GONE);

            // Neither tab is tappable while the sport list itself is showing.
            sportsNameLayout.setClickable(false);
            sportLayout.setClickable(false);

        } catch (Exception e) {
            // Errors are reported and lead to onBackPressed, which leaves the screen once the
            // event frame is hidden.
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    /**
     * Removes the ad flag listener so the database stops calling back into this finished activity,
     * then calls cleanupList on both lists.
     */
    @Override
    protected void onDestroy() {
        ad_reference.removeEventListener(adListener);
        CommonUtils.cleanupList(sportsList);
        CommonUtils.cleanupList(scheduleList);
        super.onDestroy();
    }

    /**
     * Every menu item, including the up arrow, is treated as back and reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }


    @Keep
    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        public ScheduleViewHolder(View itemView) {
            super(itemView);
        }

        public void setSportsName(String scheduleSportsName) {
            final TextView sportNameView = itemView.findViewById(R.id.tv_mainKeyHere);
            sportNameView.setText(scheduleSportsName);

            CardView cardView = itemView.findViewById(R.id.cv_main_card_parent);
            cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tapped row's own text, the sport key, becomes the selected sport before
                    // selectScheduleToView reads it.
                    selectedSport = sportNameView.getText().toString();
                    sportLayout.setClickable(false);
                    sportsNameLayout.setClickable(false);

                    // The sport-name tab appears and is styled as selected; selectScheduleToView
                    // fills in its text.
                    sportsNameLayout.setVisibility(View.VISIBLE);
                    sportText.setTextColor(ScheduleViewHolder.this.itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                    sportsNameText.setTextColor(ScheduleViewHolder.this.itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));

                    selectScheduleToView();
                }
            });
        }
    }

    /**
     * Row holder for event names, reusing select_list with its arrow hidden.
     */
    @Keep
    public static class GetScheduleListOfSelectedSports extends RecyclerView.ViewHolder {
        TextView arrow1;
        public GetScheduleListOfSelectedSports(View itemView) {
            super(itemView);
            arrow1 = itemView.findViewById(R.id.arrow1);
            arrow1.setVisibility(View.GONE);
        }

        public void setScheduleList(String scheduleName) {
            TextView scheduleNameTextView = itemView.findViewById(R.id.tv_mainKeyHere);
            scheduleNameTextView.setText(scheduleName);

            // Each bound event row makes the sport tab tappable as a way back to the sport list;
            // with no events under the sport it stays unclickable and back is the only way out.
            sportLayout.setClickable(true);
            sportsNameLayout.setClickable(false);
        }
    }

    /**
     * From the event list, back returns to the sport list. Otherwise the screen closes: with a
     * calling extra it pops normally, and without one it opens MainActivity first.
     */
    @Override
    public void onBackPressed() {

        if (scheduleFrame.getVisibility() == View.VISIBLE) {
            selectSportToView();
        } else {

            try {
                Intent callingIntent = getIntent();
                String callingActivity = callingIntent.getStringExtra("calling");
                if (callingActivity != null) {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                } else if (callingActivity == null) {
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                    Intent intent = new Intent(ScheduleActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                // equalsIgnoreCase accepts true in any letter case; false or any other text, or an
                // ad still loading, skips the interstitial.
                if (ScheduleActivity.this.interstitialAd.isLoaded() && interstitialEnabled.equalsIgnoreCase("true")) {
                    ScheduleActivity.this.interstitialAd.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish runs on every exit path, including after a caught exception.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            finish();
        }
    }

}
