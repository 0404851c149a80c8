/*
 * Groups callbacks that deliver either a list of Payee objects or a single Payee.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Payee;

import java.util.ArrayList;

public class PayeeListeners {
    public interface OnPayeesReadListener{
        void onRead(ArrayList<Payee> payees);
    }
    public interface OnPayeeReadListener{
        void onRead(Payee payee);
    }
}
