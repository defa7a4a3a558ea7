/*
 * Tests the E-Kit screens against an HttpServer from EkitServer that serves ekits.json. Each test
 * starts the server before the event starts. Online screens fill listView from the server; offline
 * ones fill listViewDB from the seeded rows. The tests cover listing, filtering by agenda item or
 * sponsor, search, and walking folders, sub-folders and files down to the web view, with the page
 * views counted in AnalyticDB.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.DataBase.AnalyticDB;
import com.quarafen.psmeet2017.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;
import java.util.List;

import standin.EkitServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BCCMekitFragmentTest extends AppTestCase {

    private static final List<String> ALL = Arrays.asList("Slides", "Sponsor Kits", "Venue Map");
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Listens on the port of R.string.base_url so the app's Retrofit calls reach this server.
        server = EkitServer.start("src/test/resources/start/ekits.json", Uri.parse(app.getString(R.string.base_url)).getPort());
        startEvent();
    }

    @After
    public void stopServer() {
        // Zero means stop at once without waiting for running exchanges.
        server.stop(0);
    }

    private ListView list(int id) {
        return (ListView) shown().getView().findViewById(id);
    }

    /** The E-Kit screen as an agenda item or a sponsor opens it. */
    private void openFrom(String from, String key, String id) throws Exception {
        // Builds the arguments an agenda item or a sponsor passes, with key "agenda_id" or
        // "sponsor_id".
        Bundle args = new Bundle();
        args.putString("title", "E-Kit");
        args.putString("from", from);
        args.putString(key, id);
        Fragment fragment = new BCCMekitFragment();
        fragment.setArguments(args);
        // Added to the back stack so back returns to the previous screen.
        activity.getFragmentManager().beginTransaction().replace(R.id.fragmentLayout, fragment).addToBackStack(null).commit();
        settle();
    }

    private void search(String text) throws Exception {
        // Taps the search icon only when the field is hidden, so search can be called several
        // times in a row.
        if (shown().getView().findViewById(R.id.editview).getVisibility() != View.VISIBLE) {
            shown().getView().findViewById(R.id.searchView).performClick();
        }
        ((EditText) shown().getView().findViewById(R.id.editview)).setText(text);
        settle();
    }

    private String shownText() {
        TextView text = shown().getView().findViewById(R.id.default_text);
        // Null when the empty-state text is hidden.
        return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
    }

    @Test
    public void onlineTheServersEkitsAreListedOrNoneAvailable() throws Exception {
        open("E-Kit");
        assertEquals(ALL, rows(list(R.id.listView)));
        AnalyticDB view = AnalyticDB.listAll(AnalyticDB.class).get(0);
        // The first analytics row joins screen, action and event id, here "E-Kit", "page view" and
        // "101".
        assertEquals("E-Kit page view 101", view.screen + " " + view.action + " " + view.eventId);

        activity.onBackPressed();
        // An empty session key still ends in the empty text instead of a list.
        app.getSharedPreferences(SessionManager.PREF_NAME, Context.MODE_PRIVATE).edit().putString("KEY", "").commit();
        open("E-Kit");
        assertEquals("No E-Kit available.", shownText());

        activity.onBackPressed();
        // With the server stopped the request fails, and the screen shows the same empty text.
        server.stop(0);
        open("E-Kit");
        assertEquals("No E-Kit available.", shownText());
    }

    @Test
    public void offlineTheSyncedRowsAreListedFoldersGroupedByTag() throws Exception {
        goOffline();
        open("E-Kit");
        assertEquals(ALL, rows(list(R.id.listViewDB)));
    }

    @Test
    public void fromAnAgendaItemOrSponsorOnlyTheirItemsAreListed() throws Exception {
        openFrom("Agenda", "agenda_id", "A2");
        assertEquals(Arrays.asList("Slides"), rows(list(R.id.listView)));
        openFrom("Sponsor", "sponsor_id", "S2");
        assertEquals(Arrays.asList("Venue Map"), rows(list(R.id.listView)));
        // A sponsor with no items falls back to the empty text.
        openFrom("Sponsor", "sponsor_id", "S9");
        assertEquals("No E-Kit available.", shownText());

        goOffline();
        openFrom("Agenda", "agenda_id", "A2");
        assertEquals(Arrays.asList("Slides"), rows(list(R.id.listViewDB)));
        openFrom("Sponsor", "sponsor_id", "S2");
        assertEquals(Arrays.asList("Venue Map"), rows(list(R.id.listViewDB)));
        // Offline, S1 lists its own folder.
        openFrom("Sponsor", "sponsor_id", "S1");
        assertEquals(Arrays.asList("Sponsor Kits"), rows(list(R.id.listViewDB)));
    }

    @Test
    public void searchMatchesFolderTagsAndFileNamesIgnoringCase() throws Exception {
        // Runs the same searches on the online list and then, after going back and offline, on the
        // offline list.
        for (int id : new int[]{R.id.listView, R.id.listViewDB}) {
            if (id == R.id.listViewDB) {
                activity.onBackPressed();
                goOffline();
            }
            open("E-Kit");
            // Matching ignores case: "SLID" finds the folder "Slides".
            search("SLID");
            assertEquals(Arrays.asList("Slides"), rows(list(id)));
            // A file name inside a folder also matches; "Sponsor Overview" is shown as a row of
            // its own.
            search("overview");
            assertEquals(Arrays.asList("Sponsor Overview"), rows(list(id)));
            search("xyz");
            assertEquals("No results found for \"xyz\"", shownText());
            // Clearing the term restores the full list and hides the empty text.
            search("");
            assertEquals(ALL, rows(list(id)));
            assertEquals(null, shownText());
        }
    }

    private String loadedUrl() {
        return shadowOf((WebView) shown().getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** Walks the folders from the E-Kit list (online or offline) down to each file's web view. */
    private void walk(int listId) throws Exception {
        // "Slides" opens EkitDetail with its files, and tapping a file loads its URL in the web
        // view.
        open("E-Kit");
        tapRow(list(listId), "Slides");
        assertTrue(shown() instanceof EkitDetail);
        assertEquals(Arrays.asList("Opening Keynote", "Closing Talk"), rows(list(R.id.listView)));
        tapRow(list(R.id.listView), "Closing Talk");
        assertEquals("https://ekit.example/closing.pdf", loadedUrl());
        // One back leaves the web view and a second leaves EkitDetail, back to the E-Kit list.
        activity.onBackPressed();
        activity.onBackPressed();
        settle();

        tapRow(list(listId), "Sponsor Kits");
        // "Sponsor Kits" holds both a sub-folder ("Gold") and a file, so it opens
        // EkitSubfolderFragment instead of EkitDetail.
        assertTrue(shown() instanceof EkitSubfolderFragment);
        assertEquals(Arrays.asList("Gold", "Sponsor Overview"), rows(list(R.id.listView)));
        tapRow(list(R.id.listView), "Sponsor Overview");
        assertEquals("https://ekit.example/sponsors.pdf", loadedUrl());
        // A single back from the file returns to the sub-folder list.
        activity.onBackPressed();
        settle();
        tapRow(list(R.id.listView), "Gold");
        assertTrue(shown() instanceof EkitDetail);
        assertEquals(Arrays.asList("Gold Brochure"), rows(list(R.id.listView)));
        tapRow(list(R.id.listView), "Gold Brochure");
        assertEquals("https://ekit.example/gold.pdf", loadedUrl());
        // The web view's title is the file's name.
        assertEquals("Gold Brochure", ((TextView) shown().getView().findViewById(R.id.title_text)).getText().toString());

        shown().getView().findViewById(R.id.logo).performClick();
        open("E-Kit");
        tapRow(list(listId), "Venue Map");
        // "Venue Map" is a file at the top level, so it opens the web view directly.
        assertEquals("https://ekit.example/map.png", loadedUrl());
        // one page view per view created: 9 screens opened, 3 shown again by back
        assertEquals(12, AnalyticDB.count(AnalyticDB.class));
    }

    @Test
    public void onlineFoldersSubFoldersAndFilesOpen() throws Exception {
        walk(R.id.listView);
    }

    @Test
    public void offlineFoldersSubFoldersAndFilesOpen() throws Exception {
        goOffline();
        walk(R.id.listViewDB);
    }
}
