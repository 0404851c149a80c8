/*
 * Aliases for the PIN module's string resources. They cover PIN confirmation, a mismatch, a wrong
 * PIN, and the title, subtitle and negative button text of the biometric prompt.
 */
package com.pelrivel.pinprotect;

import com.welrotor.diamondcoming.isavemoneygo.R;

public final class PinStrings {
    public static final int confirmPin = R.string.confirmPin;
    public static final int pinsDoNotMatch = R.string.pinsDoNotMatch;
    public static final int wrongPin = R.string.wrongPin;
    public static final int biometricTitle = R.string.biometricTitle;
    public static final int biometricSubtitle = R.string.biometricSubtitle;
    public static final int biometricNegative = R.string.biometricNegative;
}
