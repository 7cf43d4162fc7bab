/*
 * Draws an icon tab for each page of a ViewPager whose adapter is an ActionBarPagerAdapter, and
 * paints a strip under the selected tab. setViewPager builds the tabs and registers this view as
 * the pager's page listener. The scroll and select callbacks store a page index and a fraction,
 * and onDraw turns them into the strip's position. A tab click sets the pager's current item,
 * which moves the strip through those same callbacks.
 */
package com.norroria.actionbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The tab strip of the custom action bar: one icon tab per page of the ViewPager, with a strip
 * under the selected tab that follows the pager as it moves.
 */
public class TabBarView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int STRIP_HEIGHT_DP = 3;
    private final Paint stripPaint = new Paint();
    private ViewPager viewPager;
    private int position;
    private float offset;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout is a view group and skips onDraw by default; without this the strip would
        // never be painted.
        setWillNotDraw(false);
    }

    public void setStripColor(int color) {
        stripPaint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // The cast means this must be called after the pager has an ActionBarPagerAdapter; any
        // other adapter throws ClassCastException.
        ActionBarPagerAdapter adapter = (ActionBarPagerAdapter) pager.getAdapter();
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView tab = new ImageView(getContext());
            tab.setImageResource(adapter.getPageIconResId(i));
            tab.setOnClickListener(tabClicked);
            // A width of 0 with weight 1 shares the bar's width equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        position = pager.getCurrentItem();
    }

    private final OnClickListener tabClicked = new OnClickListener() {
        @Override
        public void onClick(View tab) {
            viewPager.setCurrentItem(indexOfChild(tab));
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = getChildAt(position);
        if (tab == null) {
            return;
        }
        // Slides the strip by the fraction scrolled: with tabs 100 px wide, position 1 and offset
        // 0.25 give left = 100 + 0.25 × 100 = 125.
        float left = tab.getLeft() + offset * tab.getWidth();
        // Converts 3 dp to pixels, for example 6 px at a density of 2.
        float stripHeight = STRIP_HEIGHT_DP * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - stripHeight, left + tab.getWidth(), getHeight(), stripPaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        this.offset = 0;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
