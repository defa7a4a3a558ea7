/*
 * Builds its file list once in onCreate from the Global list the arguments pick, wrapping each
 * entry as a one-file Ekits so EkitAdapter shows it by name. onCreateView themes the screen
 * through setUpEkitScreen, shows a "No … available." note when the list is empty, and on a tap
 * passes the file's fields to EkitWebviewDetail on the back stack. setUpEkitScreen is shared with
 * EkitWebviewDetail; it reads the activity's "EventsDB Id" and "Theme Id" extras and saves an
 * AnalyticDB page view each time a view is built.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.EkitAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekitlist;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekits;
import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.CommonUse.Utils.CommonData;
import com.quarafen.psmeet2017.DataBase.AnalyticDB;
import com.quarafen.psmeet2017.DataBase.EKitDB;
import com.quarafen.psmeet2017.DataBase.EventsDB;
import com.quarafen.psmeet2017.DataBase.ThemesDB;
import com.quarafen.psmeet2017.Global;
import com.quarafen.psmeet2017.R;
import com.quarafen.psmeet2017.generic.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The files of one e-kit folder ("flodername"). They come from the Global list that the opening
 * screen filled: "type" "data" is online (glob.ekitdetail, or glob.subFolderList "from"
 * "SubFolder"), "db" offline (glob.ekitdetaildb, or glob.subFolderDetailsList "from" "SubFolder").
 * A tap on a file opens EkitWebviewDetail.
 */
public class EkitDetail extends BaseFragment {

    /**
     * Filled only in onCreate, so a view rebuilt on returning from the back stack shows the same
     * rows without reading Global again.
     */
    private final List<Ekits> files = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once: the Global lists are refilled by the next folder that is opened.
        Bundle bundle = getArguments();
        Global glob = (Global) getActivity().getApplicationContext();
        boolean fromSubFolder = "SubFolder".equals(bundle.getString("from"));
        List<Ekitlist> entries = new ArrayList<>();
        // Any "type" other than "db" counts as online, and the argument must be present because
        // equals is called on it.
        if (!bundle.getString("type").equals("db")) {
            entries.addAll(fromSubFolder ? glob.subFolderList : glob.ekitdetail);
        } else if (fromSubFolder) {
            entries.addAll(glob.subFolderDetailsList);
        } else {
            // Offline top-level rows are EKitDB records, copied field by field into Ekitlist so
            // both sources share one shape; type and tag stay null on these copies.
            for (EKitDB row : glob.ekitdetaildb) {
                Ekitlist entry = new Ekitlist();
                entry.name = row.name;
                entry.id = row.ekitId;
                entry.attachment_type = row.attachment_type;
                entry.attachment_url = row.attachment_url;
                entries.add(entry);
            }
        }
        for (Ekitlist entry : entries) {
            // Type "file" with an empty tag makes EkitAdapter take its non-folder branch and show
            // list.get(0).name.
            files.add(new Ekits("file", "", Collections.singletonList(entry)));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bccm_ekit, container, false);
        final Bundle bundle = getArguments();
        ThemesDB theme = setUpEkitScreen(this, v, (TextView) v.findViewById(R.id.faq_text), bundle.getString("flodername"), "");
        v.findViewById(R.id.searchView).setVisibility(View.GONE);
        // The adapter is still set on an empty list, so the note stands alone on an empty screen.
        if (files.isEmpty()) {
            TextView default_text = (TextView) v.findViewById(R.id.default_text);
            default_text.setText("No " + bundle.getString("title") + " available.");
            default_text.setVisibility(View.VISIBLE);
        }

        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setAdapter(new EkitAdapter(getActivity(), files, theme.content_font_color));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is backed by files itself, so the tapped position indexes the same
                // list.
                Ekitlist file = files.get(position).list.get(0);
                ((BCCMEventActivity) getActivity()).gotoBack = false;
                Fragment fragment = new EkitWebviewDetail();
                Bundle args = new Bundle();
                args.putString("attah_url", file.attachment_url);
                args.putString("id", file.id);
                args.putString("name", file.name);
                args.putString("title", bundle.getString("title"));
                args.putString("attachment_type", file.attachment_type);
                fragment.setArguments(args);
                // Added to the back stack so Back returns to this folder; BCCMEventActivity keeps
                // its options list hidden while any entry is on the stack.
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim)
                        .replace(R.id.fragmentLayout, fragment)
                        .addToBackStack("BCCMNotesDet").commit();
            }
        });
        return v;
    }

    /**
     * Themes an E-Kit screen from the event's ThemesDB and EventsDB rows (background, logo that
     * returns to the options screen, title), hides its home button and saves its page view.
     */
    static ThemesDB setUpEkitScreen(Fragment fragment, View v, TextView title, String text, String itemId) {
        Intent intent = fragment.getActivity().getIntent();
        String event_id = intent.getStringExtra("EventsDB Id");
        SessionManager sessionManager = new SessionManager(fragment.getActivity());
        // find returns a list and get(0) needs a match; an unknown theme or event id throws
        // IndexOutOfBoundsException.
        ThemesDB theme = ThemesDB.find(ThemesDB.class, "theme_id=?", intent.getStringExtra("Theme Id")).get(0);
        EventsDB eventsDB = EventsDB.find(EventsDB.class, "p_id=?", event_id).get(0);

        SimpleDraweeView bg = (SimpleDraweeView) v.findViewById(R.id.bg);
        if (!theme.skin_image.equals("")) {
            bg.setImageURI(Uri.parse("file://" + sessionManager.getPATH() + theme.skin_image));
        } else {
            bg.setBackgroundColor(Color.parseColor(theme.background_color));
        }
        ImageView logo = (ImageView) v.findViewById(R.id.logo);
        CommonData.initUiv(fragment.getActivity()).displayImage(eventsDB.inside_logo_url.equals("")
                ? "drawable://" + R.drawable.dummy_logo
                : "file://" + Uri.parse(sessionManager.getPATH() + eventsDB.inside_logo_url), logo, CommonData.noPlaceholder());
        BCCMEventActivity.showOptionsScreen(logo, fragment.getFragmentManager());
        v.findViewById(R.id.homeButton).setVisibility(View.GONE);
        title.setText(text);
        title.setTextColor(Color.parseColor(theme.content_font_color));

        // One record is saved per call, so each view build, including one on returning from a
        // file, counts as a page view; itemId is "" for a folder and the file's id for a file.
        new AnalyticDB("E-Kit", itemId, "page view", sessionManager.getUserId(), event_id, "Android").save();
        return theme;
    }
}
