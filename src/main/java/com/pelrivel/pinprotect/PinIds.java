/*
 * Alias for the ids of the PIN entry and lock screens. These include ten digit buttons, backspace,
 * the message and status texts, and fingerprint, cancel and sign-out buttons.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class PinIds {
    public static final int digitButton0 = R.id.digitButton0;
    public static final int digitButton1 = R.id.digitButton1;
    public static final int digitButton2 = R.id.digitButton2;
    public static final int digitButton3 = R.id.digitButton3;
    public static final int digitButton4 = R.id.digitButton4;
    public static final int digitButton5 = R.id.digitButton5;
    public static final int digitButton6 = R.id.digitButton6;
    public static final int digitButton7 = R.id.digitButton7;
    public static final int digitButton8 = R.id.digitButton8;
    public static final int digitButton9 = R.id.digitButton9;
    public static final int backspaceButton = R.id.backspaceButton;
    public static final int pinMessage = R.id.pinMessage;
    public static final int fingerprintButton = R.id.fingerprintButton;
    public static final int cancelButton = R.id.cancelButton;
    /**
     * Four dot positions, each with an empty and a filled view, so showing how many digits are
     * entered means toggling one of each pair.
     */
    public static final int emptyDot1 = R.id.emptyDot1;
    public static final int filledDot1 = R.id.filledDot1;
    public static final int emptyDot2 = R.id.emptyDot2;
    public static final int filledDot2 = R.id.filledDot2;
    public static final int emptyDot3 = R.id.emptyDot3;
    public static final int filledDot3 = R.id.filledDot3;
    public static final int emptyDot4 = R.id.emptyDot4;
    public static final int filledDot4 = R.id.filledDot4;
    public static final int statusText = R.id.statusText;
    public static final int signOutButton = R.id.signOutButton;
}
