/*
 * Shows a full-screen loading screen that reads the "sports" node of the Firebase Realtime
 * Database once and, if the node exists, hides the spinner and slides in a button that opens
 * SelectFavClub and closes this screen. onCreate sets up the window first, then initViews, then
 * setupListeners, because the listeners use the fields initViews assigns. Separately, onResume
 * decides on every resume whether the connected layout or the no-internet layout is shown, and
 * tapping the no-internet layout checks connectivity again.
 */
package com.app.longball.Activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

/**
 * All four fields are assigned in initViews, so nothing may touch them before onCreate has called
 * it.
 */
public class LoadClubDataActivity extends AppCompatActivity {
    DatabaseReference sportsRef;
    Button setDataButton;
    MKLoader loader;
    LinearLayout noInternetLayout, connectedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        // requestWindowFeature must run before setContentView, or the framework throws; the
        // fullscreen flag hides the status bar for this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Setting custom layout to the activity
        setContentView(R.layout.activity_load_club_data);
        // Called after setContentView so the window it changes is already set up.
        applyStatusBarColor();
        //A function that initialize views and firebaseDatabase
        initViews();
        //A function that sets listeners to the views
        setupListeners();
    }

    /**
     * A Method to apply statusbar color.
     */
    private void applyStatusBarColor()
    {
        try {
            // setStatusBarColor exists only from API 21, so older releases keep the default bar,
            // and the empty catch stops a colour failure from aborting onCreate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                // Translucency is cleared and system-bar drawing enabled because the colour set
                // below only shows when both are in that state.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        }catch (Exception e){}
    }

    /**
     * A Method to initialize views.
     */
    private void initViews() {
        sportsRef = FirebaseDatabase.getInstance().getReference().child("sports");
        // keepSynced keeps a local copy of this node refreshed, so the single read below can be
        // answered from that copy as well as from the server.
        sportsRef.keepSynced(true);
        loader = findViewById(R.id.avi);
        // The spinner stays up until onDataChange or onCancelled hides it.
        loader.setVisibility(View.VISIBLE);
        setDataButton = findViewById(R.id.setData);
        connectedLayout = findViewById(R.id.ll_internet_connected_load_data);
        noInternetLayout = findViewById(R.id.ll_no_internet_load_data);
    }

    /**
     * A Method that sets the onClickListeners,AddValueListeners to the views
     */
    private void setupListeners() {
        setDataButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Finishing here takes this screen off the back stack, so going back from
                // SelectFavClub does not land on it again.
                startActivity(new Intent(LoadClubDataActivity.this, SelectFavClub.class));
                finish();
            }
        });

        // This fires only once. When the node is missing the loader keeps spinning and the button
        // stays hidden; a cancelled read stops the loader and says so.
        sportsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    loader.setVisibility(View.GONE);
                    // The button enters with the same left_in animation used for the screen's own
                    // entry transition.
                    Animation anim = AnimationUtils.loadAnimation(LoadClubDataActivity.this, R.anim.left_in);
                    setDataButton.setAnimation(anim);
                    setDataButton.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(LoadClubDataActivity.this, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loader.setVisibility(View.GONE);
                Toast.makeText(LoadClubDataActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Checked on every resume, so coming back from system settings refreshes which layout
            // is shown; the empty catch keeps a failed check from crashing the screen.
            if (!CommonUtils.isNetworkAvailable(getApplicationContext())) {
                connectedLayout.setVisibility(View.GONE);
                noInternetLayout.setVisibility(View.VISIBLE);
                // The click listener is set only while offline; a tap that still finds no network
                // changes nothing.
                noInternetLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
                            noInternetLayout.setVisibility(View.GONE);
                            connectedLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            } else {
                connectedLayout.setVisibility(View.VISIBLE);
                noInternetLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }
}
