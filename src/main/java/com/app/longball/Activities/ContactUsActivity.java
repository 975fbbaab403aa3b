/*
 * Collects a name, email and message from a contact form and stores them as one new record under
 * user_query/long_ball in the Firebase Realtime Database. onCreate sets up the layout, the status
 * bar colour and the submit listener. The listener checks the fields in a fixed order and calls
 * submitQuery only when all of them pass; submitQuery writes the record and clears the form. The
 * Up button and the back key both leave through onBackPressed, which plays the reverse slide
 * animation.
 */
package com.app.longball.Activities;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.app.longball.CustomClasses.CommonUtils;
import com.app.longball.R;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class ContactUsActivity extends AppCompatActivity {

    EditText nameInput,emailInput,queryInput;
    TextView submitButton;
    DatabaseReference queryReference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        setContentView(R.layout.activity_contact_us);

        // The window resizes when the keyboard opens, so the lower fields and the submit view stay
        // reachable instead of sitting under the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        applyStatusBarStyle();
        setupViews();
        setupClickListener();

    }

    private void applyStatusBarStyle() {
        try {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = this.getWindow();
                // setStatusBarColor only shows when the bar is not translucent and the window
                // draws system bar backgrounds, so these flags are set first. Any failure is
                // ignored and leaves the default bar.
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.status_bar_color));
            }
        }
        catch (Exception ignored){}
    }

    private void setupViews() {
        setTitle(getResources().getString(R.string.contact_us_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        nameInput = findViewById(R.id.userName);
        emailInput= findViewById(R.id.userEmail);
        queryInput = findViewById(R.id.userQuery);
        submitButton = findViewById(R.id.submit);

        queryReference = FirebaseDatabase.getInstance().getReference().child("user_query/long_ball");
        // keepSynced keeps this location cached locally, so writes made while offline are queued
        // and sent once the connection returns.
        queryReference.keepSynced(true);
    }

    private void setupClickListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // The checks stop at the first failing field, so only one error shows per tap.
                    // For example, an empty name hides any email problem until the name is filled.
                    if(nameInput.getText().toString().equals(""))
                    {
                        nameInput.setError(getResources().getString(R.string.required_field));
                    }
                    else if(emailInput.getText().toString().equals(""))
                    {
                        emailInput.setError(getResources().getString(R.string.required_field));
                    }else if(!emailInput.getText().toString().matches("[a-zA-Z0-9._%+-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))
                    {
                        emailInput.setError(getResources().getString(R.string.valid_email));
                    }
                    else if(queryInput.getText().toString().equals(""))
                    {
                        queryInput.setError(getResources().getString(R.string.required_field));
                    }
                    else
                    {
                        submitQuery();
                    }
                }catch (Exception e){
                    Toast.makeText(ContactUsActivity.this,getString(R.string.somethingWentWrong),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void submitQuery() {
        // push() makes a new unique child key on the client, so each submission lands in its own
        // record and earlier ones are never overwritten.
        String queryId=queryReference.push().getKey();
        queryReference.child(queryId).child("UserName").setValue(nameInput.getText().toString());
        queryReference.child(queryId).child("UserEmail").setValue(emailInput.getText().toString());
        queryReference.child(queryId).child("UserMessage").setValue(queryInput.getText().toString());
        queryReference.child(queryId).child("appversion").setValue(CommonUtils.getAppVersion(ContactUsActivity.this));
        queryReference.child(queryId).child("dateTime").setValue(CommonUtils.getCurrentDateTime());
        // The toast appears as soon as the five writes are issued, without waiting for the server
        // to confirm them.
        Toast.makeText(this,getResources().getString(R.string.query_submitted_text),Toast.LENGTH_SHORT).show();
        nameInput.setText("");
        emailInput.setText("");
        queryInput.setText("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is treated as Up, so any selection closes the screen.
        onBackPressed();
        return true;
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
