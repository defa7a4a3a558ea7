package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.DataBase.UserInfoDB;
import com.quarafen.psmeet2017.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BCCMEventActivityTest extends AppTestCase {

    private BCCMEventActivity activity;

    private View open(String title) throws Exception {
        ListView options = activity.findViewById(R.id.optionsList);
        for (int i = 0; i < options.getCount(); i++) {
            if (options.getItemAtPosition(i).equals(title)) options.performItemClick(null, i, i);
        }
        settle();
        assertEquals(View.GONE, options.getVisibility());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.fragmentLayout);
        assertEquals(title, shown.getArguments().getString("title"));
        return shown.getView();
    }

    private void assertOnOptionsScreen() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionsList).getVisibility());
        assertNull(activity.getFragmentManager().findFragmentById(R.id.fragmentLayout));
    }

    @Test
    public void stampRallyOpensThemedEndsInTheLicenceRefusalAndReturnsByLogoAndBack() throws Exception {
        activity = Robolectric.buildActivity(BCCMEventActivity.class, seed(EVENT)).setup().get();
        assertOnOptionsScreen();

        View screen = open("Stamp Rally");
        TextView title = screen.findViewById(R.id.title_text);
        assertEquals("Stamp Rally", title.getText().toString());
        assertEquals(Color.parseColor("#1A237E"), title.getCurrentTextColor());
        assertTrue(ShadowLog.getLogsForTag("ERROR").get(0).msg.endsWith("(ESP02)"));

        screen.findViewById(R.id.logo).performClick();
        assertOnOptionsScreen();

        open("Stamp Rally");
        activity.onBackPressed();
        settle();
        assertOnOptionsScreen();
    }

    @Test
    public void stampRallyWithoutEmailToastsAndWithoutConnectionShowsTheEmptyText() throws Exception {
        activity = Robolectric.buildActivity(BCCMEventActivity.class, seed(EVENT)).setup().get();
        UserInfoDB.deleteAll(UserInfoDB.class);
        View screen = open("Stamp Rally");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());

        activity.onBackPressed();
        seed(EVENT);
        goOffline();
        screen = open("Stamp Rally");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.webView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
    }
}
