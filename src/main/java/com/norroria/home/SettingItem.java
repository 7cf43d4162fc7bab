/*
 * Holds the title shown for one row of the settings list.
 */
package com.norroria.home;

public class SettingItem {

    public final String title;

    public SettingItem(String title) {
        this.title = title;
    }
}
