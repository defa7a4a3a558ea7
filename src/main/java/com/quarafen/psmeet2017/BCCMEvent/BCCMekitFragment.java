/*
 * Shows an event's e-kit list, either fetched from the server or rebuilt from locally stored rows,
 * optionally narrowed to items linked to one agenda or sponsor, with live text search and
 * navigation into folders and attachments. onCreateView reads intent extras and fragment
 * arguments, then starts ConfigurationTask. That task loads the theme and event rows in the
 * background and, back on the main thread, calls getEkits when online or starts ShowDataTask when
 * offline. Both paths end in setOnlineListData or setOfflineData, which fill one of two list
 * views, while hideList covers empty results. The theme, the loaded lists and the isFromDB and
 * isDataPresent flags are shared by the search watcher and both click handlers, so those only
 * behave as intended once the tasks have set them.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.EkitAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.EkitDBAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Model.EkitDBItem;
import com.quarafen.psmeet2017.BCCMEvent.Model.EkitDataResp;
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
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;

/**
 * Keeps two parallel data paths: Ekits objects from the API shown in listView, and EkitDBItem
 * groups built from EKitDB rows shown in listViewDB. Each display method makes one of the two
 * views visible and hides the other.
 */
public class BCCMekitFragment extends BaseFragment  {
    View rootView;
    /**
     * Arguments are cached here in onCreate, and onCreateView reads title, agenda_id, sponsor_id,
     * from and isHomePage from this bundle.
     */
    Bundle bundle;
    private API api;
    RestAdapter restAdapter;
    Global glob;
    ListView listView, listViewDB;
    SessionManager sessionManager;
    EkitAdapter adapter;
    TextView faq_text, default_text;
    ProgressBarCircle progress;
    InternetConnectionDetector icd;
    ThemesDB theme;
    View divider;
    /**
     * ekitslist holds the full API result, ekitslistLink the subset linked to the current agenda
     * or sponsor, and ekitslistSearch the latest search matches; each one is wrapped in a new
     * EkitAdapter when shown.
     */
    List<Ekits> ekitslist, ekitslistLink, ekitslistSearch;
    /**
     * Offline counterparts: ekitDBItems holds every group built by ShowDataTask, and
     * ekitDBItemsLink holds the agenda or sponsor subset.
     */
    List<EkitDBItem> ekitDBItems,ekitDBItemsLink;
    String event_id,theme_id;
    String title;
    /**
     * Kept so that a running task can be cancelled before a new one starts and again when the view
     * is destroyed.
     */
    ConfigurationTask configurationTask = null;
    ShowDataTask showDataTask;
    EkitDBAdapter dbAdapter;
    String agenda_id, sponsor_id;
    /**
     * A value of "Agenda" or "Sponsor" selects filtering by agenda_id or sponsor_id; null shows
     * the whole list.
     */
    String From;

    MySearchView searchView;
    EditText search_text;
    ProgressBarCircle progressDBLoad = null;
    RelativeLayout search_lay;
    ImageView logo = null;
    /**
     * Current query, lower-cased in afterTextChanged. It lives on the fragment instance rather
     * than the view, which is why onCreateView reopens the search field when it is not empty.
     */
    String search = "";
    /**
     * Set to true when the list is built from local rows; it makes the search watcher use
     * searchFromDB instead of searchFromList.
     */
    boolean isFromDB = false;
    /**
     * Cleared by the first hideList overload when there is no data at all. While it is false,
     * typing in the search field does nothing, and nothing in this class sets it back to true.
     */
    boolean isDataPresent = true;
    /**
     * Set to false after a successful server reply and read only in
     * ConfigurationTask.onPostExecute.
     */
    boolean isAgenda = true;
    List<EkitDBItem> ekitDBItemsSearch;
    boolean isSponsor = true;
    List<EkitDBItem> ekitDBItemLinkSearch;
    List<Ekits> ekitlistLinkSearch;

    Button homeButton;
    boolean isHomePage;

