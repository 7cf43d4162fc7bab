/*
 * Stand-in for com.novoda.notils, which no registry here serves: only the members this app calls.
 */
package com.novoda.notils.caster;

import android.app.Activity;
import android.view.View;

public final class Views {

    private Views() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        return (T) view.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(Activity activity, int id) {
        return (T) activity.findViewById(id);
    }
}
