/*
 * Decides which club this install belongs to and makes sure its registration token is stored under
 * that club before it opens MainActivity. Each onResume reloads the saved token and instance id
 * from SharedPreferences. After a 2-second delay it either shows a no-internet layout or runs
 * syncSelectedClub. That method checks whether the node named by SELECTEDCLUB exists, updates
 * MYCLUB, MYTOKEN and MYTOKEN1 to match, and hands over to checkClubRegistration.
 * checkClubRegistration writes regToken under long_ball_registration_token, then MYCLUB, then
 * appInstanceId when that entry is missing, and verifyRegistration starts MainActivity once a read
 * sees the entry.
 */
package com.app.longball.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.tuyenmonkey.mkloader.MKLoader;

public class CustomizedActivity extends AppCompatActivity {

    /**
     * Root of the per-club token entries, laid out as club name, then app instance id, then the
     * registration token as the value.
     */
    DatabaseReference tokenRef;
    /**
     * Both are read from the refresh_token preferences by loadRefreshToken. regToken is the value
     * written to the database; instanceId is only checked for null before syncing.
     */
    private String regToken,instanceId;
    SharedPreferences refreshPrefs,dataPrefs;
    /**
     * The key under each club node that identifies this install. It is loaded from MYDATA on each
     * resume and passed on to MainActivity.
     */
    String appInstanceId;
    LinearLayout noInternetLayout,connectedLayout;
    private MKLoader progressLoader;
    private FirebaseAnalytics analytics;
    private Bundle analyticsBundle;
    private final Handler checkHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_customized);
        applyStatusBarStyle();
        analytics = FirebaseAnalytics.getInstance(this);
        analyticsBundle = new Bundle();
        analyticsBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Customized Activity");
        // Logs one analytics event each time this screen is created, tagged with the content type
        // in the bundle.
        analytics.logEvent("CustomizedActivity", analyticsBundle);
        initViews();
     }

    private void applyStatusBarStyle() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        }
        catch (Exception ignored){}
    }

    private void loadRefreshToken() {
        refreshPrefs = getSharedPreferences("refresh_token", MODE_PRIVATE);
        // A missing key yields the default, so both fields are non-null once this call finishes.
        // If the call throws, onResume swallows the exception, and the null checks before syncing
        // stop the flow.
        regToken = refreshPrefs.getString("reg_token", "").toString();
        instanceId = refreshPrefs.getString("instance_id", "").toString();
    }

    private void loadAppInstanceId() {
        dataPrefs = getSharedPreferences("MYDATA", MODE_PRIVATE);
        appInstanceId = dataPrefs.getString("AppInstanceId", "").toString();
    }


    private void initViews() {
        tokenRef= FirebaseDatabase.getInstance().getReference().child("long_ball_registration_token");
        // keepSynced caches this whole subtree locally, so later single-value reads can be
        // answered from the cache.
        tokenRef.keepSynced(true);
        progressLoader=findViewById(R.id.pb_progress_bar);
        noInternetLayout = findViewById(R.id.ll_no_internet_customized);
        // The screen starts in the connected state. onResume's delayed check swaps the two layouts
        // if no network is found.
        noInternetLayout.setVisibility(View.GONE);
        connectedLayout = findViewById(R.id.ll_internet_connected_customized);
        connectedLayout.setVisibility(View.VISIBLE);
    }

    private void checkClubRegistration() {
        tokenRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SharedPreferences dataPrefs=CustomizedActivity.this.getSharedPreferences("MYDATA",Context.MODE_PRIVATE);
                // Looks up MYCLUB, then appInstanceId, inside the snapshot of the whole token
                // tree. MYCLUB is read fresh from preferences because syncSelectedClub has just
                // committed a new value.
                if(dataSnapshot.child(dataPrefs.getString("MYCLUB","")).child(appInstanceId).exists()){
                    try{
                        // Even when the entry already exists, the flow goes through
                        // verifyRegistration, which reads again before it opens MainActivity.
                        verifyRegistration();
                     }catch (Exception e){
                    }
                }
                else{
                    progressLoader.setVisibility(View.VISIBLE);
                    // Writes this install's token under the current club before the verifying
                    // read, so that read normally finds the entry.
                    tokenRef.child(dataPrefs.getString("MYCLUB","")).child(appInstanceId).setValue(regToken);
                    try{
                        verifyRegistration();
                    }catch (Exception e){
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressLoader.setVisibility(View.GONE);
                Toast.makeText(CustomizedActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void verifyRegistration() {
        // Opens MainActivity once a read sees this install's entry. While the entry is absent, it
        // writes regToken again and calls itself, so it keeps retrying. onCancelled ends the chain
        // with a toast.
        tokenRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                SharedPreferences dataPrefs=CustomizedActivity.this.getSharedPreferences("MYDATA",Context.MODE_PRIVATE);
                if(dataSnapshot.child(dataPrefs.getString("MYCLUB","")).child(appInstanceId).exists()){
                    progressLoader.setVisibility(View.GONE);
                    Intent intent = new Intent(CustomizedActivity.this, MainActivity.class);
                    // MainActivity receives the instance id as an extra. Finishing here removes
                    // this screen from the back stack.
                    intent.putExtra("AppInstanceId",appInstanceId);
                    startActivity(intent);
                    CustomizedActivity.this.finish();
                }
                else{
                    progressLoader.setVisibility(View.VISIBLE);
                    tokenRef.child(dataPrefs.getString("MYCLUB","")).child(appInstanceId).setValue(regToken);
                    try{
                        verifyRegistration();
                    }catch (Exception e){
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                progressLoader.setVisibility(View.GONE);
                Toast.makeText(CustomizedActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Preferences are reloaded on every resume, so values changed while the screen was
            // away are picked up. Each load sits in its own try, so one failure does not stop the
            // next.
            loadRefreshToken();
        }catch (Exception e){
        }

        try{
            loadAppInstanceId();
        }catch (Exception e){
        }

        try{
            // Created on the main thread, this Handler runs the check on the UI thread 2000 ms
            // later, so it can touch views. onPause drops a check that has not run yet.
            checkHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(CommonUtils.isNetworkAvailable(getApplicationContext()))
                    {
                        // Requires that both preference loads ran. If any value is null, syncing
                        // is skipped and the loader and layouts stay as they are.
                        if(refreshPrefs != null && regToken != null &&
                                instanceId !=null && appInstanceId != null) {
                            syncSelectedClub();
                        }
                    }
                    else if(!CommonUtils.isNetworkAvailable(getApplicationContext()))
                    {
                        // This branch runs when the network check fails. It hides the loader and
                        // shows the no-internet layout in place of the connected one.
                        progressLoader.setVisibility(View.GONE);
                        noInternetLayout.setVisibility(View.VISIBLE);
                        connectedLayout.setVisibility(View.GONE);
                        // Tapping the no-internet layout retries through syncSelectedClub, the
                        // same path as the online start.
                        noInternetLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if(CommonUtils.isNetworkAvailable(getApplicationContext()))
                                {
                                    // A tap while still offline, or with a value missing, does
                                    // nothing and leaves the no-internet layout on screen.
                                    if(refreshPrefs != null && regToken != null &&
                                            instanceId !=null && appInstanceId != null) {
                                        noInternetLayout.setVisibility(View.GONE);
                                        connectedLayout.setVisibility(View.VISIBLE);
                                        syncSelectedClub();
                                    }
                                }
                            }
                        });
                    }
                }

            },2000);
        }catch (Exception e){
        }

    }

    @Override
    protected void onPause() {
        // Passing null removes every pending callback and message on this handler, so a check
        // queued by onResume never fires after the screen leaves the foreground.
        checkHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    private void syncSelectedClub() {
        final SharedPreferences dataPrefs = CustomizedActivity.this.getSharedPreferences("MYDATA", Context.MODE_PRIVATE);
        final DatabaseReference selectedClubRef=FirebaseDatabase.getInstance().getReference().child(dataPrefs.getString("SELECTEDCLUB",""));
        selectedClubRef.keepSynced(true);
        selectedClubRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the selected club's node exists, the selection is accepted and copied into
                // MYTOKEN, MYTOKEN1 and MYCLUB.
                if(dataSnapshot.exists())
                {
                    SharedPreferences.Editor editor = CustomizedActivity.this.getSharedPreferences("MYDATA", Context.MODE_PRIVATE).edit();
                    editor.putString("MYTOKEN",dataPrefs.getString("SELECTEDCLUB",""));
                    editor.putString("MYTOKEN1",dataPrefs.getString("SELECTEDCLUB",""));
                    editor.putString("MYCLUB",dataPrefs.getString("SELECTEDCLUB",""));
                    // commit writes synchronously, so checkClubRegistration, which reads MYCLUB
                    // again from preferences, sees the new value.
                    editor.commit();
                    checkClubRegistration();
                }
                else{
                    // The selected club's node was not found. With MYCLUB "A" and MYTOKEN "A",
                    // MYCLUB stays "A" and MYTOKEN1 becomes "Others". With MYCLUB "B" and MYTOKEN
                    // "A", the else branch sets MYCLUB to "Others" and MYTOKEN1 to "A".
                    if(dataPrefs.getString("MYCLUB","").equals(dataPrefs.getString("MYTOKEN",""))){
                        SharedPreferences.Editor editor = CustomizedActivity.this.getSharedPreferences("MYDATA", Context.MODE_PRIVATE).edit();
                        editor.putString("MYTOKEN1","Others");
                        editor.commit();
                        checkClubRegistration();
                    }else{
                        SharedPreferences.Editor editor = CustomizedActivity.this.getSharedPreferences("MYDATA", Context.MODE_PRIVATE).edit();
                        editor.putString("MYCLUB","Others");
                        editor.putString("MYTOKEN1",dataPrefs.getString("MYTOKEN",""));
                        editor.commit();
                        checkClubRegistration();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A failed read of the selected club hides the loader and shows a generic error.
                // The flow stops there until the next resume runs the check again.
                progressLoader.setVisibility(View.GONE);
                Toast.makeText(CustomizedActivity.this, getResources().getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the exit uses the right-slide animations instead of
        // the default ones.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
        finish();
    }
}
