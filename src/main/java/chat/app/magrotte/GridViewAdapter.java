package chat.app.magrotte;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import widgets.ImageItem;

/**
 * Image grid adapter of MediaGridView: each cell is the given layout, whose ImageView
 * {@code @android:id/icon} shows the item's image and TextView {@code @android:id/text1} its
 * title. A null list is taken as empty (MediaGridView passes null).
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private final int layoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data) {
        super(context, layoutResourceId, data != null ? data : new ArrayList<ImageItem>());
        this.layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((ImageView) row.findViewById(android.R.id.icon)).setImageBitmap(item.getImage());
        return row;
    }
}
