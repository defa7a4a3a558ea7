/*
 * Runs ChatService once on a message intent through Robolectric's intent-service controller. It
 * expects exactly one broadcast, with action MY_ACTION and status "New" under a key ending with
 * the app's name.
 */
package com.quarafen.psmeet2017.BCCMEvent.Services;

import android.content.Intent;

import com.quarafen.psmeet2017.AppTestCase;
import com.quarafen.psmeet2017.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ChatServiceTest extends AppTestCase {

    @Test
    public void aMessageIsBroadcastAsNew() {
        Intent message = new Intent(app, ChatService.class)
                .putExtra("message", "Hello").putExtra("sender_id", "7").putExtra("member_ids", "8,9");
        Robolectric.buildIntentService(ChatService.class, message).create().handleIntent();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(ChatService.MY_ACTION, sent.get(0).getAction());
        assertEquals("New", sent.get(0).getStringExtra("chatStatus" + app.getString(R.string.app_name)));
    }
}