    SimpleDraweeView bg;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Arguments are taken only when no bundle is held yet, so a bundle already stored on this
        // instance is kept.
        super.onCreate(savedInstanceState);
        if (bundle == null)
            bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_bccm_ekit, container,
                false);

        default_text = (TextView) rootView.findViewById(R.id.default_text);

        progress = (ProgressBarCircle) rootView.findViewById(R.id.progress);
        faq_text = (TextView) rootView.findViewById(R.id.faq_text);
        glob = (Global) getActivity().getApplicationContext();
        sessionManager = new SessionManager(getActivity());
        icd = new InternetConnectionDetector(getActivity());
        listView = (ListView) rootView.findViewById(R.id.listView);
        listViewDB = (ListView) rootView.findViewById(R.id.listViewDB);

        search_lay = (RelativeLayout) rootView.findViewById(R.id.search_lay);
        search_text = (EditText) rootView.findViewById(R.id.editview);
        searchView = (MySearchView) rootView.findViewById(R.id.searchView);

        divider = rootView.findViewById(R.id.divider);

        // progressDBLoad covers theme and local-row loading, while progress covers the server
        // request and is hidden by every display path.
        progressDBLoad = (ProgressBarCircle) rootView.findViewById(R.id.progressDBLoad);
        homeButton = (Button) rootView.findViewById(R.id.homeButton);

        search_lay.setVisibility(View.GONE);
        bg= (SimpleDraweeView) rootView.findViewById(R.id.bg);
        // Event and theme ids come from the hosting activity's intent, not the fragment arguments;
        // ConfigurationTask uses them to look up the ThemesDB and EventsDB rows.
        Intent i = getActivity().getIntent();
        event_id = i.getStringExtra("EventsDB Id");
        theme_id = i.getStringExtra("Theme Id");
        Log.e("Id Extra::", event_id);
        title = bundle.getString("title");
        agenda_id = bundle.getString("agenda_id");
        sponsor_id = bundle.getString("sponsor_id");
        From = bundle.getString("from");
        Log.e("Agenda ID--", "" + agenda_id);
        Log.e("Sponsor ID--", "" + sponsor_id);
        Log.e("From--", "" + From);
        // The link lists start empty and are only ever appended to by the filtering methods, so
        // they must be cleared before any repeated filtering.
        ekitslistLink = new ArrayList<>();
        ekitDBItemsLink = new ArrayList<>();
        // A missing isHomePage key reads as false, so the home button shows only when the caller
        // explicitly passed true.
        try {
            isHomePage = bundle.getBoolean("isHomePage");
        } catch (Exception e) {
            isHomePage = false;
        }

        if (isHomePage) {
            homeButton.setVisibility(View.VISIBLE);
        } else {
            homeButton.setVisibility(View.GONE);
        }
        BCCMEventActivity.showOptionsScreen(homeButton, getFragmentManager());

        // Builds a Retrofit 1 client on the base_url resource with full request and response
        // logging; api is the typed proxy that getEkits calls.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(getResources().getString(R.string.base_url))
                .setClient(new OkClient())
                .setLogLevel(RestAdapter.LogLevel.FULL).build();
        api = restAdapter.create(API.class);

        logo = (ImageView) rootView.findViewById(R.id.logo);
        // Records one page-view row in the local analytics table each time the view is created,
        // tagged with the user id and event id.
        AnalyticDB aDB=new AnalyticDB("E-Kit","","page view",sessionManager.getUserId(),event_id,"Android");
        aDB.save();

        // An earlier task that is still running is cancelled first, so its onPostExecute is
        // skipped and cannot overwrite what the new task sets.
        if (configurationTask != null) {
            if (configurationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                configurationTask.cancel(true);
            }
            configurationTask = null;
        }
        // The task starts before the listeners below are attached, but its onPostExecute is posted
        // to the main thread and so runs only after onCreateView returns.
        configurationTask = new ConfigurationTask();
        configurationTask.execute();


        // Tapping either the search icon or the collapsed search bar expands the field through
        // startAnimation.
        searchView.setOnClickSearchListener(new MySearchView.OnClickSearchListener() {
            @Override
            public void onClickSearch() {
                startAnimation();
            }
        });
        search_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAnimation();
            }
        });
        // The LINE state shows and focuses the text field, and the SEARCH state hides it again.
        searchView.setOnChangeListener(new MySearchView.OnChangeListener() {
            @Override
            public void onChange(MySearchView.State state) {

                switch (state) {
                    case LINE:


                        search_text.setVisibility(View.VISIBLE);
                        search_text.requestFocus();
                        break;

                    case SEARCH:

                        search_text.setVisibility(View.GONE);

                        break;
                }
            }
        });
        // Restores the expanded search field when a query from before a view re-creation is still
        // held.
        if (!search.isEmpty()) {
            searchView.changeLine();
            search_text.setVisibility(View.VISIBLE);

        }

        search_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. An empty query restores the unfiltered view, and the link
                // list is cleared first because the display methods append to it; without the
                // clear, each reset would add the same entries again. A non-empty query filters
                // the source chosen by isFromDB.
                search = s.toString().toLowerCase();
                if (search.isEmpty()) {
                    if (isDataPresent) {
                        if (!isFromDB) {
                            if (ekitslist != null && !ekitslist.isEmpty()) {
                                ekitslistLink.clear();
                                setOnlineListData();
                            } else {
                                hideList("No " + title + " available.", false);
                            }
                        } else {
                            if (ekitDBItems != null && !ekitDBItems.isEmpty()) {
                                ekitDBItemsLink.clear();
                                setOfflineData();
                            } else {
                                hideList("No " + title + " available.", false);
                            }
                        }
                    }
                } else {
                    if(isDataPresent) {
                        if (!isFromDB) {
                            searchFromList();
                        } else {
                            searchFromDB();
                        }
                    }
                }
            }
        });


        // Routes a tap by entry type. A folder whose own sub_folder_available is "true" opens
        // EkitSubfolderFragment; any other folder opens EkitDetail with its children passed
        // through glob.ekitdetail. Every other type, including the "Non folder" entries made by
        // searchFromList, opens its first child in EkitWebviewDetail.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                clearFocus();
                // The item comes from whichever adapter is attached, so after a search the
                // position indexes the search results rather than the full list.
                Ekits ekit = adapter.getItem(position);
                ((BCCMEventActivity) getActivity()).gotoBack = false;
                if(ekit.type.equalsIgnoreCase("folder"))
                {
                    if(ekit.sub_folder_available.equals("true"))
                    {
                        FragmentManager fm = getActivity().getFragmentManager();
                        Fragment fragment = new EkitSubfolderFragment();
                        Bundle args = new Bundle();
                        // Passes the row position as a string, and isOffline "false" tells the
                        // subfolder screen that it is working on the online data.
                        args.putString("pos", "" + position);
                        args.putString("title",title);
                        args.putString("isOffline","false");
                        fragment.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                        // Each navigation replaces the container content and is added to the back
                        // stack, so pressing Back returns to this list.
                        ft
                                .replace(R.id.fragmentLayout, fragment)
                                .addToBackStack("BCCMNotesDet").commit();
                    }
                    else {

                        // The children are handed over through the application object rather than
                        // the bundle, and the "data" type tells EkitDetail to read this online
                        // field.
                        glob.ekitdetail = ekit.list;

                        String flodername = ekit.tag;
                        FragmentManager fm = getActivity().getFragmentManager();
                        Fragment fragment = new EkitDetail();
                        Bundle args = new Bundle();
                        args.putString("flodername", flodername);
                        args.putString("title", title);
                        args.putString("type", "data");
                        fragment.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                        ft
                                .replace(R.id.fragmentLayout, fragment)
                                .addToBackStack("BCCMNotesDet").commit();
                    }
                }
                else{
                    FragmentManager fm = getActivity().getFragmentManager();
                    Fragment fragment = new EkitWebviewDetail();
                    Bundle args = new Bundle();
                    // A non-folder entry keeps its item as the first list element; that element's
                    // URL, id, name and attachment type become the web view arguments.
                    String attah_url=ekit.list.get(0).attachment_url;
                    args.putString("attah_url",attah_url);
                    args.putString("id",ekit.list.get(0).id);
                    args.putString("name",ekit.list.get(0).name);
                    args.putString("title",title);
                    args.putString("attachment_type",ekit.list.get(0).attachment_type);
                    fragment.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                    ft
                            .replace(R.id.fragmentLayout, fragment)
                            .addToBackStack("BCCMNotesDet").commit();
                }
            }
        });

        // Same routing for local groups, except that the subfolder test reads the first child
        // row's subfolderavailable and requires a non-empty list. The group's rows go to
        // glob.eKitDBs for the subfolder screen, or to glob.ekitdetaildb with type "db" for
        // EkitDetail.
        listViewDB.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                clearFocus();
                EkitDBItem ekitdb = dbAdapter.getItem(position);
                ((BCCMEventActivity) getActivity()).gotoBack = false;
                if(ekitdb.type.equalsIgnoreCase("folder"))
                {
                    if(ekitdb.list.size()>0 && ekitdb.list.get(0).subfolderavailable.equals("true"))
                    {
                        glob.eKitDBs = ekitdb.list;
                        FragmentManager fm = getActivity().getFragmentManager();
                        Fragment fragment = new EkitSubfolderFragment();
                        Bundle args = new Bundle();
                        args.putString("pos", "" + position);
                        args.putString("title",title);
                        args.putString("isOffline","true");
                        fragment.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                        ft
                                .replace(R.id.fragmentLayout, fragment)
                                .addToBackStack("BCCMNotesDet").commit();
                    }
                    else {
                        glob.ekitdetaildb = ekitdb.list;
                        String flodername = ekitdb.tag;
                        FragmentManager fm = getActivity().getFragmentManager();
                        Fragment fragment = new EkitDetail();
                        Bundle args = new Bundle();
                        args.putString("flodername", flodername);
                        args.putString("title",title);
                        args.putString("type", "db");
                        fragment.setArguments(args);
                        FragmentTransaction ft = fm.beginTransaction();
                        ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                        ft
                                .replace(R.id.fragmentLayout, fragment)
                                .addToBackStack("BCCMNotesDet").commit();
                    }
                }
                else {
                    FragmentManager fm = getActivity().getFragmentManager();
                    Fragment fragment = new EkitWebviewDetail();
                    Bundle args = new Bundle();
                    // Offline rows carry their id in ekitId, which is passed under the same "id"
                    // key the online path uses.
                    String attah_url=ekitdb.list.get(0).attachment_url;
                    args.putString("attah_url",attah_url);
                    args.putString("id",ekitdb.list.get(0).ekitId);
                    args.putString("title",title);
                    args.putString("name",ekitdb.list.get(0).name);
                    args.putString("attachment_type",ekitdb.list.get(0).attachment_type);
                    fragment.setArguments(args);
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim);
                    ft
                            .replace(R.id.fragmentLayout, fragment)
                            .addToBackStack("BCCMNotesDet").commit();
                }

            }
        });

        return rootView;
    }

    /**
     * Builds a flat result list from ekitDBItems. A folder group matches on its tag, and each
     * child row whose name contains the query becomes its own group. A folder whose tag and child
     * both match appears twice; for example, the query "map" on folder "Maps" with child "map.pdf"
     * gives the folder row plus a separate row for map.pdf.
     */
    private void searchFromDB() {


        ekitDBItemsSearch = new ArrayList<>();
        for (EkitDBItem item : ekitDBItems) {
            if (item.type.equals("folder") && item.tag.toLowerCase().contains(search))
                ekitDBItemsSearch.add(item);

            if (item.list != null && item.list.size() > 0) {
                for (EKitDB ekitDB : item.list) {
                    if (ekitDB.name.toLowerCase().contains(search)) {
                        List<EKitDB> eList = new ArrayList<>();
                        eList.add(ekitDB);
                        // Wrapping the single row in a group typed "Non Folder" makes the click
                        // handler take its non-folder branch and open that row directly.
                        ekitDBItemsSearch.add(new EkitDBItem("Non Folder", "", eList));
                    }
                }
            }
        }

        // Matches get a fresh adapter. No matches shows a message through the overload that leaves
        // isDataPresent untouched, so further typing still searches.
        if(!ekitDBItemsSearch.isEmpty()) {
            dbAdapter = new EkitDBAdapter(getActivity(), ekitDBItemsSearch,theme.content_font_color);
            listViewDB.setAdapter(dbAdapter);
            listView.setVisibility(View.GONE);
            listViewDB.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            default_text.setVisibility(View.GONE);
        } else hideList(false,"No results found for \"" + search + "\"");

    }

    /**
     * Online counterpart of searchFromDB over ekitslist with the same rules: a "folder" entry
     * matches on its tag, each child matches on its name, and each matched child is wrapped as a
     * one-item Ekits so a tap opens it as a direct attachment.
     */
    private void searchFromList() {


        ekitslistSearch = new ArrayList<>();

        for (Ekits item : ekitslist) {
            if (item.type.equals("folder") && item.tag.toLowerCase().contains(search))
                ekitslistSearch.add(item);

            if (item.list != null && item.list.size() > 0) {
                for (Ekitlist ekit : item.list) {
                    if (ekit.name.toLowerCase().contains(search)) {
                        List<Ekitlist> elist = new ArrayList<>();
                        elist.add(ekit);
                        ekitslistSearch.add(new Ekits("Non folder", "", elist));
                    }
                }
            }
        }

        // With no matches, listView is hidden and the message shown; otherwise the results replace
        // the adapter and the offline list is hidden.
        if(ekitslistSearch.isEmpty()) {
            hideList(true,"No results found for \"" + search + "\"");
       }else  {
            adapter = new EkitAdapter(getActivity(), ekitslistSearch,theme.content_font_color);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            listViewDB.setVisibility(View.GONE);
            default_text.setVisibility(View.GONE);
        }

    }

    /**
     * Expands the search view and focuses the field, then asks for the soft keyboard 800 ms later
     * through a handler on the main thread, after the expand has made the field visible.
     */
    private void startAnimation() {
        searchView.changeLine();
        search_text.setVisibility(View.VISIBLE);
        search_text.requestFocus();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.showSoftInput(search_text, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 800);
    }


    /**
     * Hides the keyboard using the focused view's window token, then moves focus to the logo so
     * the search field loses it; both click handlers call this before navigating.
     */
    public void clearFocus() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        logo.requestFocus();
        search_text.clearFocus();
    }

    /**
     * Loads the theme and event rows off the main thread, then styles the screen and chooses the
     * data source on the main thread.
     */
    private class ConfigurationTask extends AsyncTask<Void, Void, Void> {
        EventsDB eventsDB;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Each lookup takes the first row matching theme_id or p_id. theme is the shared field
            // that every adapter and search later reads for its font color.
            List<ThemesDB> theme_list = ThemesDB.find(ThemesDB.class,
                    "theme_id=?", theme_id);
            Log.e("Theme Size::", "" + theme_list.size());
            theme = theme_list.get(0);
            List<EventsDB> eventDBList = EventsDB.find(EventsDB.class,
                    "p_id=?", event_id);
            eventsDB = eventDBList.get(0);
            return null;
        }

        @Override
        protected void onPostExecute(Void void1) {
            super.onPostExecute(void1);
            // Theme colors go through Color.parseColor, so content_font_color and background_color
            // must be strings it accepts, such as "#RRGGBB".
            faq_text.setTextColor(Color.parseColor(theme.content_font_color));
            default_text.setTextColor(Color.parseColor(theme.content_font_color));
            search_text.setTextColor(Color.parseColor(theme.content_font_color));
            search_text.setHintTextColor(Color.parseColor(theme.content_font_color));

            faq_text.setText(title);

            // A non-empty skin_image is loaded as a file URI under the session's storage path;
            // otherwise the plain theme background color is used.
            if(!theme.skin_image.equals("")){
                bg.setImageURI(Uri.parse("file://" + sessionManager.getPATH() + theme.skin_image));
            }
            else bg.setBackgroundColor(Color.parseColor(theme.background_color));

            // An event logo path loads from local storage through the shared image helper; an
            // empty path falls back to the bundled dummy_logo drawable.
            if(!eventsDB.inside_logo_url.equals(""))
                CommonData.initUiv(getActivity())
                        .displayImage("file://" + Uri.parse(sessionManager.getPATH() + eventsDB.inside_logo_url), logo, CommonData.noPlaceholder());
            else
                CommonData.initUiv(getActivity())
                        .displayImage("drawable://" + R.drawable.dummy_logo, logo, CommonData.noPlaceholder());

            BCCMEventActivity.showOptionsScreen(logo, getFragmentManager());

            // When online, the server is asked only while no list is held yet; when offline, local
            // rows are regrouped only while none are held. isFromDB records the chosen source for
            // the search watcher.
            if (icd.isConnectingToInternet()) {
                if (ekitslist == null) {
                    if (isAgenda) {
                        getEkits();
                    } else {
                        getEkits();
                    }
                    isFromDB = false;
                }
            } else {
                if (ekitDBItems == null) {
                    showDataTask = new ShowDataTask();
                    showDataTask.execute();
                    isFromDB = true;
                }
            }
            progressDBLoad.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds ekitDBItems from this event's EKitDB rows. Folder rows are grouped with one group
     * per distinct tag: a GROUP BY on tag finds the tags, then each group is refilled with every
     * folder row carrying that tag. Each non_folder row then becomes its own single-row group
     * named after it. For example, rows (folder, "Docs", a), (folder, "Docs", b), (non_folder,
     * "Map") give [folder Docs: a, b] followed by [non_folder Map: Map].
     */
    private class ShowDataTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This first query is used only to log the row count.
            List<EKitDB> ekitDBs = EKitDB.find(EKitDB.class,
                    "event_id=?", "" + event_id);
            Log.e("Size--", "" + ekitDBs.size());

            Select<EKitDB> folders = Select.from(EKitDB.class).where(
                    Condition.prop("event_id").
                            eq("" + event_id), Condition.prop("type").eq("folder")).groupBy("tag");

            List<EKitDB> folderList = folders.list();
            Log.e("Size Of result:-","--"+folderList.size()+"--");
            ekitDBItems = new ArrayList<>();
            for (EKitDB fol : folderList) {
                Log.e("Data Of result:-","--"+fol.type+"--"+fol.tag+"--");
                List<EKitDB> ekitfol = EKitDB.find(EKitDB.class, "event_id = ? AND type = ? AND tag =?", event_id, "folder", fol.tag);
                ekitDBItems.add(new EkitDBItem("folder", fol.tag, ekitfol));

            }
            List<EKitDB> nonFol = EKitDB.find(EKitDB.class, "event_id = ? AND type = ?", event_id, "non_folder");
            for (EKitDB nonFolder : nonFol) {
                List<EKitDB> er = new ArrayList<EKitDB>();
                er.add(nonFolder);
                ekitDBItems.add(new EkitDBItem("non_folder", nonFolder.name, er));
            }

           return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread once the groups are ready, so setOfflineData reads a
            // complete ekitDBItems.
            setOfflineData();
            progressDBLoad.setVisibility(View.GONE);
        }
    }
    /**
     * Cancels a running configuration task so its onPostExecute is skipped after the layout is
     * gone; the ShowDataTask reference is simply dropped.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (configurationTask != null) {
            if (configurationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                configurationTask.cancel(true);
            }
            configurationTask = null;
        }

        showDataTask = null;
    }

    /**
     * Calls the e-kit endpoint with the session key, auth token, client id and event id. Retrofit
     * 1 delivers the callback on the main thread, so it can update views directly. Only a non-null
     * reply with status "Success" (any case) and a non-empty e_kits list is displayed. Every other
     * outcome, including a network failure, ends in the first hideList overload with listView
     * hidden, which also turns searching off.
     */
    private void getEkits() {
        progress.setVisibility(View.VISIBLE);
        api.getekits(sessionManager.getKEY(), sessionManager.getAuthenticationToken(), sessionManager.getCLIENTID(),event_id,
                new Callback<EkitDataResp>() {

                    @Override
                    public void success(EkitDataResp ekitDataResp, Response response) {
                         if (ekitDataResp != null) {
                            Log.e("Ekit Size ekitDataResp", "" + ekitDataResp);
                            if (ekitDataResp.status.equalsIgnoreCase("Success")) {
                                isAgenda = false;
                           if(ekitDataResp.e_kits != null){
                                    Log.e("Ekit Size array ::",  "" + ekitDataResp.e_kits.size());
                                    if (ekitDataResp.e_kits.size() > 0) {
                                        ekitslist = ekitDataResp.e_kits;
                                        // The full list is also kept on the application object so
                                        // other screens can reach it.
                                        glob.allList = ekitDataResp.e_kits;
                                        Log.e("AllList--",""+glob.allList.size());
                                        setOnlineListData();
                                      }else {
                                             Log.e("Ekit Not found", "Size zero");
                                             hideList("No "+title+" available.", true);
                                         }

                                } else {
                                    Log.e("Ekit Not found", "null");
                                    hideList("No "+title+" available.", true);
                                }

                            } else {
                                // if not success
                                Log.e("Ekit Not found", "Not success");
                                hideList("No "+title+" available.", true);
                            }
                        } else {
                            // resp null
                            Log.e("Ekit Not found", "resp null");
                            hideList("No "+title+" available.", true);
                        }

                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // failure
                        Log.e("Ekit Not found", "Retro failure");
                        error.printStackTrace();
                        hideList("No "+title+" available.", true);
                    }
                });
    }
    /**
     * Shows local groups in listViewDB; with From null, the whole of ekitDBItems is used. With
     * From "Agenda" or "Sponsor" and the matching id set, a group is added to ekitDBItemsLink once
     * if any of its rows carries that id. For example, agenda_id "12" with groups A [5, 12, 12]
     * and B [7] yields [A]. When From holds any other value, no adapter is set.
     */
    void setOfflineData() {
        default_text.setVisibility(View.GONE);
        if (!ekitDBItems.isEmpty()) {
            if (From!= null) {
                if (From.equals("Agenda") && !agenda_id.isEmpty() && agenda_id != null) {
                    if (ekitDBItems != null && ekitDBItems.size() > 0) {
                        for (int j = 0; j < ekitDBItems.size(); j++) {
                            if (ekitDBItems.get(j).list != null && ekitDBItems.get(j).list.size() > 0) {
                                for (int k = 0; k < ekitDBItems.get(j).list.size(); k++) {
                                    if (agenda_id.equals(ekitDBItems.get(j).list.get(k).agendaid)) {
                                        // The break stops the scan at the first matching row, so a
                                        // group with several matching rows is added only once.
                                        ekitDBItemsLink.add(ekitDBItems.get(j));
                                        break;
                                    }
                                }



                            }
                        }
                        if (ekitDBItemsLink != null && ekitDBItemsLink.size() > 0) {
                            dbAdapter = new EkitDBAdapter(getActivity(), ekitDBItemsLink, theme.content_font_color);
                            listViewDB.setAdapter(dbAdapter);
                            listView.setVisibility(View.GONE);
                            listViewDB.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }else {
                            hideList("No " + title + " available.",true);

                        }
                    }
                }
                if (From.equals("Sponsor") && !sponsor_id.isEmpty() && sponsor_id != null) {
                    if (ekitDBItems != null && ekitDBItems.size() > 0) {
                        for (int j = 0; j < ekitDBItems.size(); j++) {
                            if (ekitDBItems.get(j).list != null && ekitDBItems.get(j).list.size() > 0) {
                                for (int k = 0; k < ekitDBItems.get(j).list.size(); k++) {
                                    if (sponsor_id.equals(ekitDBItems.get(j).list.get(k).sponsorid)) {
                                        ekitDBItemsLink.add(ekitDBItems.get(j));
                                        break;
                                    }
                                }



                            }
                        }

                        if (ekitDBItemsLink != null && ekitDBItemsLink.size() > 0) {
                            dbAdapter = new EkitDBAdapter(getActivity(), ekitDBItemsLink, theme.content_font_color);
                            listViewDB.setAdapter(dbAdapter);
                            listView.setVisibility(View.GONE);
                            listViewDB.setVisibility(View.VISIBLE);
                            progress.setVisibility(View.GONE);
                        }else
                        hideList("No " + title + " available.",true);


                    }
                    else
                       hideList("No " + title + " available.",true);
                }

            } else {
                dbAdapter = new EkitDBAdapter(getActivity(), ekitDBItems, theme.content_font_color);
                listViewDB.setAdapter(dbAdapter);
                listView.setVisibility(View.GONE);
                listViewDB.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            }
        }else hideList("No " + title + " available.", false);
    }
    /**
     * Online counterpart of setOfflineData. It filters ekitslist into ekitslistLink by comparing
     * each child's agenda_id or sponsor_id, and with From null it shows the full ekitslist in a
     * new EkitAdapter.
     */
    void setOnlineListData()
    {
        if(From!= null) {

            if (From.equals("Agenda") && !agenda_id.isEmpty() && agenda_id != null) {
                if (ekitslist != null && ekitslist.size() > 0) {
                    for (int j = 0; j < ekitslist.size(); j++) {
                        if (ekitslist.get(j).list != null && ekitslist.get(j).list.size() > 0) {
                            for (int k = 0; k < ekitslist.get(j).list.size(); k++) {
                                if (agenda_id.equals(ekitslist.get(j).list.get(k).agenda_id)) {
                                    // Stops at the first matching child so each entry is added
                                    // once, even when several children share the id.
                                    ekitslistLink.add(ekitslist.get(j));
                                    break;
                                }
                            }

                        }
                    }
                    if(ekitslistLink != null && ekitslistLink.size()>0)
                    {
                        adapter = new EkitAdapter(getActivity(), ekitslistLink,theme.content_font_color);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        listViewDB.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        default_text.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else
                    {
                        hideList("No " + title + " available.",true);
                    }

                }else
                {
                    hideList("No " + title + " available.",true);
                }

            }
            // This is a separate check rather than an else-if, but since From holds a single
            // value, at most one of the two filters runs.
            if (From.equals("Sponsor") && !sponsor_id.isEmpty() && sponsor_id != null) {
                if (ekitslist != null && ekitslist.size() > 0) {
                    for (int j = 0; j < ekitslist.size(); j++) {
                        if (ekitslist.get(j).list != null && ekitslist.get(j).list.size() > 0) {
                            for (int k = 0; k < ekitslist.get(j).list.size(); k++) {
                                if (sponsor_id.equals(ekitslist.get(j).list.get(k).sponsor_id)) {
                                    ekitslistLink.add(ekitslist.get(j));
                                    break;
                                }
                            }
                        }
                    }
                    if(ekitslistLink != null && ekitslistLink.size()>0)
                    {
                        adapter = new EkitAdapter(getActivity(), ekitslistLink,theme.content_font_color);
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        listViewDB.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        default_text.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    }else
                        hideList("No " + title + " available.",true);
                }else
                hideList("No " + title + " available.",true);

            }
        }
        else {
            adapter = new EkitAdapter(getActivity(), ekitslist,theme.content_font_color);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
            listViewDB.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            default_text.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }



    // Shows the message and marks that there is no data to search in.
    private void hideList(String msg, boolean donetwork) {
        isDataPresent = false;
        default_text.setText(msg);
        default_text.setVisibility(View.VISIBLE);

        // The flag picks which list view is hidden: true hides the online listView, and false
        // hides the offline listViewDB.
        if (donetwork)
            listView.setVisibility(View.GONE);
        else
            listViewDB.setVisibility(View.GONE);

        progress.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    // Shows the message for an empty search result; the data stays searchable.
    private void hideList(boolean donetwork, String msg) {
        default_text.setText(msg);
        default_text.setVisibility(View.VISIBLE);

        if (donetwork)
            listView.setVisibility(View.GONE);
        else
            listViewDB.setVisibility(View.GONE);

        // Also hides the loading indicator and the divider, so only the message remains on screen.
        progress.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);


    }


}
