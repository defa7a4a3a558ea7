package com.quarafen.psmeet2017.BCCMEvent.Model;

import java.util.List;

/** The E-Kit server's answer: status "Success" with the event's e_kits. */
public class EkitDataResp {
    public String status;
    public List<Ekits> e_kits;
}
