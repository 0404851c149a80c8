/*
 * Maps a first character to one of nine avatar color drawables so the same letter always gets the
 * same color.
 */
package app.ui.helpers;

import android.content.Context;
import android.graphics.drawable.Drawable;

import app.format.ResourceUtils;
import app.core.ui.R;
import kotlin.text.StringsKt;

public final class LetterAvatar {
    private final String alphabet;
    private final Context context;

    public LetterAvatar(Context context) {
        this.context = context;
        this.alphabet = "QWERTYUIOPASDFGHJKLZXCVBNM1234567890qwertyuiopasdfghjklzxcvbnm";
    }

    /**
     * The alphabet holds uppercase letters, then digits, then lowercase letters. Each lowercase
     * letter sits 36 places after its uppercase form, and 36 modulo 9 is 0, so case never changes
     * the color.
     */
    private final int alphabetIndex(String firstChar) {
        int i = StringsKt.indexOf(this.alphabet, firstChar, 0, false);
        // A character outside the alphabet gets slot 0.
        if (i == -1) {
            return 0;
        }
        // For example, "A" at index 10 and "a" at index 46 both give 1, which selects
        // avatar_color_2.
        return i % 9;
    }

    public final Drawable letterDrawable(String firstChar) {
        // The slot order is fixed, so reordering this array changes the color every existing
        // letter gets.
        int[] avatarColors = {R.color.avatar_color_5, R.color.avatar_color_2, R.color.avatar_color_8,
                R.color.avatar_color_3, R.color.avatar_color_9, R.color.avatar_color_7, R.color.avatar_color_1,
                R.color.avatar_color_6, R.color.avatar_color_4};
        return ResourceUtils.getDrawableCompat(avatarColors[alphabetIndex(firstChar)], this.context.getResources());
    }
}
