/*
 * A Sugar ORM record: each public field maps to a column, and save() on an instance, as EkitDetail
 * calls it, stores one usage row.
 */
package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;

/** One usage record, kept until the app sends it to the server. */
public class AnalyticDB extends SugarRecord {
    public String screen;
    public String itemId;
    public String action;
    public String userId;
    public String eventId;
    public String platform;

    /**
     * Sugar ORM needs this empty constructor to build instances from rows it reads.
     */
    public AnalyticDB() {
    }

    public AnalyticDB(String screen, String itemId, String action, String userId, String eventId, String platform) {
        this.screen = screen;
        this.itemId = itemId;
        this.action = action;
        this.userId = userId;
        this.eventId = eventId;
        this.platform = platform;
    }
}
