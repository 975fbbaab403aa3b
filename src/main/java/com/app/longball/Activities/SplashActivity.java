/*
 * Launch screen that starts crash reporting and Firebase and runs CommonUtils.initialize. After a
 * 1.5 second delay it opens CustomizedActivity when the MYDATA preferences hold a MYCLUB entry and
 * LoadClubDataActivity otherwise, finishing itself so it does not stay on the back stack.
 */
package com.app.longball.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.view.WindowManager;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;

import io.fabric.sdk.android.Fabric;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        FirebaseApp.initializeApp(this);
        // Title removal must be requested before setContentView, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        try {
            // A failing initialize is ignored so the splash still moves on.
            CommonUtils.initialize();
        } catch (Exception e) {

        }
        navigateNext();
    }

    private void navigateNext() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences preferencesMyData = getSharedPreferences("MYDATA", MODE_PRIVATE);
                if (preferencesMyData.contains("MYCLUB")) {
                    Intent intent = new Intent(SplashActivity.this, CustomizedActivity.class);
                    startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    SplashActivity.this.finish();
                } else {
                    Intent intent = new Intent(SplashActivity.this, LoadClubDataActivity.class);
                    startActivity(intent);
                    SplashActivity.this.overridePendingTransition(R.anim.left_in, R.anim.left_out);
                    SplashActivity.this.finish();
                }
            }
        },  1500);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Exiting the process also drops the delayed navigation that is still posted, so the next
        // screen never opens after back.
        System.exit(0);
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
