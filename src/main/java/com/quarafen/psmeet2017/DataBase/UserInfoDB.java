package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** The signed-in user's profile for one event. */
public class UserInfoDB extends SugarRecord {
    @Column(name = "event_id")
    public String event_id;
    public String email;
}
