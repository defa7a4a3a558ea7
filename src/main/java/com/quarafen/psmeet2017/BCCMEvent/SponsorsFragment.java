/*
 * Shows an event's sponsors as one ViewPager tab per sponsor type, built from local database rows.
 * onCreateView reads the event and theme ids from the activity's intent and the title from the
 * fragment arguments, then starts ConfigurationTask. That task loads the theme, the event row and
 * the favourites-menu flag in the background, then applies colors, background and logo on the UI
 * thread. Its onPostExecute then starts ShowDataTask, which groups the event's sponsors by type,
 * marks each one the current user has favourited, and binds the groups and tab titles to
 * ViewpagerSponsorAdapter. The tasks pass results through fragment fields (theme, isFav,
 * sponsorsList, tabTitlesList), which onResume also reads, so they must run in this order.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarafen.psmeet2017.BCCMEvent.Adapter.ViewpagerSponsorAdapter;
import com.quarafen.psmeet2017.BCCMEvent.Model.SponsorItem;
import com.quarafen.psmeet2017.BCCMEvent.Model.Sponsors;
import com.quarafen.psmeet2017.CommonUse.ProgressBarCircle;
import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.CommonUse.SlidingTabLayout;
import com.quarafen.psmeet2017.CommonUse.Utils.CommonData;
import com.quarafen.psmeet2017.DataBase.AnalyticDB;
import com.quarafen.psmeet2017.DataBase.EventIconsDB;
import com.quarafen.psmeet2017.DataBase.EventsDB;
import com.quarafen.psmeet2017.DataBase.SponsorDB;
import com.quarafen.psmeet2017.DataBase.ThemesDB;
import com.quarafen.psmeet2017.DataBase.UserFavoritesDB;
import com.quarafen.psmeet2017.Global;
import com.quarafen.psmeet2017.R;
import com.quarafen.psmeet2017.generic.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SponsorsFragment extends BaseFragment {

    ProgressBarCircle progress;

    TextView notes_text, default_text;
    ViewpagerSponsorAdapter adapter;

    String title;

    /**
     * Tab titles in the same order as sponsorsList, so index i names group i; ShowDataTask may pad
     * the first entry with spaces.
     */
    List<String> tabTitlesList;
    List<Sponsors> sponsorsList;
    String event_id;
    //----Category_Tabs----//
    ViewPager pager;
    SlidingTabLayout tabs;
    /**
     * Page last scrolled to or selected, kept by the pager listener so onResume can return to it;
     * ShowDataTask resets it to 0 when it binds a new adapter.
     */
    int currentPosition;
    ThemesDB theme;
    SessionManager sessionManager;
    String theme_id;

    ProgressBarCircle progressDBLoad = null;
    /**
     * Set true by ConfigurationTask when the event has an active favourites menu icon, then passed
     * to the adapter.
     */
    boolean isFav = false;
    boolean isHomePage;
    boolean isRate = false;
    Button homeButton;
    Global global;
    /**
     * Both tasks are kept in fields so a running one can be cancelled before a new one starts or
     * when the view is destroyed.
     */
    ConfigurationTask configurationTask = null;
    ShowDataTask showDataTask = null;
    SimpleDraweeView bg = null;
    ImageView logo = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.sponsors_fragment, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        sessionManager = new SessionManager(getActivity());

        default_text = (TextView) v.findViewById(R.id.default_text);
        progress = (ProgressBarCircle) v.findViewById(R.id.progress);
        notes_text = (TextView) v.findViewById(R.id.notes_text);


        pager = (ViewPager) v.findViewById(R.id.pager_Category);
        tabs = (SlidingTabLayout) v.findViewById(R.id.tabs);
        progressDBLoad = (ProgressBarCircle) v.findViewById(R.id.progressDBLoad);
        homeButton = (Button) v.findViewById(R.id.homeButton);

        global = (Global) getActivity().getApplicationContext();

        Intent intent = getActivity().getIntent();
        // Both ids come from the hosting activity's intent, not from the fragment arguments.
        event_id = intent.getStringExtra("EventsDB Id");

        bg = (SimpleDraweeView) v.findViewById(R.id.bg);
        theme_id = intent.getStringExtra("Theme Id");

        Log.e("Id Extra::", event_id);


        // Arguments must be set and carry the title; it is used as the header text and inside the
        // empty-list message.
        Bundle bundle = this.getArguments();
        title = bundle.getString("title");

        // getBoolean yields false for a missing key, so isHomePage is true only when the argument
        // is explicitly true.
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

        logo = (ImageView) v.findViewById(R.id.logo);

        // Cancels a load still running from an earlier view of this fragment, so only one
        // configuration load is in flight.
        if (configurationTask != null && configurationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
            configurationTask.cancel(true);
            configurationTask = null;
        }
        configurationTask = new ConfigurationTask();
        configurationTask.execute();

        // Stores one page-view analytics row for this user and event each time the view is
        // created.
        AnalyticDB analyticDB = new AnalyticDB("Sponsor", "", "page view", sessionManager.getUserId(), event_id, "Android");
        analyticDB.save();

        // Both callbacks track the page index so onResume can restore it.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        return v;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancel(true) on a running AsyncTask makes it call onCancelled instead of onPostExecute,
        // so neither task touches views after they are destroyed; finished tasks are simply
        // dropped.
        if (configurationTask != null) {
            if (configurationTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                configurationTask.cancel(true);
            }
            configurationTask = null;
        }
        if (showDataTask != null) {
            if (showDataTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                showDataTask.cancel(true);
            }
            showDataTask = null;
        }
    }

    @Override
    public void onResume() {
        // Runs only after ShowDataTask has built a first adapter; rebuilds it from the lists
        // already loaded, without querying again, then returns to the last page.
        if (adapter != null) {

            adapter = new ViewpagerSponsorAdapter(((BCCMEventActivity) getActivity()).getSupportFragmentManager(), sponsorsList, tabTitlesList, theme.content_font_color, event_id, title, theme_id, isFav);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentPosition);
        }
        super.onResume();
    }


    /**
     * Loads theme, event and favourites flag off the UI thread, then styles the screen and hands
     * over to ShowDataTask.
     */
    private class ConfigurationTask extends AsyncTask<Void, Void, Void> {


        EventsDB eventsDB;
        Typeface regularFace;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Uses the first theme row with the intent's theme id; at least one row must exist
            // because get(0) is not size-checked.
            List<ThemesDB> lis = ThemesDB.find(ThemesDB.class, "theme_id=?", theme_id);
            Log.e("Theme Size::", "" + lis.size());
            theme = lis.get(0);

            regularFace = Typeface.createFromAsset(getActivity().getAssets(), "font/Helvetica.otf");


            //----Fetching EVENTS DATA From DB----//
            List<EventsDB> list1 = EventsDB.find(
                    EventsDB.class, "p_id=?", event_id);
            // Same rule for the event: the first row whose p_id matches event_id is used.
            eventsDB = list1.get(0);

            // isFav only changes from false to true here; it is not reset when no active
            // favourites icon is found.
            List<EventIconsDB> icons = EventIconsDB.find(EventIconsDB.class, "event_id=? AND name=? AND menu_visibilty=?", ""+event_id, "favourites", "active");
            if(icons.size()>0){
                isFav = true;
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            notes_text.setTextColor(Color.parseColor(theme.content_font_color));
            default_text.setTextColor(Color.parseColor(theme.content_font_color));

            // A non-empty skin_image is a file name under the session's storage path; an empty one
            // falls back to the theme's plain background color.
            if (!theme.skin_image.equals("")) {
                bg.setImageURI(Uri.parse("file://" + sessionManager.getPATH() + theme.skin_image));
            } else {
                bg.setBackgroundColor(Color.parseColor(theme.background_color));
            }

            notes_text.setTypeface(regularFace);
            notes_text.setText(title);

            // The logo follows the same rule, falling back to the bundled dummy_logo drawable when
            // inside_logo_url is empty.
            if (!eventsDB.inside_logo_url.equals("")) {
                CommonData.initUiv(getActivity()).displayImage("file://" + Uri.parse(sessionManager.getPATH() + eventsDB.inside_logo_url), logo, CommonData.noPlaceholder());
            } else {
                CommonData.initUiv(getActivity()).displayImage("drawable://" + R.drawable.dummy_logo, logo, CommonData.noPlaceholder());
            }

            BCCMEventActivity.showOptionsScreen(logo, getFragmentManager());

            if (showDataTask != null && showDataTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
                showDataTask.cancel(true);
                showDataTask = null;
            }

            // ShowDataTask starts only after the theme and the favourites flag are loaded, because
            // its onPostExecute reads theme.content_font_color, theme.bar_color and isFav.
            showDataTask = new ShowDataTask();
            showDataTask.execute();

            progressDBLoad.setVisibility(View.GONE);
        }


    }

    /**
     * Shows msg in place of the sponsor list and hides the list progress indicator.
     */
    private void hideList(String msg) {

        default_text.setText(msg);
        default_text.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
    }

    /**
     * Builds sponsorsList and tabTitlesList in the background, then binds them to the pager and
     * tab strip on the UI thread.
     */
    private class ShowDataTask extends AsyncTask<Void, Void, Void> {
        List<SponsorDB> allSponsors;

        /**
         * Final list of distinct sponsor types, one per tab; stays null when the event has no
         * sponsors.
         */
        String[] strs;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDBLoad.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // Sorting by sequence first means the type order below follows the first appearance of
            // each type in sequence order.
            allSponsors = SponsorDB.find(SponsorDB.class, "event_id=?", event_id);
            Collections.sort(allSponsors, new SortListComparator());

            Log.e("sponsor Result Size::", "" + allSponsors.size());

            if (allSponsors.size() > 0) {
                sponsorsList = new ArrayList<>();

                // Collects the distinct sponsorType values as a comma-joined string. Example:
                // types Gold, Silver, Gold in that order give "Gold,Silver", since the second Gold
                // matches an existing entry and is skipped.
                String sponsorTypes_ = "";
                for(SponsorDB sponsorDB : allSponsors){

                    if(sponsorTypes_.isEmpty()){
                        sponsorTypes_ = sponsorDB.sponsorType;
                    }else {
                        Log.e("Result String:", "----"+sponsorTypes_+"-----");
                        // This local strs shadows the field; the field is assigned only after the
                        // loop ends.
                        String[] strs = sponsorTypes_.split(",");
                        if(strs.length > 0){
                            boolean hasSponsorType = false;
                            for(int i=0;i<strs.length;i++){
                                if(strs[i].equals(sponsorDB.sponsorType)){
                                    hasSponsorType = true;
                                }
                            }
                            if(!hasSponsorType){
                                sponsorTypes_ = sponsorTypes_+","+sponsorDB.sponsorType;
                            }
                        }else {
                            sponsorTypes_ = sponsorTypes_+","+sponsorDB.sponsorType;
                        }
                    }
                }

                Log.e("Result String::", "----------------------------"+sponsorTypes_);

                // Each entry of the field strs becomes one tab, in first-seen order.
                strs = sponsorTypes_.split(",");
                tabTitlesList = new ArrayList<>();
                if(strs.length>0){
                    for(int i=0;i<strs.length;i++){
                        Log.e("Result Item::", "----------------------------");
                        Log.e("Result EventId::", ""+event_id);
                        Log.e("Result sponsorType::", ""+strs[i]);
                        // Each type is queried again rather than filtered from allSponsors, then
                        // sorted by sequence within its group.
                        List<SponsorDB> sponsors = SponsorDB.find(SponsorDB.class, "event_id=? AND sponsor_type=?", event_id, strs[i]);
                        List<SponsorItem> itemList = new ArrayList<>();

                        Collections.sort(sponsors, new SortListComparator());
                        for(SponsorDB db: sponsors){
                            SponsorItem item = new SponsorItem();


                            // A sponsor counts as a favourite when a non-deleted row links it to
                            // the current user; the first matching row is kept as favDB.
                            List<UserFavoritesDB> userFavoritesDBs = UserFavoritesDB.find(UserFavoritesDB.class,"favoritable_type=? AND favoritable_id=? AND invitee_id=?  AND deleted=?", "Sponsor", db.sponsorId, sessionManager.getUserId(),"false");
                            Log.e("Size of Fav Query:: ", "-- "+ userFavoritesDBs.size());
                            item.sponsor = db;
                            if(userFavoritesDBs.size()>0){
                                item.isFav = true;
                                item.favDB = userFavoritesDBs.get(0);
                            }else {
                                item.isFav = false;
                            }
                            itemList.add(item);
                        }
                        // Title and group are appended together so both lists keep matching
                        // indexes.
                        tabTitlesList.add(strs[i]);
                        sponsorsList.add(new Sponsors(itemList, strs[i]));

                    }

                    // Pads only the first title toward the longest one. Example: "Gold" (4) and
                    // "Platinum" (8) give diff 4 and midVal 2. The loop runs midVal+1 = 3 times,
                    // adding one space on each side each time, so "Gold" ends at 10 characters.
                    int max  = 0;
                    for(String t: tabTitlesList){
                        if(max<t.length()){
                            max = t.length();
                        }
                    }

                    int diff = max - tabTitlesList.get(0).length();

                    if(diff>0){
                        int midVal = 0;
                        if(diff%2==0){
                            midVal = diff/2;
                        }else {
                            midVal = diff/2+1;
                        }
                        String t = tabTitlesList.get(0);

                        for (int i=0;i<=midVal;i++){
                            t = " "+t+" ";
                        }
                        tabTitlesList.set(0,t);

                    }

                    for(String t: tabTitlesList){
                        Log.e("String title :", "--"+t+"--");
                    }
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // strs is read only when sponsors exist, because it stays null otherwise and the &&
            // stops the check first.
            if (allSponsors.size() > 0 && strs.length>0) {


                adapter = new ViewpagerSponsorAdapter(((BCCMEventActivity) getActivity()).getSupportFragmentManager(), sponsorsList, tabTitlesList, theme.content_font_color, event_id, title, theme_id, isFav);
                pager.setAdapter(adapter);
                // Keeps every tab's page alive off-screen, so switching tabs does not recreate
                // them.
                pager.setOffscreenPageLimit(tabTitlesList.size());

                tabs.setDistributeEvenly(true);

                tabs.setTabTextColor(Color.parseColor("#000000"));
                tabs.setBackgroundColor(Color.parseColor("#EBEBEB"));


                tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                    @Override
                    public int getIndicatorColor(int position) {

                        // Every tab uses the same indicator color, the theme's bar_color.
                        return Color.parseColor(theme.bar_color);
                    }


                });


                currentPosition = 0;
                // Binding the tabs to the pager happens after the adapter is set, so the tab strip
                // reads the final titles.
                tabs.setViewPager(pager);

                progress.setVisibility(View.GONE);
            } else {
                hideList("No " + title + " available.");
            }

            progressDBLoad.setVisibility(View.GONE);
        }
    }

    /**
     * Orders sponsors by ascending sequence; equal sequences compare as 0, so the stable
     * Collections.sort keeps their query order.
     */
    public static class SortListComparator implements Comparator<SponsorDB> {

        @Override
        public int compare(SponsorDB c1, SponsorDB c2) {
            int returnVal = 0;

            if (c1.sequence < c2.sequence) {
                returnVal = -1;
            } else if (c1.sequence > c2.sequence) {
                returnVal = 1;
            } else if (c1.sequence == c2.sequence) {
                returnVal = 0;
            }
            return returnVal;
        }
    }

}
