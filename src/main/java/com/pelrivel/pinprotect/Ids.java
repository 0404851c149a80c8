/*
 * Alias for the ids of the older PIN pad layout: ten digit keys, the "#" and "C" keys, the
 * entered-password text, the mismatch message, the save and cancel buttons, and the title.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class Ids {
    public static final int pad_0 = R.id.pad_0;
    public static final int pad_1 = R.id.pad_1;
    public static final int pad_2 = R.id.pad_2;
    public static final int pad_3 = R.id.pad_3;
    public static final int pad_4 = R.id.pad_4;
    public static final int pad_5 = R.id.pad_5;
    public static final int pad_6 = R.id.pad_6;
    public static final int pad_7 = R.id.pad_7;
    public static final int pad_8 = R.id.pad_8;
    public static final int pad_9 = R.id.pad_9;
    /**
     * The two pad keys that are not digits, named after the symbols they stand for.
     */
    public static final int pad_sharp = R.id.pad_sharp;
    public static final int pad_c = R.id.pad_c;
    public static final int text_password = R.id.text_password;
    public static final int pin_not_match = R.id.pin_not_match;
    public static final int btn_save_pin = R.id.btn_save_pin;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int title = R.id.title;
}
