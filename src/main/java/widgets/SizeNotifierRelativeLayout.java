package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the chat page that declares how a listener (chat_2.Tab2) is told the keyboard
 * height. The app never creates one or sets a listener on it, so it holds no listener itself.
 */
public class SizeNotifierRelativeLayout extends RelativeLayout {

    /**
     * Told the keyboard height in pixels, 0 when the keyboard is hidden.
     */
    public interface SizeNotifierRelativeLayoutDelegate {
        void onSizeChanged(int height);
    }

    public SizeNotifierRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
