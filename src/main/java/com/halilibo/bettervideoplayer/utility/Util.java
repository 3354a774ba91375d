/*
 * Static helpers for the player: formatting a millisecond duration as a clock string and resolving
 * a drawable from a theme attribute.
 */
package com.halilibo.bettervideoplayer.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Util {

    /**
     * Hours, minutes and seconds are each total counts, so each lower part subtracts the whole
     * larger units. For example, 3,725,000 ms gives 1 h, 62 min and 3725 s, printed as 01:02:05,
     * or -01:02:05 with the arrow flag. Under an hour only mm:ss is shown, so 125,000 ms gives
     * 02:05.
     */
    public static String getDurationString(long millis, boolean withLeftArrow) {
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);

        if (hours > 0) {
            return String.format(Locale.getDefault(),
                    "%s%02d:%02d:%02d",
                    (withLeftArrow ? "-" : ""),
                    hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes)
            );
        } else {
            return String.format(Locale.getDefault(),
                    "%s%02d:%02d",
                    (withLeftArrow ? "-" : ""),
                    minutes,
                    seconds - TimeUnit.MINUTES.toSeconds(minutes)
            );
        }
    }

    public static Drawable resolveDrawable(Context context, int attribute) {
        return resolveDrawable(context, attribute, null);
    }
    /**
     * Reads the attribute from the current theme and recycles the TypedArray in finally, even if
     * getDrawable throws. The default replaces only a null result, and the public overload passes
     * null, so the caller may get null.
     */
    private static Drawable resolveDrawable(Context context, int attribute, Drawable defDrawable) {
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[]{attribute});
        try {
            Drawable drawable = typedArray.getDrawable(0);
            return drawable == null && defDrawable != null ? defDrawable : drawable;
        } finally {
            typedArray.recycle();
        }
    }
}
