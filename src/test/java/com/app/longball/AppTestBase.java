package com.app.longball;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.longball.Activities.MainActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: a fresh stand-in database seeded from JSON (single quotes allowed),
 * activities started and followed as the app starts them, the main looper, rows and the network.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void emptyDatabase() throws Exception {
        seed("{}");
    }

    /** Starts the database stand-in anew on this tree, as the start command's file would. */
    protected static void seed(String json) throws Exception {
        File file = File.createTempFile("tree", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        System.setProperty(FirebaseDatabase.SEED_PROPERTY, file.getPath());
        Field instance = FirebaseDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** MainActivity as the first run leaves it for Riverside FC (install id1), on this tree. */
    protected static MainActivity home(String tree) throws Exception {
        seed(tree);
        prefs("MYDATA").edit().putString("MYCLUB", "Riverside FC").putString("MYTOKEN", "Riverside FC")
                .putString("MYTOKEN1", "Riverside FC").putString("AppInstanceId", "id1").commit();
        MainActivity main = start(MainActivity.class);
        started();
        return main;
    }

    protected static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The value at the path, read as the app reads it. */
    protected static Object value(String path) {
        final Object[] result = {null};
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle(0);
        return result[0];
    }

    /** Whether a write reaches any listener: the stand-in calls each one on the main looper. */
    protected static boolean heard(String path, Object value) {
        idle(0);
        db(path).setValue(value);
        boolean heard = !shadowOf(Looper.getMainLooper()).isIdle();
        idle(0);
        return heard;
    }

    /** Pauses, stops and destroys the activity, as Android does once it has left the screen. */
    protected static void destroy(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnDestroy(activity);
    }

    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis + 50));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    /** The intent of the activity started last, or null. */
    protected static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Checks that the app asked for an activity of this class, and returns the intent. */
    protected static Intent assertStarted(Class<? extends Activity> expected) {
        Intent intent = started();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", not " + expected.getName());
        }
        return intent;
    }

    /** Starts the activity that the app asked for, as Android would. */
    protected static <T extends Activity> T follow(Class<T> expected) {
        return start(expected, assertStarted(expected));
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of a list's rows, in order, as the text view with the given id shows them. */
    protected static List<String> rows(RecyclerView list, int textId) {
        idle(100);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 10000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the row whose text view with the given id shows the text. */
    protected static void clickRow(RecyclerView list, int textId, String text) {
        List<String> texts = rows(list, textId);
        int index = texts.indexOf(text);
        if (index < 0) fail("no row " + text + " in " + texts);
        list.getChildAt(index).performClick();
        idle(100);
    }
}
