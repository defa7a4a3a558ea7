/*
 * Starts StampActivity directly three times. With email and connection the seeded licence is
 * refused and logged; offline only the empty view shows; without email a toast appears and nothing
 * is logged. Later cases reuse the same intent and seeded rows.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.content.Intent;
import android.view.View;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.DataBase.UserInfoDB;
import com.quarafen.psmeet2017.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StampActivityTest extends AppTestCase {

    @Test
    public void asksForTheServiceUrlOnlyWithEmailAndConnection() throws Exception {
        seed(EVENT);
        Intent intent = new Intent(app, StampActivity.class);
        StampActivity refused = Robolectric.buildActivity(StampActivity.class, intent).setup().get();
        settle();
        // The exact log text, including its spelling, with the code in brackets.
        assertEquals("Invailid 'License ID' (ESP02)", ShadowLog.getLogsForTag("ERROR").get(0).msg);
        assertEquals(View.VISIBLE, refused.findViewById(R.id.tvEmpty).getVisibility());

        // Cleared so the final check sees only the log lines of the later starts.
        ShadowLog.clear();
        goOffline();
        StampActivity offline = Robolectric.buildActivity(StampActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.tvEmpty).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.webview).getVisibility());

        UserInfoDB.deleteAll(UserInfoDB.class);
        // Deleting the user row removes the email, so the activity toasts and logs no request
        // error.
        Robolectric.buildActivity(StampActivity.class, intent).setup();
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("ERROR").isEmpty());
    }
}
