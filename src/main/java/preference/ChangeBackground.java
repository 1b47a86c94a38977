/*
 * Lets the user pick the main screen's background from a grid in a bottom sheet. change builds the
 * sheet and sets this object as the grid's adapter, and getView draws one round image per entry of
 * backgrounds and attaches the click that acts on it. Entry 0 opens a gallery dialog and entry 1
 * clears the background. Each later entry is a drawable id that is applied to MainActivity.mPager
 * and saved by index through MainActivity's prefs editor.
 */
package preference;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.squareup.picasso.Picasso;

import customview.CircleTransform;

import streetview.GridGallery;

public class ChangeBackground extends BaseAdapter {
    /**
     * The order here is a stored contract: clicks save the position, not the drawable id, so
     * inserting or reordering entries changes which picture a saved index means. The first two
     * values are placeholders for the gallery and remove entries and are never loaded as
     * drawables.
     */
    public static   int[] backgrounds = {0, 1, R.drawable.blueb,R.drawable.rb,R.drawable.rb1,R.drawable.rb3,R.drawable.rb2,R.drawable.rb4};
    TextView textview;
    BottomSheetDialog dialog;
    Context context;
    GridView grid;
    public ChangeBackground(Context c){

       context=c;
    }
    /**
     * The parent view must contain R.id.textView48. Each call makes a new dialog and replaces the
     * dialog field, which the gallery click later dismisses.
     */
    public void change(View parentView){
        dialog= new BottomSheetDialog(context);
        dialog.setContentView(R.layout.backgrounds);
        grid=dialog.findViewById(R.id.b_list);
        textview=parentView.findViewById(R.id.textView48);
        grid.setAdapter(this);
        dialog.show();

    }

    @Override
    public int getCount() {
        return backgrounds.length;
    }

    @Override
    public Object getItem(int position) {
        return backgrounds[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Viewholder viewholder = new Viewholder();
        LayoutInflater inflater;
        // A recycled view carries its holder as a tag, so only fresh views are inflated; the child
        // views are still looked up again on every call.
        if (convertView == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.users_of_group, null);
            convertView.setTag(viewholder);
        } else {
            viewholder = (ChangeBackground.Viewholder) convertView.getTag();
        }

        // Locate the views
        viewholder.user_name = convertView.findViewById(R.id.textView18);
        viewholder.user_name.setVisibility(View.GONE);
        viewholder.user_photo = convertView.findViewById(R.id.user_icon);
        // Position 0 is handled by this separate if, and the chain that follows covers 1 and
        // above, so each position loads exactly one image.
        if(position==0 )
        {
            Picasso.get().load(com.hbb20.R.drawable.ic_arrow_drop_down_black_24dp).transform(new CircleTransform()).into(viewholder.user_photo);
        }
        if(position==1 )
        {
            Picasso.get().load(R.drawable.ic_action_remove).transform(new CircleTransform()).into(viewholder.user_photo);
        }
        else if(position > 1){
            Picasso.get().load(backgrounds[position]).transform(new CircleTransform()).into(viewholder.user_photo);
        }

        viewholder.user_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position >1) {
                    try{
                        // Example: tapping position 3 saves 3, empties image_de_fond_string and
                        // sets R.drawable.rb on the pager.
                        MainActivity.editor.putInt("image_de_fond_int",position);
                        MainActivity.editor.putString("image_de_fond_string","");
                        MainActivity.editor.commit();
                        MainActivity.mPager.setBackgroundResource(backgrounds[position]);
                    }
                    catch (java.lang.OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                }
                else if(position ==1){
                    // Stores 0, the gallery placeholder's index rather than a drawable index, then
                    // removes the pager's background.
                    MainActivity.editor.putInt("image_de_fond_int",0);
                    MainActivity.editor.putString("image_de_fond_string","");
                    MainActivity.editor.commit();
                    MainActivity.mPager.setBackgroundDrawable(null);

                }
                else if(position ==0){
                    // The sheet closes before the gallery dialog opens through MainActivity's
                    // shared fragment manager.
                    dialog.dismiss();
                    GridGallery gridGallery=new GridGallery();
                    gridGallery.showGridGallery(context,null,1);
                    gridGallery.show(MainActivity.supportfman, "Dialog");
                }
            }
        });

        return convertView;

    }
    class Viewholder {
        TextView user_name;
        ImageView user_photo;

    }

}
