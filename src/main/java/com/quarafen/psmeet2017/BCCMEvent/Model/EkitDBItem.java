package com.quarafen.psmeet2017.BCCMEvent.Model;

import com.quarafen.psmeet2017.DataBase.EKitDB;

import java.util.List;

/** One row of the offline e-kit list: a folder's rows grouped by tag, or one file. */
public class EkitDBItem {
    public String type;
    public String tag;
    public List<EKitDB> list;

    public EkitDBItem(String type, String tag, List<EKitDB> list) {
        this.type = type;
        this.tag = tag;
        this.list = list;
    }
}
