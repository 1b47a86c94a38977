/*
 * Reports on every measure pass whether the soft keyboard seems to be shown. It compares the
 * height offered to this layout with the screen height below the status bar, so the context must
 * be an Activity.
 */
package streetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import dorlarix.AndroidUtilities;

public class LinearDetector extends LinearLayout {

    public interface Listener {
        void onSoftKeyShown(boolean shown);
    }

    private Listener listener;

    public LinearDetector(Context context) {
        super(context);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int proposedHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        final Activity activity = (Activity) getContext();
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
        // For example, a 1920 pixel screen with a 72 pixel status bar and a proposed height of
        // 1000 gives 848, which is above 10 dp, so shown is true.
        int diff = (screenHeight - statusBarHeight) - proposedHeight;
        if (listener != null)
            listener.onSoftKeyShown(diff > AndroidUtilities.dp(10));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
