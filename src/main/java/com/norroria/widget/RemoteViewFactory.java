/*
 * The widget's list adapter binds to this service, which creates a new ListItemProvider for each
 * binding intent and passes on the widget id that the intent carries.
 */
package com.norroria.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class RemoteViewFactory extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new ListItemProvider(getApplicationContext(), intent);
    }

}
