/*
 * Groups callbacks that deliver either a list of Payer objects or a single Payer.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Payer;

import java.util.ArrayList;

public class PayerListeners {
    public interface OnPayersReadListener{
        void onRead(ArrayList<Payer> payers);
    }
    public interface OnPayerReadListener{
        void onRead(Payer payer);
    }
}
