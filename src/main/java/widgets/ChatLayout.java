package widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Message bubble of the comments page (chat_comments, chat_view): holds the message text and
 * time; chat_2 gives it the incoming or outgoing bubble background.
 */
public class ChatLayout extends RelativeLayout {

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
