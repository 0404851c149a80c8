/*
 * Callback for an asynchronous token lookup: read receives the token, and error reports failure.
 */
package com.welrotor.diamondcoming.isavemoneygo.login.tokenRegistration;

public interface OnTokenRead {
    abstract void read(String token);

    abstract void error();
}
