package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** One event; p_id is the server's event id. */
public class EventsDB extends SugarRecord {
    @Column(name = "p_id")
    public String p_id;
    /** Logo file under the session's storage path, or "" for none. */
    public String inside_logo_url;
}
