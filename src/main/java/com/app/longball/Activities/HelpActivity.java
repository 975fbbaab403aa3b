/*
 * Shows a help screen whose question-and-answer cards come from a Firebase Realtime Database list
 * keyed by the app's version code, with a banner ad below. onCreate styles the status bar, then
 * resolves the database path and finds the views, and only then builds the adapter that reads
 * them. Each card's view holder shows a "read more" hint when its link is a valid URL, and a tap
 * opens that link in a Chrome Custom Tab. The custom tabs client and its service connection are
 * static, so they are shared by all cards, and onDestroy unbinds the connection and clears it.
 */
package com.app.longball.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.app.longball.model.HelpItem;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.tuyenmonkey.mkloader.MKLoader;

public class HelpActivity extends AppCompatActivity {

    DatabaseReference databaseReference;

    private static CustomTabsClient customTabsClient;
    private static CustomTabsServiceConnection tabsConnection;

    RecyclerView recyclerView;
    MKLoader loader;

    /**
     * setupViews must run before initRecyclerView because setupAdapter reads databaseReference,
     * recyclerView and loader, which setupViews assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_help);
        configureStatusBar();
        setupViews();
        initRecyclerView();
        initAds();
    }

    /**
     * The ad view stays in the layout until the first load result: onAdLoaded shows it and
     * onAdFailedToLoad removes it with GONE, so a failed request leaves no empty space.
     */
    private void initAds() {
        String admob_ID = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(), admob_ID);
        final AdView adView = findViewById(R.id.ad_view_help);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        assert (adView != null);
        adView.loadAd(adRequest);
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
    }

    /**
     * Only API 21 and later can color the status bar. Any exception is swallowed so that a styling
     * failure never stops the screen from opening.
     */
    private void configureStatusBar() {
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
     * If the package lookup throws, databaseReference stays null and the adapter is built with it.
     */
    private void setupViews() {
        setTitle(getResources().getString(R.string.help_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Help content is stored per app version code
        try {
            //init firebase
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionNumber = pi.versionCode;
            // For example, versionCode 12 gives the path static_text/long_ball/12/help.
            // keepSynced(true) keeps that node in the local Firebase cache, so the list can still
            // fill when the device is offline.
            databaseReference = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball/" + versionNumber + "/help");
            databaseReference.keepSynced(true);
        } catch (Exception ignored) {
        }
        recyclerView = findViewById(R.id.rv_help_recycler_view);
        loader = findViewById(R.id.help_loader);
        // The loader stays visible until the adapter binds its first card. If the node has no
        // children, nothing is bound and the loader remains shown.
        loader.setVisibility(View.VISIBLE);
    }


    private void initRecyclerView() {

        setupAdapter();

    }

    private void setupAdapter() {

        // The adapter is given the HelpItem model class, the card layout, the view holder class
        // and the query. It listens on databaseReference and maps each child to a HelpItem that
        // populateViewHolder receives.
        FirebaseRecyclerAdapter adapter = new FirebaseRecyclerAdapter(HelpItem.class, R.layout.custom_help_me_view,
                HelpMeViewHolder.class, databaseReference) {

            @Override
            protected void populateViewHolder(RecyclerView.ViewHolder viewHolder,
                                              Object model,
                                              int position) {

                bindHelpItem((HelpMeViewHolder) viewHolder, (HelpItem) model, position);

            }

            // Hiding the loader on every bind is harmless after the first time, and it means the
            // first card to appear clears the spinner.
            protected void bindHelpItem(HelpMeViewHolder helpMeViewHolder, HelpItem helpItem, int pos) {

                helpMeViewHolder.setContent(helpItem.getAnswer(), helpItem.getQuestion(), helpItem.getHelp_link());
                loader.setVisibility(View.GONE);
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }


    @Keep
    public static class HelpMeViewHolder extends RecyclerView.ViewHolder {

        CardView cv_help_me;
        RelativeLayout rl_help;
        TextView tv_help_read_more;

        public HelpMeViewHolder(View itemView) {
            super(itemView);

            cv_help_me=itemView.findViewById(R.id.cv_help_me);
            rl_help=itemView.findViewById(R.id.rl_help);
            tv_help_read_more=itemView.findViewById(R.id.tv_help_read_more);
        }

        public void setContent(String answer, String question, final String help_link) {

            TextView tv_question = itemView.findViewById(R.id.tv_help_me_question);
            TextView tv_answer = itemView.findViewById(R.id.tv_help_me_answer);

            tv_answer.setText(answer);
            tv_question.setText(question);

            // A link counts as usable only when it is non-null, non-empty and passes
            // URLUtil.isValidUrl. Without one, the card hides "read more" and gets a transparent
            // background, so it does not look pressable.
            if (help_link==null||help_link.equalsIgnoreCase("")||help_link.equalsIgnoreCase(null)||!URLUtil.isValidUrl(help_link)){
                tv_help_read_more.setVisibility(View.GONE);
                rl_help.setBackgroundColor(Color.TRANSPARENT);
            }else {
                tv_help_read_more.setVisibility(View.VISIBLE);
                rl_help.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.card_background_on_pressed));
            }
            // The click listener repeats the same link check, so a tap on a card without a usable
            // link does nothing.
            cv_help_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (help_link==null||help_link.equalsIgnoreCase("")||help_link.equalsIgnoreCase(null)||!URLUtil.isValidUrl(help_link)){

                    }else{
                        // Binding is asynchronous, so on the first tap customTabsClient is still
                        // null. In that case the warm-up happens in this callback once the service
                        // connects.
                        CustomTabsServiceConnection customTabsServiceConnection=new CustomTabsServiceConnection() {
                            @Override
                            public void onCustomTabsServiceConnected(ComponentName componentName, CustomTabsClient client) {
                                customTabsClient=client;

                                customTabsClient.warmup(0L);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName componentName) {

                            }
                        };
                        // Bound once per screen, to a browser that offers custom tabs; onDestroy
                        // unbinds it.
                        if (tabsConnection == null && CommonUtils.bindCustomTabs(itemView.getContext(), customTabsServiceConnection)) {
                            tabsConnection = customTabsServiceConnection;
                        }
                        // On later taps the static client from an earlier connection already
                        // exists, so warm-up runs right away before the tab is built.
                        if (customTabsClient!=null){
                            customTabsClient.warmup(0L);
                        }
                        // The tab's toolbar takes the primary color, and setShowTitle puts the
                        // page title in it instead of the bare URL.
                        CustomTabsIntent.Builder builder=new CustomTabsIntent.Builder();
                        builder.setToolbarColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent=builder.build();
                        if (URLUtil.isValidUrl(help_link)){
                            // launchUrl is handed the item view's context cast to Activity, which
                            // holds while the list is inflated from this activity.
                            customTabsIntent.launchUrl((Activity) itemView.getContext(), Uri.parse(help_link));
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter's database listeners and the custom tabs connection go with the screen.
        CommonUtils.cleanupList(recyclerView);
        // The static field is cleared after unbinding, so the next instance of this screen binds a
        // new connection instead of reusing a dead one.
        if (tabsConnection != null) {
            unbindService(tabsConnection);
            tabsConnection = null;
        }
        super.onDestroy();
    }

    /**
     * Every menu item, including the home/up arrow enabled in setupViews, is treated as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // overridePendingTransition uses the right-side animations, the reverse of the left-side
        // ones set in onCreate, so leaving the screen mirrors its entry. finish() is then called
        // explicitly after the back navigation.
        super.onBackPressed();
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
