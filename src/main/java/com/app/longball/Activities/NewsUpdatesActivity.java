/*
 * Shows up to 30 news items from a Firebase Realtime Database node whose key is read from shared
 * preferences "MYDATA" under "MYTOKEN1", with a banner ad and an interstitial ad. onCreate must
 * run setupToolbarAndViews first, since it assigns versionCode, the list, the loader and the
 * refresh layout that loadNewsList and setupAds rely on. Each row binds its title and read count
 * from the model and fetches its date with a separate read; tapping a row whose link is a valid
 * URL adds one to its read_count in a transaction and opens the link in a custom tab. A live
 * listener keeps newsAdEnabled current, and onBackPressed checks it to decide whether to show the
 * interstitial; onDestroy removes that listener, clears the list and unbinds the custom-tabs
 * service.
 */
package com.app.longball.Activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.app.longball.models.NewsItem;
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
import com.google.firebase.database.Query;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

/*
    This class handles News Activity
 */

public class NewsUpdatesActivity extends AppCompatActivity {
    RecyclerView newsList;
    DatabaseReference newsRef;
    MKLoader loader;
    LinearLayout refreshLayout;
    InterstitialAd interstitialAd;
    /**
     * Static, set in setupToolbarAndViews; if the package lookup fails it keeps its earlier value,
     * 0 the first time, which then becomes the path segment used for the ad-control read.
     */
    static int versionCode;
    /**
     * Both are static, so one custom-tabs binding and client are shared by every instance of this
     * screen until onDestroy clears the connection.
     */
    private static CustomTabsClient customTabsClient;
    private static CustomTabsServiceConnection tabsConnection;
    DatabaseReference adEnabledRef;
    ValueEventListener adEnabledListener;
    /**
     * Starts as "true" so the interstitial is allowed until the flag has been read from the
     * database.
     */
    String newsAdEnabled = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        //Setting custom layout to the activity
        setContentView(R.layout.activity_news);
        applyStatusBarColor();
        //A function that sets up toolbar and views
        setupToolbarAndViews();
        //A function that loads list of news
        loadNewsList();
        //A function to setup ads
        setupAds();
    }

    //Setting up banner and interstitial ads
    private void setupAds() {
        String admobAppId = getResources().getString(R.string.admob_app_ID);
        MobileAds.initialize(getApplicationContext(),
                admobAppId);
        final AdView adView = findViewById(R.id.ad_view_news);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        assert adView != null;
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // The banner is hidden when no ad can be loaded and shown once one arrives.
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
        // With versionCode 12 this reads static_text/long_ball/12/ad_control/interstitial, so each
        // app version can have its own ad setting.
        adEnabledRef = FirebaseDatabase.getInstance().getReference().child("static_text/long_ball").
                child(String.valueOf(versionCode)).child("ad_control").child("interstitial");
        adEnabledRef.keepSynced(true);
        // This listener stays registered until onDestroy, so changes to the flag apply while the
        // activity is open. A missing "news" child resets the flag to "true".
        adEnabledListener = adEnabledRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.child("news").exists())
                {
                    // The value is stored as text and compared with "true" ignoring case in
                    // onBackPressed, so "TRUE" or a boolean true enables the ad and anything else,
                    // such as "false", suppresses it.
                    newsAdEnabled = dataSnapshot.child("news").getValue().toString();
                }
                else
                {
                    newsAdEnabled = "true";
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        //Interstitial ad
        String interstitialAdUnitId = getResources().getString(R.string.interstitial_ad_unit_id);
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // An interstitial can only be shown once, so a fresh one is requested each time it
                // is closed.
                loadInterstitialAd();
            }
        });
        loadInterstitialAd();
    }

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * A Method to load list of news
     */
    private void loadNewsList() {
        SharedPreferences pref = getSharedPreferences("MYDATA", MODE_PRIVATE);
        newsRef = FirebaseDatabase.getInstance().getReference().child(pref.getString("MYTOKEN1", ""));
        // Without an orderBy call the limit applies in key order, so these are the first 30
        // children by key.
        final Query query = newsRef.limitToFirst(30);
        query.keepSynced(true);
        setNewsAdapter(query);
        // A refresh tap builds a brand-new adapter on the same query rather than reloading the
        // existing one.
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNewsAdapter(query);
            }
        });
    }

    private void setNewsAdapter(Query query)
    {
        FirebaseRecyclerAdapter<NewsItem, NewsViewHolder> newsAdapter
                = new FirebaseRecyclerAdapter<NewsItem, NewsViewHolder>(NewsItem.class,
                R.layout.custom_news_list, NewsViewHolder.class, query) {

            @Override
            protected void populateViewHolder(NewsViewHolder viewHolder, NewsItem model, int position) {
                bindNews(viewHolder, model, position);
            }

            protected void bindNews(NewsViewHolder newsViewHolder, NewsItem news, int position) {
                // The child key of this row is passed on so the row can read its date and update
                // its read_count under the same node.
                String news_key = getRef(position).getKey();
                SharedPreferences pref = getSharedPreferences("MYDATA", MODE_PRIVATE);
                newsViewHolder.setData(news_key, news.getNews_link(), news.getNews_title(), news.getRead_count(), pref.getString("MYTOKEN1", ""));
                // The loader hides when the first row binds, so it keeps spinning while the query
                // returns no items.
                loader.setVisibility(View.GONE);
            }

        };
        // CommonUtils.cleanupList runs on the list before the new adapter replaces the old one,
        // the same call onDestroy makes.
        CommonUtils.cleanupList(newsList);
        newsList.setAdapter(newsAdapter);
    }

    @Override
    protected void onDestroy() {
        // addValueEventListener keeps firing until removed, so it is taken off here so that
        // callbacks stop arriving for this screen once it is gone.
        adEnabledRef.removeEventListener(adEnabledListener);
        CommonUtils.cleanupList(newsList);
        // The connection is static, so it is unbound and reset to null here; the next instance of
        // the screen can then bind again.
        if (tabsConnection != null) {
            unbindService(tabsConnection);
            tabsConnection = null;
        }
        super.onDestroy();
    }
    /**
     * A Method that sets up toolbar and views
     */
    private void setupToolbarAndViews() {
        setTitle("News");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            // A failed lookup is swallowed and leaves versionCode unchanged.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (Exception e) {
        }
        newsList = findViewById(R.id.rv_news);
        newsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The cast assumes the list's default item animator; turning off change animations redraws
        // a row updated in place, such as one with a new read_count, without a cross-fade.
        DefaultItemAnimator animator = (DefaultItemAnimator) newsList.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        loader = findViewById(R.id.news_loader);
        loader.setVisibility(View.VISIBLE);
        refreshLayout = findViewById(R.id.ll_refresh);
    }

    /**
     * A Method to apply statusbar color.
     */
    private void applyStatusBarColor() {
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

    /**
     * Adding back button to the toolbar
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the up arrow, is routed to the back logic.
        onBackPressed();
        return true;
    }

    /**
     * Overriding backpress button to override the default flipping animation
     */
    @Override
    public void onBackPressed() {
        try {
            // With a "calling" extra the normal back navigation returns to the caller; without it
            // MainActivity is started, so leaving this screen always lands somewhere in the app.
            String callingActivity = getIntent().getStringExtra("calling");
            if (callingActivity != null) {
                super.onBackPressed();
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
            } else if (callingActivity == null) {
                overridePendingTransition(R.anim.right_in, R.anim.right_out);
                startActivity(new Intent(NewsUpdatesActivity.this, MainActivity.class));
            }
        } catch (Exception e) {
        }

        try
        {
            // The interstitial is shown only when one has finished loading and the remote flag
            // reads "true" ignoring case; errors are printed rather than thrown, so finish still
            // runs.
            if (interstitialAd.isLoaded()&& newsAdEnabled.equalsIgnoreCase("true")) {
                interstitialAd.show();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        // Reached on every path, so the screen closes whether or not an ad was shown.
        finish();
    }

    /**
     * NewsViewHolder class that binds our view with model data
     */
    @Keep
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        public NewsViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * news_key and token1 together locate this item in the database; read_count is the value
         * from the model at bind time.
         */
        public void setData(final String news_key, final String link, String n_title, final int read_count, final String token1) {
            TextView news_title = itemView.findViewById(R.id.tv_news_title);
            news_title.setText(n_title);

            //To show news read count
            TextView newsReadCount = itemView.findViewById(R.id.tv_news_read_count);
            // The count shown is the model's value when the row was bound, not a live read.
            newsReadCount.setText((itemView.getContext().getResources().getString(R.string.eyeSolid)) + " " + String.valueOf(read_count));

            //To show news posted time
            final TextView newsTime = itemView.findViewById(R.id.tv_news_time);
            // Each bind issues a separate single read of the whole item just to get its news_date.
            DatabaseReference newsRef = FirebaseDatabase.getInstance().getReference().child(token1).child(news_key);
            newsRef.keepSynced(true);
            newsRef.addListenerForSingleValueEvent(new ValueEventListener() {

                @Override

                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot.child("news_date").exists()) {
                        // The stored date is passed to CommonUtils.formatDate as text; an item
                        // without a date shows an empty time.
                        newsTime.setText(itemView.getContext().getResources().getString(R.string.clockRegular) + " " + CommonUtils.formatDate(dataSnapshot.child("news_date").getValue().toString()));
                    } else {
                        newsTime.setText("");
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            final CardView cv_news = itemView.findViewById(R.id.cv_news);
            cv_news.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (link != null && !link.equalsIgnoreCase("") && !link.equalsIgnoreCase(null) && (URLUtil.isValidUrl(link))) {
                        DatabaseReference newsUpdate = FirebaseDatabase.getInstance().getReference().child(token1);
                        newsUpdate.keepSynced(true);
                        // Firebase may run doTransaction several times and re-runs it when the
                        // server value differs, so concurrent taps are not lost; a missing count
                        // starts at 1, and 41 becomes 42.
                        newsUpdate.child(news_key).child("read_count").runTransaction(new Transaction.Handler() {
                            @Override
                            public Transaction.Result doTransaction(MutableData mutableData) {
                                if (mutableData.getValue() == null) {
                                    mutableData.setValue(1);
                                } else {
                                    // Whole numbers come back from the database as Long, which is
                                    // why the value is cast before adding one.
                                    mutableData.setValue(((Long) mutableData.getValue()) + 1L);
                                }
                                return Transaction.success(mutableData);
                            }

                            @Override
                            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {

                            }
                        });

                        // A new connection object is made on each tap, but only the first one that
                        // binds is kept, as the check below shows.
                        CustomTabsServiceConnection mCustomTabsServiceConnection = new CustomTabsServiceConnection() {
                            @Override
                            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {
                                // Once connected, the client is kept and the browser warmed up so
                                // the first tab opens faster.
                                customTabsClient = client;
                                customTabsClient.warmup(0L);
                            }

                            @Override
                            public void onServiceDisconnected(ComponentName name) {

                            }
                        };
                        // Bound once per screen, to a browser that offers custom tabs; onDestroy
                        // unbinds it.
                        if (tabsConnection == null && CommonUtils.bindCustomTabs(itemView.getContext(), mCustomTabsServiceConnection))
                            tabsConnection = mCustomTabsServiceConnection;
                        // On later taps the client from an earlier binding is warmed up again
                        // before launching.
                        if (customTabsClient != null)

                            customTabsClient.warmup(0L);
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(itemView.getContext().getResources().getColor(R.color.colorPrimary));
                        builder.setShowTitle(true);
                        CustomTabsIntent customTabsIntent = builder.build();
                        if (URLUtil.isValidUrl(link))
                            customTabsIntent.launchUrl((Activity) itemView.getContext(), Uri.parse(link));
                        else
                            Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(itemView.getContext(), itemView.getContext().getResources().getString(R.string.link_not_available), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
