/*
 * Shows the contents of one E-kit folder, meaning its subfolders and files, built either from
 * stored offline records or from the app-wide list loaded online. onCreateView reads the event and
 * theme ids from the activity intent and the title, position and flags from the fragment
 * arguments, records a page view, then starts ConfigurationTask. That task looks up the theme and
 * event rows off the main thread, then on the main thread applies colours, background and logo,
 * installs the row click handler and fills the list. Tapping a subfolder row puts its items in the
 * shared Global object and opens EkitDetail, while tapping a file row opens EkitWebviewDetail with
 * the attachment's details as arguments.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.EkitDBAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.EkitSubFolderAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Model.EkitDBItem;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekitlist;
import com.quarafen.psmeet2017.BCCMEvent.Model.Ekits;
import com.quarafen.psmeet2017.CommonUse.MySearchView;
import com.quarafen.psmeet2017.CommonUse.ProgressBarCircle;
import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.CommonUse.Utils.CommonData;
import com.quarafen.psmeet2017.CommonUse.Utils.InternetConnectionDetector;
import com.quarafen.psmeet2017.DataBase.AnalyticDB;
import com.quarafen.psmeet2017.DataBase.EKitDB;
import com.quarafen.psmeet2017.DataBase.EventsDB;
import com.quarafen.psmeet2017.DataBase.ThemesDB;
import com.quarafen.psmeet2017.Global;
import com.quarafen.psmeet2017.R;
import com.quarafen.psmeet2017.RetrofitAPI.API;
import com.quarafen.psmeet2017.generic.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import retrofit.RestAdapter;

public class EkitSubfolderFragment extends BaseFragment {
    View v;
    TextView faq_text, default_text;
    SimpleDraweeView bg;
    SessionManager sessionManager;
    Global glob;
    ThemesDB theme;
    Button homeButton;
    boolean isHomePage;

    private API api;
    /**
     * Holds the task started in onCreateView so it can be cancelled when the view is rebuilt or
     * destroyed.
     */
    ConfigurationTask configurationTask = null;
    ProgressBarCircle progress, progressDBLoad = null;
    InternetConnectionDetector icd;
    List<Ekits.SubFolder> subList;
    ListView listView, listViewDB;
    EkitSubFolderAdapter adapter;
    EkitDBAdapter dbAdapter;
    List<EkitDBItem> ekitDBItems, ekitDBItemsSearch;
    ShowDataTask showDataTask;
    RelativeLayout search_lay;
    EditText search_text;
    View divider;
    MySearchView searchView;
    ImageView logo = null;
    /**
     * pos is the folder's index into glob.allList, kept as a string and parsed when a row is
     * tapped online.
     */
    String search = "", title, agenda_id, sponsor_id;
    Bundle bundle;
    boolean isFromDB = false, isDataPresent = true;

    RestAdapter restAdapter;
    /**
     * Offline rows shown in the list: one row per distinct subfolder tag plus one row per
     * standalone file, in the order of glob.eKitDBs.
     */
    List<Ekitlist> subFolderList = new ArrayList<>();
    String event_id, theme_id, pos;
    /**
     * Set in ConfigurationTask.onPostExecute from the isOffline argument and read by the click
     * handler to choose which list the tapped position indexes.
     */
    boolean isOffline;

    List<Ekitlist> list = new ArrayList<>();
    /**
     * Every offline record that belongs to a subfolder, including those whose tag is already
     * represented by a row in subFolderList.
     */
    List<Ekitlist> detailsList = new ArrayList<>();

    /**
     * Rebuilt on each offline subfolder tap with copies of that subfolder's records.
     */
    List<Ekitlist> ekitlists = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Takes the arguments only once, so a bundle already held by the field is kept. The click
        // handlers declare their own local Bundle, which shadows this field.
        if (bundle == null)
            bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        v = inflater.inflate(R.layout.fragment_bccm_ekit, container, false);

        default_text = (TextView) v.findViewById(R.id.default_text);
        progress = (ProgressBarCircle) v.findViewById(R.id.progress);
        faq_text = (TextView) v.findViewById(R.id.faq_text);
        glob = (Global) getActivity().getApplicationContext();
        sessionManager = new SessionManager(getActivity());
        icd = new InternetConnectionDetector(getActivity());

        listView = (ListView) v.findViewById(R.id.listView);
        listViewDB = (ListView) v.findViewById(R.id.listViewDB);

        search_lay = (RelativeLayout) v.findViewById(R.id.search_lay);
        search_text = (EditText) v.findViewById(R.id.editview);

        searchView = (MySearchView) v.findViewById(R.id.searchView);
        divider = v.findViewById(R.id.divider);
        progressDBLoad = (ProgressBarCircle) v.findViewById(R.id.progressDBLoad);

        homeButton = (Button) v.findViewById(R.id.homeButton);
        search_lay.setVisibility(View.GONE);

        bg = (SimpleDraweeView) v.findViewById(R.id.bg);


        Intent intent = getActivity().getIntent();
        event_id = intent.getStringExtra("EventsDB Id");
        theme_id = intent.getStringExtra("Theme Id");
        // The ids come from the hosting activity's intent, not from the fragment arguments.
        Log.e("Id Extra::", event_id);
        title = bundle.getString("title");
        pos = bundle.getString("pos");
        // Appending an empty string makes a missing position log as "null" rather than being
        // passed as a null message.
        Log.e("Ekit Pos--::", pos + "");

        try
        {
            // getBoolean returns false when the key is absent, and any exception also leaves the
            // fragment in non-home mode.
            isHomePage = bundle.getBoolean("isHomePage");
        }
        catch (Exception e){
            isHomePage = false;
        }

        if (isHomePage)
        {
            homeButton.setVisibility(View.VISIBLE);
        }
        else
        {
            homeButton.setVisibility(View.GONE);
        }

        BCCMEventActivity.showOptionsScreen(homeButton, getFragmentManager());

        logo = (ImageView) v.findViewById(R.id.logo);

        // Records one E-kit page view for this user and event each time the view is created.
        AnalyticDB analyticDB = new AnalyticDB("E-Kit", "", "page view", sessionManager.getUserId(), event_id, "Android");
        analyticDB.save();


        // Cancels a task still running from an earlier view before starting a new one, so two
        // tasks don't both fill the list. A cancelled AsyncTask skips onPostExecute.
        if (configurationTask != null && configurationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            configurationTask.cancel(true);
            configurationTask = null;
        }
        configurationTask = new ConfigurationTask();
        configurationTask.execute();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling here keeps onPostExecute from touching views that no longer exist after the
        // view is torn down.
        if (configurationTask != null) {
            if (configurationTask.getStatus().equals(AsyncTask.Status.RUNNING))
                configurationTask.cancel(true);
            configurationTask = null;
        }
        showDataTask = null;
    }


    /**
     * Shows progressDBLoad while it runs and hides it in onPostExecute on the main thread.
     */
    private class ShowDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDBLoad.setVisibility(View.GONE);
        }
    }


    private class ConfigurationTask extends AsyncTask<Void, Void, Void> {
        /**
         * Filled in doInBackground and read in onPostExecute for the logo path.
         */
        EventsDB eventsDB;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);

        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Database lookups run here, off the main thread. The first match is used, so at least
            // one theme row with this id must exist, because get(0) on an empty result throws
            // IndexOutOfBoundsException.
            List<ThemesDB> themes = ThemesDB.find(ThemesDB.class, "theme_id=?", theme_id);
            Log.e("Theme Size::", "" + themes.size());

            theme = themes.get(0);

            // The event is matched on its p_id column, and as with the theme, the first row is
            // taken.
            List<EventsDB> events = EventsDB.find(EventsDB.class, "p_id=?", event_id);
            eventsDB = events.get(0);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Theme colours are strings that Color.parseColor must accept, such as "#RRGGBB", or
            // it throws IllegalArgumentException.
            faq_text.setTextColor(Color.parseColor(theme.content_font_color));
            default_text.setTextColor(Color.parseColor(theme.content_font_color));
            faq_text.setText(title);

            // A non-empty skin image is loaded as a local file under the session's storage path.
            // Otherwise the view is filled with the theme's plain background colour.
            if (!theme.skin_image.equals("")) {
                bg.setImageURI(Uri.parse("file://" + sessionManager.getPATH() + theme.skin_image));
            } else {
                bg.setBackgroundColor(Color.parseColor(theme.background_color));
            }


            // The event's inside logo is likewise read from local storage, with the bundled dummy
            // logo used when none is set.
            if (!eventsDB.inside_logo_url.equals("")) {

                CommonData.initUiv(getActivity()).displayImage("file://" + Uri.parse(sessionManager.getPATH() + eventsDB.inside_logo_url), logo, CommonData.noPlaceholder());
            } else {
                CommonData.initUiv(getActivity()).displayImage("drawable://" + R.drawable.dummy_logo, logo, CommonData.noPlaceholder());
            }

            BCCMEventActivity.showOptionsScreen(logo, getFragmentManager());

            // The handler reads isOffline when a row is tapped, not when it is installed, so it
            // sees the value assigned further down in this same main-thread call.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    if (isOffline) {
                        // Offline subfolder rows carry a type, while standalone file rows are
                        // built without one and so go to the web view branch.
                        if (subFolderList.get(i).type != null) {
                            if (subFolderList != null && subFolderList.size() > 0) {
                                Ekitlist subfolderlist = subFolderList.get(i);

                                // Collects every record in detailsList whose tag matches the
                                // tapped row, ignoring case, and copies each one into ekitlists.
                                if (subfolderlist.type != null && subfolderlist.tag != null && subfolderlist.type.equalsIgnoreCase("sub_folder")) {
                                    ekitlists.clear();
                                    for (Ekitlist list : detailsList) {
                                        if (list.tag != null && list.tag.equalsIgnoreCase(subfolderlist.tag)) {
                                            Ekitlist l1 = new Ekitlist();
                                            l1.type = list.type;
                                            l1.tag = list.tag;
                                            l1.name = list.name;
                                            l1.agenda_id = list.agenda_id;
                                            l1.id = list.id;
                                            l1.attachment_type = list.attachment_type;
                                            l1.attachment_url = list.attachment_url;
                                            l1.event_id = list.event_id;
                                            l1.sponsor_id = list.sponsor_id;
                                            ekitlists.add(l1);
                                        }
                                    }
                                    // Global keeps a reference to ekitlists itself, not a copy, so
                                    // the next subfolder tap clears and refills the same list.
                                    glob.subFolderDetailsList = ekitlists;

                                }
                                String flodername = subFolderList.get(i).tag;
                                FragmentManager manager = getActivity().getFragmentManager();
                                Fragment SubFolderFrag = new EkitDetail();
                                Bundle bundle = new Bundle();
                                bundle.putString("flodername", flodername);
                                bundle.putString("title", title);
                                // The type "db" tells EkitDetail that the items came from stored
                                // offline records, as opposed to "data" on the online path.
                                bundle.putString("type", "db");
                                bundle.putString("from", "SubFolder");
                                SubFolderFrag.setArguments(bundle);
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                                transaction.replace(R.id.fragmentLayout, SubFolderFrag).addToBackStack("BCCMNotesDet").commit();
                            }
                        } else {
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment eKitWebviewFrag = new EkitWebviewDetail();
                            Bundle bundle = new Bundle();
                            // File rows pass the attachment URL, id, name and type as arguments,
                            // and the viewer uses this fragment's title as well.
                            String url = subFolderList.get(i).attachment_url;

                            bundle.putString("attah_url", url);
                            bundle.putString("id", subFolderList.get(i).id);
                            bundle.putString("name", subFolderList.get(i).name);
                            bundle.putString("title", title);
                            bundle.putString("attachment_type", subFolderList.get(i).attachment_type);
                            eKitWebviewFrag.setArguments(bundle);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.fragmentLayout, eKitWebviewFrag).addToBackStack("BCCMNotesDet").commit();
                        }
                    } else {
                        // Online rows are indexed against the folder at position pos in
                        // glob.allList, so pos must parse as an int within that list's range, or
                        // parseInt throws NumberFormatException.
                        List<Ekits> list1 = glob.allList;
                        List<Ekits.SubFolder> list = list1.get(Integer.parseInt(pos)).sub_folder;
                        List<Ekitlist> list2 = list1.get(Integer.parseInt(pos)).list;
                        // Subfolders come first in the list; the remaining rows are plain files
                        if (list.size() > i) {

                            // The tapped subfolder's own item list is handed over through Global
                            // rather than through the arguments.
                            glob.subFolderList = list.get(i).subfolder_list;
                            String flodername = list.get(i).subfolder_tag;
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment SubFolderFrag = new EkitDetail();
                            Bundle bundle = new Bundle();
                            bundle.putString("flodername", flodername);
                            bundle.putString("title", title);
                            bundle.putString("type", "data");
                            bundle.putString("from", "SubFolder");
                            SubFolderFrag.setArguments(bundle);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.fragmentLayout, SubFolderFrag).addToBackStack("BCCMNotesDet").commit();
                        } else {
                            FragmentManager manager = getActivity().getFragmentManager();
                            Fragment eKitWebviewFrag = new EkitWebviewDetail();
                            Bundle bundle = new Bundle();
                            // File rows are offset by the subfolder count. For example, with 3
                            // subfolders, tapping row 4 reads list2 at index 1.
                            String url = list2.get(i - list.size()).attachment_url;

                            bundle.putString("attah_url", url);
                            bundle.putString("id", list2.get(i - list.size()).id);
                            bundle.putString("name", list2.get(i - list.size()).name);
                            bundle.putString("title", title);
                            bundle.putString("attachment_type", list2.get(i - list.size()).attachment_type);
                            eKitWebviewFrag.setArguments(bundle);
                            FragmentTransaction transaction = manager.beginTransaction();
                            transaction.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                            transaction.replace(R.id.fragmentLayout, eKitWebviewFrag).addToBackStack("BCCMNotesDet").commit();
                        }
                    }
                }
            });

            // The offline flag arrives as the string "true", compared ignoring case. If the
            // offline list is null or empty, no adapter is set and the list stays as it was.
            if (bundle.containsKey("isOffline") && bundle.getString("isOffline").equalsIgnoreCase("true")) {
                isOffline = true;
                if (glob.eKitDBs != null && glob.eKitDBs.size() > 0) {
                    subFolderList.clear();
                    detailsList.clear();
                    for (EKitDB b : glob.eKitDBs) {
                        // A record counts as a subfolder member only when subfolderavailable is
                        // "true" and subfoldertype is "sub_folder", both ignoring case. Any other
                        // record becomes a standalone file row with no type or tag.
                        if (b.subfolderavailable != null && b.subfoldertype != null && b.subfolderavailable.equalsIgnoreCase("true") && b.subfoldertype.equalsIgnoreCase("sub_folder")) {
                            Ekitlist l = new Ekitlist();
                            l.tag = b.subfoldertag;
                            l.type = b.subfoldertype;
                            l.name = b.name;
                            l.agenda_id = b.agendaid;
                            l.id = b.ekitId;
                            l.attachment_type = b.attachment_type;
                            l.attachment_url = b.attachment_url;
                            l.event_id = b.eventId;
                            l.sponsor_id = b.sponsorid;
                            // Only one row per subfolder tag is shown
                            boolean isRecordAvailble = false;
                            for (Ekitlist list : subFolderList) {
                                if (list.tag != null && list.tag.equalsIgnoreCase(l.tag)) {
                                    isRecordAvailble = true;
                                }
                            }
                            if (!isRecordAvailble) {
                                subFolderList.add(l);
                            }
                            // Every member is kept here, even when its tag already has a row, so a
                            // tap can later list all of them.
                            detailsList.add(l);
                        } else {
                            Ekitlist l = new Ekitlist();
                            l.name = b.name;
                            l.agenda_id = b.agendaid;
                            l.id = b.ekitId;
                            l.attachment_type = b.attachment_type;
                            l.attachment_url = b.attachment_url;
                            l.event_id = b.eventId;
                            l.sponsor_id = b.sponsorid;
                            subFolderList.add(l);
                        }
                    }
                    adapter = new EkitSubFolderAdapter(getActivity(), subFolderList, theme.content_font_color, true);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    listViewDB.setVisibility(View.GONE);
                    progress.setVisibility(View.GONE);
                    default_text.setVisibility(View.GONE);
                }
            } else {

                List<Ekits> list = glob.allList;
                Log.e("Ekit All List--", "" + list.size());

                // The online list is shown only when a connection is detected; with no connection
                // this branch sets no adapter and no message.
                if (icd.isConnectingToInternet()) {
                    if (list.size() > 0) {
                        adapter = new EkitSubFolderAdapter(getActivity(), list, theme.content_font_color, pos);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        listViewDB.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        default_text.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        Log.e("Ekit Not found", "Size zero");
                        default_text.setVisibility(View.VISIBLE);
                        default_text.setText("No " + title + " available.");
                    }
                }
            }

            // Runs on both the offline and the online path, so the loading indicator is hidden
            // however the list was filled.
            progressDBLoad.setVisibility(View.GONE);
        }
    }


}
