/*
 * Immutable value pairing a tab's title and icon resource with the fragment it displays; Home
 * builds one per tab and passes the list to the pager adapter.
 */
package com.norroria.home.bean.menu;

import android.support.v4.app.Fragment;

public class MenuItem {

    private final String title;
    private final int iconResourceId;
    private final Fragment fragment;

    public MenuItem(String title, int iconResourceId, Fragment fragment) {
        this.title = title;
        this.iconResourceId = iconResourceId;
        this.fragment = fragment;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public String getTitle() {
        return title;
    }

    public Fragment getFragment() {
        return fragment;
    }

}
