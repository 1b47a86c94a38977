/*
 * Builds the rows of the crop-app chooser in code rather than from a layout resource. Each row is
 * a horizontal LinearLayout holding an ImageView for the option's icon, then a TextView for its
 * title. getView builds a row only when no recycled view is passed in, then fills both children
 * for the position, so the binding depends on the child order set at creation.
 */
package splinter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter of the crop-app chooser: each row shows the app's icon and its title.
 */
public class CropOptionAdapter extends ArrayAdapter<CropOption> {

    public CropOptionAdapter(Context context, ArrayList<CropOption> options) {
        super(context, 0, options);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row must be one this adapter built, since its children are cast to ImageView
        // and TextView by index below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            int padding = dp(8);
            row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            ImageView icon = new ImageView(getContext());
            row.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
            TextView title = new TextView(getContext());
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setPadding(padding, 0, 0, 0);
            row.addView(title, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        CropOption option = getItem(position);
        ((ImageView) row.getChildAt(0)).setImageDrawable(option.icon);
        ((TextView) row.getChildAt(1)).setText(option.title);
        return row;
    }

    private int dp(int value) {
        // Converts dp to pixels for this screen and truncates, so 48 at density 1.5 gives 72.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
