/*
 * Shows each offline EkitDBItem as one plain text row of the platform's simple list layout.
 * getView lets ArrayAdapter create or reuse the TextView, then replaces its text and sets the
 * colour parsed once in the constructor.
 */
package com.quarafen.psmeet2017.BCCMEvent.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quarafen.psmeet2017.BCCMEvent.Model.EkitDBItem;

import java.util.List;

/** The offline e-kit rows: a folder by its tag, a file by its name, in the theme's colour. */
public class EkitDBAdapter extends ArrayAdapter<EkitDBItem> {

    private final int color;

    public EkitDBAdapter(Context context, List<EkitDBItem> list, String color) {
        super(context, android.R.layout.simple_list_item_1, list);
        // Parsed once so every row reuses the same int; a string Color.parseColor cannot read
        // throws IllegalArgumentException here, when the adapter is built.
        this.color = Color.parseColor(color);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        EkitDBItem item = getItem(position);
        // A type of "folder" in any letter case shows the tag; any other type shows the first
        // EKitDB row's name, so such an item needs at least one row in list.
        row.setText(item.type.equalsIgnoreCase("folder") ? item.tag : item.list.get(0).name);
        row.setTextColor(color);
        return row;
    }
}
