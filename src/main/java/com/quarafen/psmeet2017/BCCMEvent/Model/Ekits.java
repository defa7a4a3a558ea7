package com.quarafen.psmeet2017.BCCMEvent.Model;

import java.util.List;

/**
 * One row of the e-kit list: a "folder" holding files (list) and, when sub_folder_available is
 * "true", sub-folders; any other type is a single file, list.get(0).
 */
public class Ekits {
    public String type;
    public String tag;
    public String sub_folder_available;
    public List<Ekitlist> list;
    public List<SubFolder> sub_folder;

    public Ekits(String type, String tag, List<Ekitlist> list) {
        this.type = type;
        this.tag = tag;
        this.list = list;
    }

    public static class SubFolder {
        public String subfolder_tag;
        public List<Ekitlist> subfolder_list;
    }
}
