/*
 * Backs the ViewPager with a list of MenuItems. Each position's page is its MenuItem's fragment,
 * and TabBarView reads getPageIconResId to draw one icon tab per page, so the list's order sets
 * both the pages and the tabs.
 */
package com.norroria.actionbar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norroria.home.bean.menu.MenuItem;

import java.util.List;

/**
 * One page per MenuItem: its own fragment, and its icon for the TabBarView.
 */
public class ActionBarPagerAdapter extends FragmentPagerAdapter {

    /**
     * Read by position on every call, so its size and order must match the pages the pager already
     * shows.
     */
    private final List<MenuItem> menuItems;

    public ActionBarPagerAdapter(FragmentManager fragmentManager, List<MenuItem> menuItems) {
        super(fragmentManager);
        this.menuItems = menuItems;
    }

    @Override
    public Fragment getItem(int position) {
        return menuItems.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    public int getPageIconResId(int position) {
        return menuItems.get(position).getIconResourceId();
    }
}
