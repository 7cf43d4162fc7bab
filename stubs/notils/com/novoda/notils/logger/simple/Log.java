/*
 * Stand-in for com.novoda.notils, which no registry here serves: only the members this app calls.
 */
package com.novoda.notils.logger.simple;

import java.util.Arrays;

public final class Log {

    private static final String TAG = "Norroria";

    private Log() {
    }

    /**
     * Logs every argument, strings, booleans and exceptions alike, as one error line.
     */
    public static void e(Object... messages) {
        android.util.Log.e(TAG, Arrays.deepToString(messages));
    }
}
