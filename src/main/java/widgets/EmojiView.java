package widgets;

import android.content.Context;
import android.view.View;

/**
 * Emoji keyboard panel shown by chat_2 as a window above the keyboard.
 */
public class EmojiView extends View {

    public EmojiView(Context context) {
        super(context);
    }

    /**
     * Redraws the panel, as chat_2 asks when the emoji set changes.
     */
    public void invalidateViews() {
        invalidate();
    }
}
