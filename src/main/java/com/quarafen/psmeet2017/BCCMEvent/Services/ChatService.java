/*
 * Handles each queued start intent on the IntentService worker thread: reads the message, sender
 * and member id extras, formats the current time, logs them, and broadcasts a chat-status action
 * so registered receivers can react. Nothing is sent or stored beyond that broadcast.
 */
package com.quarafen.psmeet2017.BCCMEvent.Services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChatService extends IntentService {

    private static final String TAG = "ChatService";
    public static final String MY_ACTION = "CHAT_ACTION";
    Context context;
    SessionManager sessionManager;
    String message,sender_id,member_ids,time,page;

    /**
     * The no-argument constructor lets the system instantiate the service; the name passed up
     * labels its worker thread.
     */
    public ChatService(){
        super("ChatService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fields are overwritten on every intent, so they hold only the latest request's values.
        context=ChatService.this;
        sessionManager=new SessionManager(this);

        message = intent.getStringExtra("message");
        sender_id = intent.getStringExtra("sender_id");
        member_ids = intent.getStringExtra("member_ids");
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        String time = sdf.format(cal.getTime());
        Log.e("Time Note:",""+time);

        Log.e(TAG,message +" - "+sender_id+" - "+member_ids+" - "+time);

        Log.e(TAG,message +" - "+sender_id+" - "+member_ids+" - "+time);

        // Notify listeners that a new chat message arrived; the extra key is scoped by app name
        Intent sendIntent=new Intent();
        sendIntent.setAction(MY_ACTION);
        // Receivers must build the same key from the app name to read the "New" flag.
        sendIntent.putExtra("chatStatus"+getResources().getString(R.string.app_name),"New");
        sendBroadcast(sendIntent);
    }
}
