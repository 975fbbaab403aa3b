/*
 * Shows a three-level browser of live video links kept in the Firebase Realtime Database: sports,
 * then the matches of one sport, then the links of one match, each level in its own frame with a
 * RecyclerView fed by a FirebaseRecyclerAdapter. A remote flag picks the root node ("fan_tv" or
 * "video"), and every change to it restarts the browser at the sports level. The views, the
 * current selection and the ad state are static fields, so the static load methods and nested view
 * holders can drive the screen; selectedSport must be set before loadMatchList runs, and both
 * selections before loadMatchLinks. Tapping a link bumps its read count in a transaction and opens
 * it in a custom tab, WebviewActivity or HLSPlayerActivity according to its type. Breadcrumb taps
 * and Back step up one level, and interstitial ads are shown on picking a match and on leaving,
 * each gated by a remote flag.
 */
package com.app.longball.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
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
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.app.longball.model.VideoItem;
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
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

public class LiveVideosActivity extends AppCompatActivity {


    /**
     * Static so the static nested holders and static loaders can reach them; they hold the views
     * of the most recently created instance, set in initViews.
     */
    static RelativeLayout liveVideosLayout, liveSportsNameLayout, liveMatchNameLayout;
    static TextView liveSportsTab, sportsNameTitle, matchTitle;

    static FrameLayout videoSportsFrame;
    static FrameLayout matchListFrame;
    static FrameLayout matchLinkFrame;

    /**
     * Keys of the chosen sport and match; with the root they form the query path
     * root/sport/match/link, so each must be set before the loader that reads it.
     */
    static String selectedSport, selectedMatch;

    static TextView sportsArrow, matchArrow;
    LinearLayout refreshLayout;

    /**
     * Reassigned by each loader and by each link tap, so it always holds the node last queried or
     * counted, not a fixed reference.
     */
    static DatabaseReference dataRef;
    DatabaseReference staticTextRef;
    static MKLoader loader;
    /**
     * Filled in initViews from the package info and used by setupInterstitialAd to build the
     * versioned ad_control path; it stays 0 if the lookup throws.
     */
    static int appVersionCode;


    LinearLayout videoNoteLayout;
    TextView videoNoteText;
    static RecyclerView sportsRecycler, matchListRecycler, matchLinkRecycler;
    /**
     * Text flags compared to "true" ignoring case; they start as "true", so ads are allowed until
     * the remote config says otherwise. pre_video gates the ad on leaving, mid_video the ad on
     * picking a match.
     */
    static String preVideoAdEnabled = "true", midVideoAdEnabled = "true";
    static InterstitialAd interstitialAd;
    static String interstitialAdUnitId;



    /**
     * Written only by the fantv_video_flag listener; "true" makes every query start at fan_tv,
     * anything else at video.
     */
    static String fanTvFlag = "false";

    /**
     * The persistent listeners and the custom tabs connection, which onDestroy removes. The
     * ad_control listener is static because the static setupInterstitialAd adds it.
     */
    DatabaseReference fantvRef, titleRef;
    ValueEventListener fanTvListener, titleListener, noteListener;
    static DatabaseReference adControlRef;
    static ValueEventListener adControlListener;
    static CustomTabsServiceConnection tabsConnection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews must run before the later steps, because they use the references, views and
        // interstitial object it creates.
        super.onCreate(savedInstanceState);
        // Slide-in transition for the enter animation, mirrored by the right_in/right_out pair
        // used when leaving.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_live_videos);

