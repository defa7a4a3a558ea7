package com.quarafen.psmeet2017.BCCMEvent.Model;

/** One e-kit file, linked to an agenda item or a sponsor when those ids are set. */
public class Ekitlist {
    public String type;
    public String tag;
    public String name;
    public String agenda_id;
    public String id;
    public String attachment_type;
    public String attachment_url;
    public String event_id;
    public String sponsor_id;
}
