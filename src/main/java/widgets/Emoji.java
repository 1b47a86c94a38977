package widgets;

import android.graphics.Paint;

/**
 * Emoji rendering for message texts. The texts already hold unicode emoji, which the system font
 * draws, and the app bundles no emoji pictures, so nothing is replaced.
 */
public class Emoji {

    /**
     * Returns cs unchanged; fontMetrics and size (in pixels) would size emoji pictures.
     */
    public static CharSequence replaceEmoji(CharSequence cs, Paint.FontMetricsInt fontMetrics, int size) {
        return cs;
    }
}
