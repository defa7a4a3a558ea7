/*
 * Base class for the app's Robolectric tests. seed writes a JSON data file into the session
 * preferences and the Sugar tables and returns the launch intent; startEvent uses that intent to
 * launch BCCMEventActivity. open and tapRow drive list taps, and settle pumps the paused main
 * looper until the background threads and their callbacks are done. shutDown tears down the three
 * libraries that Global.onCreate initialises, so the next test's application can set them up
 * again.
 */
package com.quarafen.psmeet2017;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.norletro.echossserviceprovider.NetworkThread;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orm.SugarContext;
import com.orm.SugarRecord;
import com.quarafen.psmeet2017.BCCMEvent.BCCMEventActivity;
import com.quarafen.psmeet2017.CommonUse.SessionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app in Robolectric with one event's rows and session in place, as sign-in and sync leave them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Resolved against the working directory, so tests must run from the module root.
     */
    public static final String EVENT = "src/test/resources/start/event.json";

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startEvent runs.
     */
    protected BCCMEventActivity activity;

    protected void startEvent() throws Exception {
        activity = Robolectric.buildActivity(BCCMEventActivity.class, seed(EVENT)).setup().get();
    }

    /** Chooses a screen on the options screen and returns its view. */
    protected View open(String title) throws Exception {
        // Besides tapping, open checks that the options list was hidden and that the shown
        // fragment's "title" argument equals the tapped row's text.
        tapRow((ListView) activity.findViewById(R.id.optionsList), title);
        assertEquals(View.GONE, activity.findViewById(R.id.optionsList).getVisibility());
        assertEquals(title, shown().getArguments().getString("title"));
        return shown().getView();
    }

    protected Fragment shown() {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentLayout);
    }

    /**
     * Builds each row afresh through the adapter with no view to reuse and casts it to TextView,
     * so it only suits adapters whose row view is the TextView itself.
     */
    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    protected static void tapRow(ListView list, String text) throws InterruptedException {
        int position = rows(list).indexOf(text);
        // The position is passed as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    /**
     * Saves the rows of a data file: "session" values into the session's preferences, every other
     * key but "extras" a DataBase record class with its rows. Returns the intent that starts the
     * event's activity with the file's "extras".
     */
    protected Intent seed(String file) throws Exception {
        JSONObject rows = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        // The same preference file SessionManager uses, so the app sees these values as its
        // session.
        SharedPreferences.Editor session = app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit();
        JSONObject values = rows.getJSONObject("session");
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every session value is stored as a string, whatever its JSON type.
            session.putString(key, values.getString(key));
        }
        // commit writes synchronously, so the values are in place before the activity starts.
        session.commit();
        for (Iterator<String> tables = rows.keys(); tables.hasNext(); ) {
            String table = tables.next();
            // Every other top-level key names a table.
            if (table.equals("session") || table.equals("extras")) continue;
            JSONArray list = rows.getJSONArray(table);
            for (int i = 0; i < list.length(); i++) {
                // The key must be the simple name of a class in the DataBase package with a public
                // no-argument constructor; for example "ThemesDB" loads
                // com.quarafen.psmeet2017.DataBase.ThemesDB.
                SugarRecord record = (SugarRecord) Class.forName("com.quarafen.psmeet2017.DataBase." + table).newInstance();
                JSONObject row = list.getJSONObject(i);
                for (Iterator<String> names = row.keys(); names.hasNext(); ) {
                    String name = names.next();
                    // getField sees public fields only; a JSON key with no matching public field
                    // throws NoSuchFieldException and fails the test.
                    Field field = record.getClass().getField(name);
                    // int fields are read with getInt and every other field as a string, so a
                    // field of any other type fails here.
                    field.set(record, field.getType() == int.class ? (Object) row.getInt(name) : row.getString(name));
                }
                record.save();
            }
        }
        Intent intent = new Intent(app, BCCMEventActivity.class);
        JSONObject extras = rows.getJSONObject("extras");
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Every extra is put as a string extra.
            intent.putExtra(key, extras.getString(key));
        }
        return intent;
    }

    /**
     * Lets background work, posted callbacks and short animations finish: at least 15 rounds, then
     * on while a task or request still runs or its callback waits, up to a minute on a slow machine.
     */
    protected static void settle() throws InterruptedException {
        // Always runs 15 rounds; after that it continues only while working() or the main looper
        // has pending tasks, up to 2000 rounds. With the 30 ms sleep, 2000 rounds is about 60 s of
        // real time, the minute named above.
        for (int i = 0; i < 15 || i < 2000 && (working() || !shadowOf(Looper.getMainLooper()).isIdle()); i++) {
            // Advances the paused looper's clock by 100 ms and runs everything due by then,
            // including delayed posts and animation frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Real time for background threads to progress; idleFor only moves the main looper's
            // clock.
            Thread.sleep(30);
        }
    }

    /** An AsyncTask, a Retrofit call or a stamp-service request is running on its own thread. */
    private static boolean working() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            // WAITING threads do not count, so idle pool threads of AsyncTask or Retrofit do not
            // keep settle looping.
            boolean running = thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED;
            // && binds tighter than ||, so a NetworkThread counts whenever it is alive, whatever
            // its state.
            if (running && (name.startsWith("AsyncTask #") || name.startsWith("Retrofit-"))
                    || thread instanceof NetworkThread && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Neither Wi-Fi nor mobile data connected. */
    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Marks both network types disconnected; Robolectric resets the shadow between tests,
            // so the change lasts to the end of the current test.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    @After
    public void shutDown() {
        // Runs after every test in every subclass.
        SugarContext.terminate();
        Fresco.shutDown();
        ImageLoader.getInstance().destroy();
    }
}
