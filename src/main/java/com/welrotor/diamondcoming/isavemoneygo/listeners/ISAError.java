/*
 * Plain holder for an error code, description and message passed to error callbacks.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

public class ISAError {
    public int errorCode;
    public String description;
    public String message;
}
