/*
 * Tests the Stamp Rally screen opened from the options list. It checks the themed title, the
 * logged refusal of the seeded licence, the empty text, and the return to the options screen by
 * logo and by back. The second test covers a user with no email and a device with no connection.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.DataBase.UserInfoDB;
import com.quarafen.psmeet2017.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BCCMEventActivityTest extends AppTestCase {

    /**
     * The options screen means the list is visible and no fragment sits in the fragment area.
     */
    private void assertOnOptionsScreen() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.optionsList).getVisibility());
        assertNull(shown());
    }

    @Test
    public void stampRallyOpensThemedEndsInTheLicenceRefusalAndReturnsByLogoAndBack() throws Exception {
        startEvent();
        assertOnOptionsScreen();

        View screen = open("Stamp Rally");
        TextView title = screen.findViewById(R.id.title_text);
        assertEquals("Stamp Rally", title.getText().toString());
        assertEquals(Color.parseColor("#1A237E"), title.getCurrentTextColor());
        // The seeded licence is refused, and the first ERROR log line carries the error code.
        assertTrue(ShadowLog.getLogsForTag("ERROR").get(0).msg.endsWith("(ESP02)"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());

        screen.findViewById(R.id.logo).performClick();
        assertOnOptionsScreen();

        open("Stamp Rally");
        activity.onBackPressed();
        settle();
        assertOnOptionsScreen();
    }

    @Test
    public void stampRallyWithoutEmailToastsAndWithoutConnectionShowsTheEmptyText() throws Exception {
        startEvent();
        // With no user rows there is no email, so the screen shows a toast and logs no request
        // error.
        UserInfoDB.deleteAll(UserInfoDB.class);
        open("Stamp Rally");
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());

        activity.onBackPressed();
        // Seeds again to restore the deleted user row before the offline case.
        seed(EVENT);
        goOffline();
        View screen = open("Stamp Rally");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.default_text).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.webView).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
    }
}
