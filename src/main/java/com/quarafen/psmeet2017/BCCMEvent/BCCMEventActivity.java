package com.quarafen.psmeet2017.BCCMEvent;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quarafen.psmeet2017.R;

/**
 * The event's home: its options screen lists the event's screens, and the chosen one opens into
 * fragmentLayout. Started with the extras "EventsDB Id" and "Theme Id", which the screens read.
 */
public class BCCMEventActivity extends FragmentActivity {

    /** Set to false by a screen that opens one of its own details. */
    public boolean gotoBack;
    private ListView optionsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bccm_event);

        final String[] titles = getResources().getStringArray(R.array.event_screens);
        final String[] screens = getResources().getStringArray(R.array.event_screen_fragments);
        optionsList = (ListView) findViewById(R.id.optionsList);
        optionsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        optionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putString("title", titles[position]);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.animator.enter_anim, R.animator.exit_anim)
                        .replace(R.id.fragmentLayout, Fragment.instantiate(BCCMEventActivity.this, screens[position], args))
                        .addToBackStack(titles[position]).commit();
            }
        });
        // The options screen shows whenever no screen is open over it.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                optionsList.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** A tap on the view closes every open screen and returns to the options screen. */
    public static void showOptionsScreen(View view, final FragmentManager fm) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        Fragment shown = getFragmentManager().findFragmentById(R.id.fragmentLayout);
        if (shown instanceof StampRallyFragment) {
            ((StampRallyFragment) shown).backPress();
        } else if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
