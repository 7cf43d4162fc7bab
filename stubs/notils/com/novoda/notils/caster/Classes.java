/*
 * Stand-in for com.novoda.notils, which no registry here serves: only the members this app calls.
 */
package com.novoda.notils.caster;

public final class Classes {

    private Classes() {
    }

    /**
     * Casts to whatever type the caller assigns the result to; a wrong type throws ClassCastException there.
     */
    @SuppressWarnings("unchecked")
    public static <T> T from(Object object) {
        return (T) object;
    }
}
