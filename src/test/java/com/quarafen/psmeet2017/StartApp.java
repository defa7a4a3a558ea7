/*
 * Builds on AppTestCase: it seeds the rows, launches the activity, and then runs each step
 * followed by settle. Before every step it prints the error lines logged since the last print, so
 * log output appears just above the step that follows it. The final screen is drawn into a bitmap
 * before its texts are printed, and the bitmap is written as the PNG.
 */
package com.quarafen.psmeet2017;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.quarafen.psmeet2017.BCCMEvent.BCCMEventActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * README's start command. Starts BCCMEventActivity in Robolectric with the rows of a data file
 * (-Drows, default src/test/resources/start/event.json), without a connection when -Doffline=true,
 * does the user's steps of -Dtaps (';'-separated: a text on screen to tap, #id to tap a view,
 * =text to type into the shown field, back), then writes the texts on screen, the app's error log
 * lines, and a PNG of the screen (-Dshot, default target/screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    /**
     * Index into ShadowLog's list of the first line not yet printed, so each line is printed once.
     */
    private int logged;

    @Test
    public void start() throws Exception {
        // An empty or missing property falls back to EVENT.
        String rows = System.getProperty("rows", "");
        Intent intent = seed(rows.isEmpty() ? EVENT : rows);
        // Set before the activity is built, so its first screen already sees no connection.
        if (Boolean.getBoolean("offline")) goOffline();
        BCCMEventActivity activity = Robolectric.buildActivity(BCCMEventActivity.class, intent).setup().get();
        settle();
        // Blank pieces, such as the one left by a trailing ";", are skipped.
        for (String step : System.getProperty("taps", "").split(";")) {
            if (step.trim().isEmpty()) continue;
            printLog();
            System.out.println("== " + step.trim());
            perform(activity, step.trim());
            settle();
        }
        printLog();
        // Drawn first: drawing is what moves a scrolling view (a ViewPager) to where it is going.
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size after the last settle.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        System.out.println("== Screen" + (activity.isFinishing() ? " (activity finished)" : ""));
        print(root);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        String file = System.getProperty("shot", "target/screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[picture] " + file);
    }

    private void perform(Activity activity, String step) {
        View root = activity.getWindow().getDecorView();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("#")) {
            // Turns the name after "#" into a resource id of the app's package and clicks that
            // view.
            root.findViewById(activity.getResources().getIdentifier(step.substring(1), "id", activity.getPackageName())).performClick();
        } else if (step.startsWith("=")) {
            ((EditText) find(root, null)).setText(step.substring(1));
        } else {
            // Handles a plain text: finds the first shown text view with that exact trimmed text.
            View shown = find(root, step);
            if (shown == null) throw new AssertionError("Nothing on screen shows \"" + step + "\"");
            // Walks up from the matched view. At each level a parent that is an AdapterView wins
            // over clickability, so a text inside a list row gets an item click on the row, not a
            // click on itself. If no level qualifies, nothing happens.
            for (View v = shown; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int position = list.getPositionForView(v);
                    list.performItemClick(v, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (v.isClickable()) {
                    v.performClick();
                    return;
                }
            }
        }
    }

    /** The shown text view with this text, or the shown text field when text is null. */
    private static TextView find(View v, String text) {
        // A hidden or fully clipped view is skipped together with its children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return null;
        // With text null the first visible EditText matches; otherwise a text view matches when
        // its trimmed text equals text. The search is depth-first in child order, so the first hit
        // in the tree wins.
        if (v instanceof TextView && (text == null ? v instanceof EditText : text.equals(((TextView) v).getText().toString().trim()))) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void print(View v) {
        if (!v.isShown()) return;
        // WebView is tested before ViewGroup, so a web view prints its last loaded URL and its
        // children are not walked.
        if (v instanceof WebView) {
            System.out.println("[web page] " + shadowOf((WebView) v).getLastLoadedUrl());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getGlobalVisibleRect(new Rect())) {
            System.out.println((v instanceof EditText ? "[field] " : "") + ((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logged < logs.size(); logged++) {
            ShadowLog.LogItem item = logs.get(logged);
            // Only ERROR lines without an exception are printed.
            if (item.type == Log.ERROR && item.throwable == null) System.out.println("[log] " + item.tag + ": " + item.msg);
        }
    }
}