        setupStatusBar();
        initViews();
        loadVideoNote();
        // Attaches the flag listener, whose first callback runs loadSports and so fills the first
        // list; the banner and interstitial are set up after.
        setupListeners();
        setupBannerAd();
        setupInterstitialAd();

    }


    private void loadVideoNote() {
        // The listener stays attached until onDestroy, so later edits to video_note update the note
        // live, and removing the key hides it.
        noteListener = staticTextRef.child("video_note").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    videoNoteLayout.setVisibility(View.VISIBLE);
                    // The stored value is shown as text whatever its type, so a number or boolean
                    // is shown in its string form.
                    videoNoteText.setText(dataSnapshot.getValue().toString());
                } else {
                    videoNoteLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    /**
     * Listens to static_text/long_ball/<appVersionCode>/ad_control/interstitial so the two ad
     * flags follow remote edits, then sets the ad unit, arranges a reload after each close and
     * starts the first load. It runs from onCreate and again after each show, so appVersionCode
     * and interstitialAd must already be set.
     */
    private static void setupInterstitialAd() {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball")
                .child(String.valueOf(appVersionCode)).child("ad_control").child("interstitial");
        // keepSynced keeps this path cached and synced locally even while no listener is attached,
        // so the flags are there quickly on the next read.
        ref.keepSynced(true);
        // Each show runs this setup again, so the listener of the previous run goes first.
        if (adControlListener != null) {
            adControlRef.removeEventListener(adControlListener);
        }
        adControlRef = ref;
        adControlListener = ref.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing child resets its flag to "true" rather than keeping the last value;
                // for example, stored false turns into "false" and disables that ad, while
                // deleting the key turns it back on.
                if (dataSnapshot.child("pre_video").exists()) {
                    preVideoAdEnabled = dataSnapshot.child("pre_video").getValue().toString();
                } else {
                    preVideoAdEnabled = "true";
                }
                if (dataSnapshot.child("mid_video").exists()) {
                    midVideoAdEnabled = dataSnapshot.child("mid_video").getValue().toString();
                } else {
                    midVideoAdEnabled = "true";
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading a fresh ad once the shown one closes lets the next isLoaded check pass
                // without waiting.
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    private void setupBannerAd() {
        // The SDK is initialised with the app ID from resources before the banner request is made.
        String appId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), appId);
        AdView mAdView = findViewById(R.id.ad_view_live_videos);
        AdRequest adRequest = new AdRequest.Builder().build();
        assert mAdView != null;
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The banner stays hidden when no ad loads and is shown only on onAdLoaded, so no
                // empty slot remains on screen.
                mAdView.setVisibility(View.GONE);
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
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Starts an asynchronous load; callers check isLoaded before show, so a show before the load
     * ends is skipped rather than waited for.
     */
    private static void loadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }



    /**
     * Reads the app's version code to find fantv_video_flag, then wires the breadcrumb and refresh
     * taps. The flag listener reloads the sports level on every change, so a remote edit brings
     * the user back to the top with the new root.
     */
    private void setupListeners() {
        try{
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            fantvRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball")
                    .child(String.valueOf(versionCode)).child("fantv_video_flag");
            fantvRef.keepSynced(true);
            fanTvListener = fantvRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Only a value equal to "true", ignoring case (for example "TRUE"), selects
                    // fan_tv; any other value or a missing key selects video, and each branch
                    // reloads the sports list.
                    if(dataSnapshot.exists()){
                        if(dataSnapshot.getValue().toString().equalsIgnoreCase("true")){
                            fanTvFlag = "true";
                            loadSports();
                        }else{
                            fanTvFlag = "false";
                            loadSports();
                        }
                    }else{
                        fanTvFlag = "false";
                        loadSports();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }catch(Exception e){

        }


        // Go To Sports List
        liveVideosLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                showSportsList();
            }
        });
        // Go To Match List
        liveSportsNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loader.setVisibility(View.VISIBLE);
                showMatchList();
            }
        });
        // Go To Match Link
        liveMatchNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMatchLinks();
            }
        });

        // Refresh reloads whichever level's frame is visible; if none of the three is visible, it
        // runs setupListeners again, which attaches another flag listener, replaces the field
        // holding the old one, and sets the click handlers anew.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    if (videoSportsFrame.getVisibility() == View.VISIBLE) {
                        showSportsList();
                    } else if (matchListFrame.getVisibility() == View.VISIBLE) {
                        showMatchList();
                    } else if (matchLinkFrame.getVisibility() == View.VISIBLE) {
                        showMatchLinks();
                    } else {
                        setupListeners();
                    }
                }catch(Exception ignored){

                }
            }
        });
    }

    /**
     * Reloads the links of the current sport and match and marks the match crumb as selected; any
     * exception shows a toast and goes back one level through onBackPressed.
     */
    private void showMatchLinks() {
        try {
            loader.setVisibility(View.VISIBLE);
            loadMatchLinks();
            sportsNameTitle.setVisibility(View.VISIBLE);
            matchTitle.setVisibility(View.VISIBLE);
            liveSportsTab.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsNameTitle.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            matchTitle.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsArrow.setVisibility(View.VISIBLE);
            matchArrow.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }

    private void showMatchList() {
        try {
            // The slide-back animation is set only when coming back from the links frame;
            // loadMatchList then swaps which frame is visible.
            if (matchLinkFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                matchLinkFrame.setAnimation(outAnimation);
                matchListFrame.setAnimation(inAnimation);
            }
            loadMatchList();
            sportsNameTitle.setVisibility(View.VISIBLE);
            matchTitle.setVisibility(View.GONE);
            liveSportsTab.setTextColor(getResources().getColor(R.color.tab_text_unselected_color));
            sportsNameTitle.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsArrow.setVisibility(View.VISIBLE);
            matchArrow.setVisibility(View.GONE);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
    }


    private void showSportsList() {
        try {
            // From the match list the frames are swapped here; from the links frame only the
            // animations are set, and loadSports does the swap by showing frame one and hiding the
            // others.
            if (matchListFrame.getVisibility() == View.VISIBLE) {
                Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                matchListFrame.setAnimation(outAnimation);
                videoSportsFrame.setAnimation(inAnimation);
                matchListFrame.setVisibility(View.GONE);
                videoSportsFrame.setVisibility(View.VISIBLE);
            } else {
                if (matchLinkFrame.getVisibility() == View.VISIBLE) {
                    Animation outAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_out);
                    Animation inAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.right_in);
                    matchLinkFrame.setAnimation(outAnimation);
                    videoSportsFrame.setAnimation(inAnimation);
                }
            }
            loadSports();
            sportsNameTitle.setVisibility(View.GONE);
            matchTitle.setVisibility(View.GONE);
            liveSportsTab.setTextColor(getResources().getColor(R.color.tab_text_selected_color));
            sportsArrow.setVisibility(View.GONE);
            matchArrow.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }


    /**
     * Shows the sports frame and builds a list of the root's child keys, which are the sport
     * names, under fan_tv or video according to fanTvFlag. At this level all three crumbs are made
     * unclickable.
     */
    public void loadSports() {
        try {
            sportsNameTitle.setVisibility(View.GONE);
            matchTitle.setVisibility(View.GONE);
            sportsArrow.setVisibility(View.GONE);
            matchArrow.setVisibility(View.GONE);
            sportsNameTitle.setVisibility(View.GONE);
            matchTitle.setVisibility(View.GONE);
            sportsArrow.setVisibility(View.GONE);
            matchArrow.setVisibility(View.GONE);
            videoSportsFrame.setVisibility(View.VISIBLE);
            matchListFrame.setVisibility(View.GONE);
            matchLinkFrame.setVisibility(View.GONE);

            if (fanTvFlag.equalsIgnoreCase("true")) {
                dataRef = FirebaseDatabase.getInstance().getReference().child("fan_tv");
            } else {
                dataRef = FirebaseDatabase.getInstance().getReference().child("video");
            }
            dataRef.keepSynced(true);
            FirebaseRecyclerAdapter firebaseRecyclerAdapter = new FirebaseRecyclerAdapter(
                    VideoItem.class,
                    R.layout.select_list,
                    GetSportsViewHolder.class,
                    dataRef) {
                @Override
                protected void populateViewHolder(RecyclerView.ViewHolder
                                                          viewHolder, Object model, final int position) {

                    bindSportsHolder((LiveVideosActivity.GetSportsViewHolder) viewHolder, (VideoItem) model, position);

                }

                protected void bindSportsHolder(GetSportsViewHolder viewHolder, VideoItem model, final int position) {
                    // The row label is the node key itself, not a field of the parsed VideoItem,
                    // so each child of the root becomes one sport row.
                    viewHolder.setLiveSportsName(getRef(position).getKey());
                    // The loader is hidden once a row binds, and also right after the adapter is
                    // set, so an empty root does not leave it spinning.
                    loader.setVisibility(View.GONE);
                }
            };

            // notifying data changes to adapter to updated list
            firebaseRecyclerAdapter.notifyDataSetChanged();

            // The recycler is passed to cleanupList before the new adapter replaces the old one,
            // as for the other two lists here and in onDestroy.
            CommonUtils.cleanupList(sportsRecycler);
            sportsRecycler.setAdapter(firebaseRecyclerAdapter);


            loader.setVisibility(View.GONE);

            liveVideosLayout.setClickable(false);
            liveSportsNameLayout.setClickable(false);
            liveMatchNameLayout.setClickable(false);

        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

    }

    @Keep
    public static class GetSportsViewHolder extends RecyclerView.ViewHolder {
        public GetSportsViewHolder(View itemView) {
            super(itemView);
        }

        public void setLiveSportsName(String sportsName) {
            final TextView label = itemView.findViewById(R.id.tv_mainKeyHere);
            label.setText(sportsName);
            CardView layout = itemView.findViewById(R.id.cv_main_card_parent);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped label is the sport key, stored before loadMatchList reads it to
                    // build the path root/sport.
                    selectedSport = label.getText().toString();
                    loadMatchList();
                    loader.setVisibility(View.VISIBLE);
                    // left_out/left_in slide the sports frame out and the match frame in, the
                    // reverse of the right_* pair used on the way back.
                    Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                    Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);
                    videoSportsFrame.setAnimation(outAnimation);
                    matchListFrame.setAnimation(inAnimation);
                    liveSportsTab.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                    sportsNameTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));
                    liveSportsNameLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shows the match frame and lists the child keys of root/selectedSport, one row per match.
     * Only the top crumb is made clickable, so the user can go back to the sports list; any
     * exception is swallowed with nothing shown.
     */
    public static void loadMatchList() {
        try {
            sportsNameTitle.setText(selectedSport);
            sportsNameTitle.setVisibility(View.VISIBLE);
            matchTitle.setVisibility(View.GONE);
            sportsArrow.setVisibility(View.VISIBLE);
            matchArrow.setVisibility(View.GONE);
            liveSportsNameLayout.setVisibility(View.VISIBLE);
            videoSportsFrame.setVisibility(View.GONE);
            matchListFrame.setVisibility(View.VISIBLE);
            matchLinkFrame.setVisibility(View.GONE);

            if (fanTvFlag.equalsIgnoreCase("true")) {
                dataRef = FirebaseDatabase.getInstance().getReference().child("fan_tv").child(selectedSport);
            } else {
                dataRef = FirebaseDatabase.getInstance().getReference().child("video").child(selectedSport);
            }
            dataRef.keepSynced(true);
            FirebaseRecyclerAdapter firebaseRecyclerAdapter = new FirebaseRecyclerAdapter(
                    VideoItem.class,
                    R.layout.select_list,
                    GetMatchListOfSelectedSports.class,
                    dataRef) {
                @Override
                protected void populateViewHolder(RecyclerView.ViewHolder
                                                          viewHolder, Object model, final int position) {

                    bindMatchHolder((GetMatchListOfSelectedSports) viewHolder, (VideoItem) model, position);

                }

                protected void bindMatchHolder(GetMatchListOfSelectedSports viewHolder, VideoItem model, final int position) {
                    // As for sports, each row's text is the child key, here the match name under
                    // the chosen sport.
                    viewHolder.setMatchList(getRef(position).getKey());
                    loader.setVisibility(View.GONE);
                }
            };
            CommonUtils.cleanupList(matchListRecycler);
            matchListRecycler.setAdapter(firebaseRecyclerAdapter);


            liveVideosLayout.setClickable(true);
            liveSportsNameLayout.setClickable(false);
            liveMatchNameLayout.setClickable(false);

        } catch (Exception ignored) {

        }

    }

    // view Holder Class for the match list of the selected sport
    @Keep
    public static class GetMatchListOfSelectedSports extends RecyclerView.ViewHolder {

        public GetMatchListOfSelectedSports(View itemView) {
            super(itemView);

        }

        /**
         * Binds one match row; a tap may show the interstitial, then stores the match, animates to
         * the links frame and loads its links.
         */
        public void setMatchList(String matchTitle) {
            final TextView label = itemView.findViewById(R.id.tv_mainKeyHere);
            label.setText(matchTitle);
            CardView layout = itemView.findViewById(R.id.cv_main_card_parent);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The ad is shown only when one has loaded and the remote mid_video flag
                        // reads "true"; afterwards setupInterstitialAd reattaches the ad_control
                        // listener and starts loading the next ad.
                        if (interstitialAd.isLoaded() && midVideoAdEnabled.equalsIgnoreCase("true")) {
                            interstitialAd.show();
                            setupInterstitialAd();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // selectedMatch must be set before loadMatchLinks, which reads it for both the
                    // title and the query path.
                    selectedMatch = label.getText().toString();
                    Animation outAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_out);
                    Animation inAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.left_in);
                    matchListFrame.setAnimation(outAnimation);
                    matchLinkFrame.setAnimation(inAnimation);
                    liveSportsTab.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                    sportsNameTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_unselected_color));
                    LiveVideosActivity.matchTitle.setTextColor(itemView.getContext().getResources().getColor(R.color.tab_text_selected_color));
                    liveMatchNameLayout.setVisibility(View.VISIBLE);
                    loadMatchLinks();
                    loader.setVisibility(View.VISIBLE);

                    liveVideosLayout.setClickable(true);
                    liveSportsNameLayout.setClickable(true);
                    liveMatchNameLayout.setClickable(false);
                }
            });
        }
    }

    /**
     * Shows the links frame and lists the children of root/selectedSport/selectedMatch, each
     * parsed as a VideoItem. Both upper crumbs become clickable, so either the sports list or the
     * match list can be reached from here.
     */
    public static void loadMatchLinks() {
        try {
            matchTitle.setText(selectedMatch);
            liveMatchNameLayout.setVisibility(View.VISIBLE);
            sportsNameTitle.setVisibility(View.VISIBLE);
            matchTitle.setVisibility(View.VISIBLE);
            sportsArrow.setVisibility(View.VISIBLE);
            matchArrow.setVisibility(View.VISIBLE);

            matchListFrame.setVisibility(View.GONE);
            videoSportsFrame.setVisibility(View.GONE);
            matchLinkFrame.setVisibility(View.VISIBLE);


            if (fanTvFlag.equalsIgnoreCase("true")) {
                dataRef = FirebaseDatabase.getInstance().getReference().child("fan_tv").child(selectedSport).child(selectedMatch);
            } else {
                dataRef = FirebaseDatabase.getInstance().getReference().child("video").child(selectedSport).child(selectedMatch);
            }
            dataRef.keepSynced(true);
            FirebaseRecyclerAdapter firebaseRecyclerAdapter = new FirebaseRecyclerAdapter(
                    VideoItem.class,
                    R.layout.select_list,
                    SetMatchLink.class,
                    dataRef) {
                @Override
                protected void populateViewHolder(RecyclerView.ViewHolder
                                                          viewHolder, Object model, final int position) {

                    bindLinkHolder((SetMatchLink) viewHolder, (VideoItem) model, position);

                }

                protected void bindLinkHolder(SetMatchLink viewHolder, VideoItem model, final int position) {
                    // The node key goes along with the item's fields so a tap can address this
                    // exact node to count the view.
                    viewHolder.setMatchLink(getRef(position).getKey(), model.getVideo_link(), model.getVideo_source()
                            , model.getVideo_title(), model.getVideo_type());
                    loader.setVisibility(View.GONE);
                }
            };
            CommonUtils.cleanupList(matchLinkRecycler);
            matchLinkRecycler.setAdapter(firebaseRecyclerAdapter);
            liveVideosLayout.setClickable(true);
            liveSportsNameLayout.setClickable(true);
            liveMatchNameLayout.setClickable(false);
        } catch (Exception ignored) {

        }

    }


    // view Holder Class for Set Match Link
    @Keep
    public static class SetMatchLink extends RecyclerView.ViewHolder {

        /**
         * Custom tabs client, set when the service connection reports connected; it is kept per
         * holder.
         */
        CustomTabsClient mClient;


        public SetMatchLink(View itemView) {
            super(itemView);
        }

        /**
         * Shows the link's title and, on tap, counts the view and then opens the link in the way
         * its type names.
         */
        public void setMatchLink(String matchKey, final String matchLink, String matchSource, String matchTitle,
                                 final String matchType) {
            final TextView label = itemView.findViewById(R.id.tv_mainKeyHere);
            label.setText(matchTitle);
            CardView layout = itemView.findViewById(R.id.cv_main_card_parent);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Rebuilds the path to this link's node from the current selection and the
                        // row's key, under the same root the list was read from.
                        if (fanTvFlag.equalsIgnoreCase("true")) {
                            dataRef = FirebaseDatabase.getInstance().getReference().child("fan_tv").child(selectedSport).child(selectedMatch).child(matchKey);
                        } else {
                            dataRef = FirebaseDatabase.getInstance().getReference().child("video").child(selectedSport).child(selectedMatch).child(matchKey);
                        }
                        dataRef.keepSynced(true);
                        // A transaction instead of a plain read-then-write, so concurrent taps
                        // from several devices are all counted: the handler runs again with the
                        // fresh value if another write wins.
                        dataRef.child("video_read_count").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                // A missing count starts at 1; otherwise the stored number, which
                                // the database returns as a Long, is increased by one, for example
                                // 41 becomes 42.
                                if (mutableData.getValue() == null) {
                                    mutableData.setValue(1);
                                } else {
                                    mutableData.setValue((Long) mutableData.getValue() + 1);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                            }
                        });

                    } catch (Exception ignored) {

                    }

                    try {
                        // An empty link shows the "not available" toast instead of opening
                        // anything.
                        if (matchLink != null && !matchLink.equalsIgnoreCase("") && !matchLink.equalsIgnoreCase(null)) {
                            // Types are matched ignoring case: "custom tab" opens in a custom tab,
                            // "webview" in WebviewActivity, and any other value in
                            // HLSPlayerActivity.
                            if (matchType.equalsIgnoreCase("custom tab")) {
                                CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
                                    @Override
                                    public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                                        mClient = client;
                                        // Warming up lets the browser get ready before the URL is
                                        // launched; 0L passes no flags.
                                        mClient.warmup(0L);
                                    }

                                    @Override
                                    public void onServiceDisconnected(ComponentName name) {
                                    }
                                };
                                // Bound once per screen, to a browser that offers custom tabs;
                                // onDestroy unbinds it.
                                if (tabsConnection == null && CommonUtils.bindCustomTabs(itemView.getContext(), connection)) {
                                    tabsConnection = connection;
                                }

                                // If this holder's client connected on an earlier tap, it is
                                // warmed again before this launch.
                                if (mClient != null) {
                                    mClient.warmup(0L);
                                }

                                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();


                                // The tab's toolbar takes the app's primary color and shows the
                                // page title instead of the bare URL.
                                builder.setToolbarColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                                builder.setShowTitle(true);
                                CustomTabsIntent customTabsIntent = builder.build();

                                // The URL is opened only if URLUtil.isValidUrl accepts it;
                                // otherwise the same toast as for an empty link is shown.
                                if (URLUtil.isValidUrl(matchLink)) {
                                    customTabsIntent.launchUrl((Activity) itemView.getContext(), Uri.parse(matchLink));
                                } else {
                                    Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                                }
                            } else if (matchType.equalsIgnoreCase("webview")) {
                                // The webview branch passes the link as the intent data without
                                // the URL check the other two branches make.
                                Intent matchLinkIntent = new Intent(itemView.getContext(), WebviewActivity.class)
                                        .setData(Uri.parse(matchLink));
                                itemView.getContext().startActivity(matchLinkIntent);
                            } else {
                                // Every type other than the two named above goes to the HLS
                                // player, but only with a link that passes the URL check.
                                if (URLUtil.isValidUrl(matchLink)) {
                                    Intent matchLinkIntent = new Intent(itemView.getContext(), HLSPlayerActivity.class)
                                            .setData(Uri.parse(matchLink));
                                    itemView.getContext().startActivity(matchLinkIntent);
                                } else {
                                    Toast.makeText(itemView.getContext(),
                                            itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                        }


                    } catch (Exception ignored) {

                    }
                }
            });
        }
    }

    /**
     * setStatusBarColor exists only from Lollipop; the translucent flag must be cleared and the
     * draw-bar-backgrounds flag set for the color to show.
     */
    private void setupStatusBar() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Sets the action bar title from remote text and caches the version code. It also finds every
     * view, puts the screen in its starting state (only the sports frame, no crumbs, loader
     * spinning) and creates the interstitial object. The fields set here are read by every later
     * setup step.
     */
    private void initViews() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        try {
            final int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            titleRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball")
                    .child(String.valueOf(versionCode)).child("live_video_text");
            titleRef.keepSynced(true);
            // The title follows live_video_text as it changes and falls back to the string
            // resource when the key is missing.
            titleListener = titleRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    if (dataSnapshot.exists()) {
                        String liveVideosTitle = dataSnapshot.getValue().toString();
                        setTitle(liveVideosTitle);
                    } else {
                        setTitle(getResources().getString(R.string.live_videos_title));
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        } catch (Exception ignored) {

        }


        try {
            // Set here, before setupInterstitialAd runs, because that method builds its ad_control
            // path from this value.
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
        }

        // Video note
        videoNoteLayout = findViewById(R.id.ll_video_note);
        // The note stays hidden until the video_note listener finds a value.
        videoNoteLayout.setVisibility(View.GONE);
        videoNoteText = findViewById(R.id.tv_videos_note);
        staticTextRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball");
        staticTextRef.keepSynced(true);

        // Live Videos
        liveVideosLayout = findViewById(R.id.rl_live_videos);
        liveVideosLayout.setClickable(false);
        // Sports name
        liveSportsNameLayout = findViewById(R.id.rl_live_sports_name);
        liveSportsNameLayout.setClickable(false);
        // Crumbs for deeper levels start hidden and unclickable; the loaders reveal them and set
        // which are clickable.
        liveSportsNameLayout.setVisibility(View.GONE);
        // Match name
        liveMatchNameLayout = findViewById(R.id.rl_live_match_name);
        liveMatchNameLayout.setClickable(false);
        liveMatchNameLayout.setVisibility(View.GONE);

        liveSportsTab = findViewById(R.id.tv_live_sports);
        sportsNameTitle = findViewById(R.id.tv_live_sports_name);
        matchTitle = findViewById(R.id.tv_live_matchTitle);

        videoSportsFrame = findViewById(R.id.live_frame1);
        matchListFrame = findViewById(R.id.live_frame2);
        matchLinkFrame = findViewById(R.id.live_frame3);

        sportsArrow = findViewById(R.id.live_arrow1);
        matchArrow = findViewById(R.id.live_arrow2);

        sportsRecycler = findViewById(R.id.getLiveSportsName);
        sportsRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) sportsRecycler.getItemAnimator()).setSupportsChangeAnimations(false);


        matchListRecycler = findViewById(R.id.getLiveMatchList);
        matchListRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) matchListRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        matchLinkRecycler = findViewById(R.id.selectLiveMatchLink);
        matchLinkRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        ((DefaultItemAnimator) matchLinkRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        matchListFrame.setVisibility(View.GONE);
        matchLinkFrame.setVisibility(View.GONE);

        sportsNameTitle.setVisibility(View.GONE);
        matchTitle.setVisibility(View.GONE);
        matchArrow.setVisibility(View.GONE);
        sportsArrow.setVisibility(View.GONE);

        liveVideosLayout.setClickable(false);

        loader = findViewById(R.id.video_loader);
        // The loader stays visible until the first list binds a row or finishes setting its
        // adapter.
        loader.setVisibility(View.VISIBLE);

        refreshLayout = findViewById(R.id.ll_refresh);

        // prepare for interstitial ad
        interstitialAd = new InterstitialAd(this);
        // The ad unit ID is stored here and applied in setupInterstitialAd, which also starts the
        // first load.
        interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);


    }


    @Override
    protected void onDestroy() {
        // Removes the listeners this instance attached, plus the static ad_control listener, so
        // callbacks stop reaching views of a destroyed screen.
        if (fanTvListener != null) {
            fantvRef.removeEventListener(fanTvListener);
        }
        if (titleListener != null) {
            titleRef.removeEventListener(titleListener);
        }
        staticTextRef.child("video_note").removeEventListener(noteListener);
        adControlRef.removeEventListener(adControlListener);
        CommonUtils.cleanupList(sportsRecycler);
        CommonUtils.cleanupList(matchListRecycler);
        CommonUtils.cleanupList(matchLinkRecycler);
        // Unbinding and nulling the shared connection lets the next instance bind the custom tabs
        // service again.
        if (tabsConnection != null) {
            unbindService(tabsConnection);
            tabsConnection = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, the home/up arrow included, acts as Back.
        onBackPressed();
        return true;
    }

    /**
     * Steps up one level while deeper than the sports list. At the top it leaves: a normal back
     * when a "calling" extra was passed, otherwise it starts MainActivity; then it may show the
     * pre-video ad and always finishes this screen.
     */
    @Override
    public void onBackPressed() {
        if (matchLinkFrame.getVisibility() == View.VISIBLE) {
            showMatchList();
        } else if (matchListFrame.getVisibility() == View.VISIBLE) {
            showSportsList();
        } else {
            try {
                String callingActivity = getIntent().getStringExtra("calling");
                if (callingActivity != null) {
                    super.onBackPressed();
                    overridePendingTransition(R.anim.right_in, R.anim.right_out);
                } else if (callingActivity == null) {

                    overridePendingTransition(R.anim.right_in, R.anim.right_out);

                    Intent sendIntent = new Intent(this, MainActivity.class);
                    startActivity(sendIntent);

                }
                // The leaving ad is gated by pre_video and needs a loaded ad; setupInterstitialAd
                // then reattaches the config listener and loads the next one.
                if (interstitialAd.isLoaded() && preVideoAdEnabled.equalsIgnoreCase("true")) {
                    interstitialAd.show();
                    setupInterstitialAd();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The exit transition is set again right before finish, so the slide-out plays on
            // whichever branch was taken above.
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
            finish();
        }

    }

}
