package com.quarafen.psmeet2017.DataBase;

import com.orm.SugarRecord;

/**
 * One synced e-kit file. type is "folder" (grouped by tag) or "non_folder"; a folder's file that
 * lies in a sub-folder has subfolderavailable "true", subfoldertype "sub_folder" and subfoldertag.
 */
public class EKitDB extends SugarRecord {
    public String eventId;
    public String type;
    public String tag;
    public String name;
    public String agendaid;
    public String sponsorid;
    public String subfolderavailable;
    public String subfoldertype;
    public String subfoldertag;
    public String ekitId;
    public String attachment_type;
    public String attachment_url;
}
