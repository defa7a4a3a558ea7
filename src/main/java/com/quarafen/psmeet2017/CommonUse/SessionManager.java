package com.quarafen.psmeet2017.CommonUse;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in session's values, kept in shared preferences by the app's sign-in and sync.
 */
public class SessionManager {

    public static final String PREF_NAME = "PSMeetSession";

    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getEVENTID() {
        return pref.getString("EVENTID", "");
    }

    /** Folder that downloaded images (skins, logos) are stored under. */
    public String getPATH() {
        return pref.getString("PATH", "");
    }

    public String getUserId() {
        return pref.getString("UserId", "");
    }

    public String getKEY() {
        return pref.getString("KEY", "");
    }

    public String getAuthenticationToken() {
        return pref.getString("AuthenticationToken", "");
    }

    public String getCLIENTID() {
        return pref.getString("CLIENTID", "");
    }
}
