package chat.app.magrotte;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

/**
 * List adapter for menus (AlertDialog.Builder.setAdapter, settings list): each row shows its
 * text with the drawable of the same index on its left. items and drawableIds are parallel
 * arrays.
 */
public class ArrayAdapterWithIcon extends ArrayAdapter<String> {

    private final List<Integer> images;

    public ArrayAdapterWithIcon(Context context, String[] items, Integer[] drawableIds) {
        super(context, android.R.layout.select_dialog_item, items);
        this.images = Arrays.asList(drawableIds);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        TextView textView = view.findViewById(android.R.id.text1);
        textView.setCompoundDrawablesWithIntrinsicBounds(images.get(position), 0, 0, 0);
        textView.setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getContext().getResources().getDisplayMetrics()));
        return view;
    }
}
