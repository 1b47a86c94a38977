/*
 * Supplies list rows from a database cursor: each row is inflated from the items_row layout and,
 * when bound to a record, has its attachment and deletion icons hidden.
 */
package customview;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chat.app.magrotte.R;

public class ItemAdapter extends CursorAdapter {

    private LayoutInflater mLayoutInflater;
    private Context mContext;

    public ItemAdapter(Context context, Cursor c) {
        super(context, c);
        this.mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent is passed only so the row gets its layout parameters; attachToRoot is false
        // because the list view attaches each returned row itself.
        return mLayoutInflater.inflate(R.layout.items_row, parent, false);
    }

    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {
        final TextView incomingText = view.findViewById(R.id.item_text);
        final TextView incomingDate = view.findViewById(R.id.item_date);
        final ImageView incomingAttachment = view.findViewById(R.id.item_attachment);
        final ImageView incomingDeletion = view.findViewById(R.id.item_deletion);

        // INVISIBLE, unlike GONE, keeps the icons' space in the row, so every row keeps the same
        // layout with the icons hidden.
        incomingAttachment.setVisibility(View.INVISIBLE);
        incomingDeletion.setVisibility(View.INVISIBLE);

    }
}
