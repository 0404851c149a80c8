/*
 * Picks display colors for text from a color array resource and shows a snackbar that has one
 * action button.
 */
package app.ui.helpers;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import app.core.ui.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

public final class ColorHelper {
    /**
     * The color comes from where the first non-blank character sits in a fixed character string,
     * taken modulo 15 as an index into the default_colors array.
     */
    public static final int colorFor(String text, Context activity) {
        int[] rainbowColors = activity.getResources().getIntArray(R.array.default_colors);
        int colorPosition = 0;
        String firstChar = " ";
        // Null or blank text keeps the single-space placeholder, which is looked up like any other
        // character.
        if (text != null && text.length() > 0 && StringsKt.trim(text).toString().length() > 0) {
            firstChar = String.valueOf(StringsKt.trim(text).toString().charAt(0));
        }
        // The search is case sensitive, so "a" is found at 10 and "A" at 36, giving positions 10
        // and 6 after modulo 15.
        int alphabetIndex = StringsKt.indexOf("qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789.+-*/=`!@#$%&()_ ", firstChar, 0, false);
        // A character not in the string returns -1 and leaves position 0, the first color.
        if (alphabetIndex > -1) {
            colorPosition = alphabetIndex % 15;
        }
        try {
            return rainbowColors[colorPosition];
        } catch (Exception e) {
            return rainbowColors[0];
        }
    }

    public static final void showSnackbar(View view, String title, String action, final Function0<Unit> confirmAction) {
        // The snackbar stays up for the long duration. Tapping the action runs confirmAction.
        Snackbar snackbar = Snackbar.make(view, title, Snackbar.LENGTH_LONG).setAction(action, new View.OnClickListener() {
            @Override
            public final void onClick(View clickedView) {
                confirmAction.invoke();
            }
        });
        snackbar.show();
    }
}
