package com.quarafen.psmeet2017.BCCMEvent.Model;

import java.util.List;

/** The sponsors of one type: one tab of the Sponsors screen. */
public class Sponsors {
    public List<SponsorItem> list;
    public String type;

    public Sponsors(List<SponsorItem> list, String type) {
        this.list = list;
        this.type = type;
    }
}
