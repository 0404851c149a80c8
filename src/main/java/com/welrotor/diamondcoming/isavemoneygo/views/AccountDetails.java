/*
 * An empty class with only a no-argument constructor and no state.
 */
package com.welrotor.diamondcoming.isavemoneygo.views;

public class AccountDetails {

    public AccountDetails() {
    }
}
