/*
 * Adapts a String array into list rows; each row shows the title from web, a count from arrnb and
 * a picture loaded from the file path in imageId, all read at the same position.
 */
package splinter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import chat.app.magrotte.R;

public class CustomList extends ArrayAdapter<String>{
    private final Activity context;
    private final String[] web;
    private final String[] imageId;
    Integer[] arrnb;
    String[] arrmg;
    String[] arrid;
    String[] channelid;
    /**
     * All three arrays are read with the row's position, so imageId and arrnb must be at least as
     * long as web, which sets the row count.
     */
    public CustomList(Activity context,
    		String[] web,String[] imageId,Integer[] arrnb) {
        super(context, R.layout.list_item, web);
        this.context = context;
        this.web = web;
        this.imageId = imageId;
        this.arrnb=arrnb;
    }
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        // A new row is inflated on every call; the passed-in view is not reused.
        View rowView= inflater.inflate(R.layout.list_item, null, true);
        TextView txtTitle = rowView.findViewById(R.id.piddd);
        TextView countView = rowView.findViewById(R.id.named);
        ImageView imageView = rowView.findViewById(R.id.img44);
        txtTitle.setText(web[position]);
        
        // A null entry in arrnb shows as the text "null".
        countView.setText(String.valueOf(arrnb[position]));
        // createFromPath gives null for a null or unreadable path, which leaves the image view
        // empty.
        imageView.setImageDrawable(Drawable.createFromPath(imageId[position]));
        
        return rowView;
    }
}
