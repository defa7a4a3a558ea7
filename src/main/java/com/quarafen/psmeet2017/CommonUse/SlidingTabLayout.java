/*
 * setViewPager builds one TextView tab per page title from the pager's adapter, makes each tab's
 * click select its page, and on each page change centres the selected tab and redraws the strip.
 * TabStrip draws the underline from the pager's current item, so the indicator follows whatever
 * page is shown. setDistributeEvenly must come before setViewPager, because tab widths are chosen
 * only while tabs are built. setTabTextColor and setCustomTabColorizer take effect at any time.
 */
package com.quarafen.psmeet2017.CommonUse;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one tab per page title; a tap on a tab shows its page, and the
 * selected tab is underlined in the colour its TabColorizer gives.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabColorizer tabColorizer;
    private boolean distributeEvenly;
    /**
     * Default tab text colour; it also colours the underline when no TabColorizer is set.
     */
    private int tabTextColor = Color.BLACK;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport lets evenly weighted tabs stretch across the full width when they fit on
        // screen.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /** Tabs share the width equally instead of each taking its title's width. */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabTextColor(int color) {
        tabTextColor = color;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ((TextView) tabStrip.getChildAt(i)).setTextColor(color);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(final ViewPager viewPager) {
        this.viewPager = viewPager;
        // Tabs from any earlier pager are removed first, so tab indexes match the new adapter's
        // positions.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // 12 dp converted to pixels; for example, a density of 2.0 gives 24 px of padding on each
        // side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(tabTextColor);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share; otherwise each tab takes its
            // title's width.
            tabStrip.addView(tab, distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                View tab = tabStrip.getChildAt(position);
                // Scrolls so the selected tab sits mid-view; for example, a tab at left 300 and
                // 100 wide in a 400-wide view gives 300 - (400 - 100) / 2 = 150.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                tabStrip.invalidate();
            }
        });
    }

    /** The tabs, with the selected one underlined. */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        /**
         * The underline is 3 dp tall, converted to pixels once per strip.
         */
        private final int thickness = (int) (3 * getResources().getDisplayMetrics().density);

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default, and this turns drawing back on so the
            // underline appears.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Nothing is drawn before a pager is attached or while there are no tabs.
            if (viewPager == null || getChildCount() == 0) return;
            int selected = viewPager.getCurrentItem();
            View tab = getChildAt(selected);
            paint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(selected) : tabTextColor);
            // The underline spans the selected tab's width along the bottom thickness pixels of
            // the strip.
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
        }
    }
}
