/*
 * Inflates the stickers_view layout into this LinearLayout on construction, using the AppData
 * context rather than the one passed in; setListener stores a listener that this class never
 * calls.
 */
package widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;

public class StickersView extends LinearLayout {

    /**
     * Set by init to AppData.getAppContext(); the constructor's context goes only to super.
     */
    Context Pcontext;

    public StickersView(Context context) {
        super(context);
        init();
    }

    private void init() {
        // The layout is inflated into this view, as its child.
        LayoutInflater.from(Pcontext = AppData.getAppContext()).inflate(R.layout.stickers_view, this);
    }

    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        public void onEmojiSelected(String emoji);
        public void onBackspace();
    }
}
