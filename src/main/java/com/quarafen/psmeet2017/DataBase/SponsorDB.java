package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;
import com.orm.dsl.Column;

/** One sponsor of an event; sponsors are shown by type, in sequence order. */
public class SponsorDB extends SugarRecord {
    @Column(name = "event_id")
    public String event_id;
    public String sponsorId;
    public String sponsorType;
    public int sequence;
    public String name;
}
