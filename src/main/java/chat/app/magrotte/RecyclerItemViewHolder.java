/*
 * Holds the views of one recycler_item row and fills them. newInstance finds the title, count, cur
 * and icon views by id and builds the holder. setItem then writes the three texts and shows either
 * the given Drawable or a resource loaded through Picasso. The listener field is static, so all
 * holders share one IMyViewHolderClicks. newInstance passes its current value back into the
 * constructor, which stores it again.
 */
package chat.app.magrotte;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

class RecyclerItemViewHolder extends RecyclerView.ViewHolder {


    private final TextView mItemTextView;
    private final TextView mcount;
    private final TextView cur;
    private final ImageView icon;
    public static IMyViewHolderClicks mListener;
    Context context;

    public static RecyclerItemViewHolder newInstance(View parent) {
        TextView itemTextView = parent.findViewById(R.id.itemTextView);
        TextView mcount = parent.findViewById(R.id.mcount);
        ImageView icon = parent.findViewById(R.id.micon);
        TextView cur = parent.findViewById(R.id.curo);
        return new RecyclerItemViewHolder(parent, itemTextView, mcount, cur, icon, mListener);
    }


    public RecyclerItemViewHolder(final View parent, TextView itemTextView, TextView count, TextView cur, ImageView icon, IMyViewHolderClicks listener) {
        super(parent);
        mListener = listener;
        this.mItemTextView = itemTextView;
        this.mcount = count;
        this.cur = cur;
        this.icon = icon;

    }


    public interface IMyViewHolderClicks {
        void onPotato(View caller);

        void onTomato(ImageView callerImage);

    }


    /**
     * A non-null Drawable is shown as is. Otherwise drawableId must be an Integer resource id, because
     * the (int) cast unboxes it and any other type throws ClassCastException.
     */
    public void setItem(CharSequence title, CharSequence countText, CharSequence curText, Drawable drawable, Object drawableId) {

        mItemTextView.setText(title);
        mcount.setText(countText);
        cur.setText(curText);
        if (drawable != null) {
            icon.setImageDrawable(drawable);
        } else {

            // fit() makes Picasso wait until the ImageView is measured and resize the image to its
            // bounds. centerCrop fills those bounds and trims the overflow.
            Picasso.get().load((int) drawableId).fit().centerCrop().into(icon);
        }


    }
}
