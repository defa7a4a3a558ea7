/*
 * Tests the Sponsors screen. The pager has one tab per sponsor type, each page's fragment carries
 * its sponsor names in the "names" argument, and the favourite is marked only when the active icon
 * row exists. Without sponsors the empty text shows. The last test runs the AsyncTask work by hand
 * to leave the screen between the theme load and the sponsor load.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.ViewpagerSponsorAdapter;
import com.quarafen.psmeet2017.DataBase.AnalyticDB;
import com.quarafen.psmeet2017.DataBase.EventIconsDB;
import com.quarafen.psmeet2017.DataBase.SponsorDB;
import com.quarafen.psmeet2017.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SponsorsFragmentTest extends AppTestCase {

    private ViewPager pager;

    private List<String> page(int position) {
        // Each page fragment carries its sponsors' names in its "names" argument.
        return ((ViewpagerSponsorAdapter) pager.getAdapter()).getItem(position).getArguments().getStringArrayList("names");
    }

    private List<String> tabTitles() {
        PagerAdapter adapter = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        // Trimmed because the titles may carry padding.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(adapter.getPageTitle(i).toString().trim());
        return titles;
    }

    @Test
    public void oneTabPerTypeInSequenceOrderWithTheFavouriteMarkedAndTabsTappable() throws Exception {
        startEvent();
        View screen = open("Sponsors");
        pager = screen.findViewById(R.id.pager_Category);
        assertEquals(Arrays.asList("Gold", "Silver", "Bronze"), tabTitles());
        // The favourite's name is followed by two spaces and a star character.
        assertEquals(Arrays.asList("Initech", "Acme Corp  \u2605"), page(0));
        assertEquals(Arrays.asList("Globex", "Hooli"), page(1));
        assertEquals("Sponsor", AnalyticDB.listAll(AnalyticDB.class).get(0).screen);

        // The tab strip's first child holds one text view per tab, in pager order.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals("Bronze", ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        settle();
        // Tapping the third tab moves the pager to index 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void favouritesAreMarkedOnlyWithTheActiveIconAndNoSponsorsSaySo() throws Exception {
        startEvent();
        // Without event icons the favourite keeps its plain name.
        EventIconsDB.deleteAll(EventIconsDB.class);
        pager = open("Sponsors").findViewById(R.id.pager_Category);
        assertEquals(Arrays.asList("Initech", "Acme Corp"), page(0));

        activity.onBackPressed();
        SponsorDB.deleteAll(SponsorDB.class);
        TextView text = open("Sponsors").findViewById(R.id.default_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals("No Sponsors available.", text.getText().toString());
    }

    @Test
    public void leavingWhileTheSponsorsLoadIsSafe() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // Queues each AsyncTask's work instead of running it, so the test decides when each task
        // runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        startEvent();
        ListView options = activity.findViewById(R.id.optionsList);
        // Taps the option at position 1 by index; the queued runs below load this screen's theme
        // and then its sponsors.
        options.performItemClick(options.getAdapter().getView(1, null, options), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        background.remove(0).run(); // the theme, which then starts the sponsors' loading
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves before the sponsor task runs, so its result arrives with no screen shown.
        activity.onBackPressed();
        background.remove(0).run(); // the sponsors, loaded after the screen was left
        settle();
        // The options screen remains, with no fragment added by the late result.
        assertNull(shown());
    }
}
