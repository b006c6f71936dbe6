/*
 * Declares a single callback method with no arguments and no result.
 */
package com.bradalin.pack;

public interface SimpleCallback {
    void onCallback();
}
