package dorlarix;

import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen measures shared by the chat screens.
 */
public class AndroidUtilities {

    /**
     * Width (x) and height (y) of the display in pixels, read once from the display metrics.
     */
    public static Point displaySize = new Point();
    /**
     * Height of the status bar in pixels; chat_2.Tab2 sets it when its view is built.
     */
    public static int statusBarHeight = 0;

    static {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        displaySize.set(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Converts density-independent pixels to pixels, rounding up: 16 gives 32 at density 2.
     */
    public static int dp(float value) {
        return (int) Math.ceil(Resources.getSystem().getDisplayMetrics().density * value);
    }
}
