/*
 * Builds one SponsorPage per Sponsors entry. getItem turns that entry's SponsorItems into display
 * names and hands them, with the colour string, to the page through its arguments Bundle.
 * FragmentStatePagerAdapter may destroy a page and create it again later, and the arguments let
 * the new page rebuild its list. getCount and getPageTitle index sponsorsList and tabTitlesList by
 * the same position, so the two lists must line up.
 */
package com.quarafen.psmeet2017.BCCMEvent.Adapter;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarafen.psmeet2017.BCCMEvent.Model.SponsorItem;
import com.quarafen.psmeet2017.BCCMEvent.Model.Sponsors;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per sponsor type, titled by its tab title, listing that type's sponsors in the theme's
 * colour; a favourite is marked with a star when the event's favourites icon is active (isFav).
 */
public class ViewpagerSponsorAdapter extends FragmentStatePagerAdapter {

    private final List<Sponsors> sponsorsList;
    private final List<String> tabTitlesList;
    private final String color;
    /**
     * Event-level switch; when false, no sponsor gets a star whatever its own flag says.
     */
    private final boolean isFav;

    public ViewpagerSponsorAdapter(FragmentManager fm, List<Sponsors> sponsorsList, List<String> tabTitlesList, String color,
                                   String event_id, String title, String theme_id, boolean isFav) {
        super(fm);
        this.sponsorsList = sponsorsList;
        this.tabTitlesList = tabTitlesList;
        this.color = color;
        this.isFav = isFav;
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<String> names = new ArrayList<>();
        for (SponsorItem item : sponsorsList.get(position).list) {
            // A star is added only when both flags are true; for example, with isFav false and
            // item.isFav true the name is shown bare.
            names.add(isFav && item.isFav ? item.sponsor.name + "  \u2605" : item.sponsor.name);
        }
        Bundle args = new Bundle();
        args.putStringArrayList("names", names);
        args.putString("color", color);
        Fragment page = new SponsorPage();
        page.setArguments(args);
        return page;
    }

    @Override
    public int getCount() {
        // Page count follows sponsorsList alone, so tabTitlesList must hold at least this many
        // titles or getPageTitle throws.
        return sponsorsList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitlesList.get(position);
    }

    /** One tab's page: the sponsors' names ("names") in the theme's colour ("color"). */
    public static class SponsorPage extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The colour string travels unparsed in the Bundle and is parsed on each view
            // creation; final so the anonymous adapter below can capture it.
            final int color = Color.parseColor(getArguments().getString("color"));
            ListView list = new ListView(getActivity());
            // The anonymous ArrayAdapter exists only to recolour each row that the base adapter
            // builds from the names list.
            list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getArguments().getStringArrayList("names")) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView row = (TextView) super.getView(position, convertView, parent);
                    row.setTextColor(color);
                    return row;
                }
            });
            return list;
        }
    }
}
