/*
 * Stand-in for com.novoda.notils, which no registry here serves: only the members this app calls.
 */
package com.novoda.notils.exception;

public class DeveloperError extends RuntimeException {

    public DeveloperError(String message) {
        super(message);
    }
}
