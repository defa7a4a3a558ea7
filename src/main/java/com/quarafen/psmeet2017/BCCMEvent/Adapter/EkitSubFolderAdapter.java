package com.quarafen.psmeet2017.BCCMEvent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarafen.psmeet2017.BCCMEvent.Model.Ekitlist;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekits;

import java.util.ArrayList;
import java.util.List;

/** The rows of a folder with sub-folders, in the theme's colour. */
public class EkitSubFolderAdapter extends ArrayAdapter<String> {

    private final int color;

    /** Offline: one row per entry, a sub-folder (typed) by its tag, a file by its name. */
    public EkitSubFolderAdapter(Context context, List<Ekitlist> list, String color, boolean isOffline) {
        this(context, color);
        for (Ekitlist entry : list) {
            add(entry.type != null ? entry.tag : entry.name);
        }
    }

    /** Online: the sub-folders of allList[pos] by tag, then its files by name. */
    public EkitSubFolderAdapter(Context context, List<Ekits> allList, String color, String pos) {
        this(context, color);
        Ekits folder = allList.get(Integer.parseInt(pos));
        for (Ekits.SubFolder subFolder : folder.sub_folder) {
            add(subFolder.subfolder_tag);
        }
        if (folder.list != null) {
            for (Ekitlist file : folder.list) {
                add(file.name);
            }
        }
    }

    private EkitSubFolderAdapter(Context context, String color) {
        super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        this.color = Color.parseColor(color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setTextColor(color);
        return row;
    }
}
