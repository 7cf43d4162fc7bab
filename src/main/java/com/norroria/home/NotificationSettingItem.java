/*
 * Settings row type for the pull-notification toggle, adding nothing beyond its title.
 */
package com.norroria.home;

public class NotificationSettingItem extends SettingItem {

    public NotificationSettingItem(String title) {
        super(title);
    }

}
