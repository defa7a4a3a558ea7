package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** One of an event's menu icons; menu_visibilty is "active" when the event shows it. */
public class EventIconsDB extends SugarRecord {
    @Column(name = "event_id")
    public String event_id;
    public String name;
    @Column(name = "menu_visibilty")
    public String menu_visibilty;
}
