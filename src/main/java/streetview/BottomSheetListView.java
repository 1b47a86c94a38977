/*
 * Provides a gallery grid for a bottom sheet that picks media and acts on the pick according to
 * the static mode GridGallery.what. It takes every touch itself. While it is scrolled away from
 * its top, it asks its parent not to intercept. On each touch it installs its click and long-click
 * listeners before the grid handles the event. A long click in modes 3 or 4 starts multi-select,
 * and later clicks toggle items up to 18 paths. Outside multi-select a click records one path and,
 * by mode, sets the pager background or opens a send or crop screen. All selection state lives in
 * GridGallery's static fields and is shared with that class.
 */
package streetview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.Toast;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.Main2;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;

public class BottomSheetListView extends GridView {
    /**
     * Context given at inflation; the click handler uses it to build the Main2 and FinalSender
     * intents.
     */
    Context context;



    public BottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

    }


    /**
     * Runs for every gesture, since onInterceptTouchEvent below takes all touches away from the
     * rows.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // While the grid shows anything but its very top, the parent is asked not to intercept, so
        // a drag scrolls the grid instead of moving the sheet; at the top the parent may take the
        // drag.
        if (canScrollVertically(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }


        // The listeners are set again on each touch event, before super.onTouchEvent runs, so they
        // are in place when the grid detects a click or long click from this event.
        super.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {


                // Multi-select exists only in modes 3 and 4; in any other mode a long click
                // changes nothing but is still consumed.
                if(GridGallery.what==3||GridGallery.what==4) {

                    // Entering multi-select resets Main2.imgrs, ticks the header checkbox, sets
                    // the flag, then toggles the pressed item; once the flag is on, later long
                    // clicks only refresh the count.
                    if (GridGallery.multiple == false) {
                        Main2.imgrs = new ArrayList<>();

                        GridGallery.checkBox.setChecked(true);
                        GridGallery.multiple = true;


                        // selected maps grid position to checked state; the row's checkbox,
                        // selectedPaths and this map are changed together so they stay in step.
                        if (GridGallery.selected.get(position) == false) {
                            CheckBox c = v.findViewById(R.id.imageView7);
                            c.setChecked(true);


                            GridGallery.selectedPaths.add(GridGallery.images.get(position).getMedia_path());
                            GridGallery.textok.setVisibility(View.VISIBLE);

                            GridGallery.selected.put(position, true);


                        } else {
                            CheckBox c = v.findViewById(R.id.imageView7);
                            c.setChecked(false);
                            GridGallery.selectedPaths.remove(GridGallery.images.get(position).getMedia_path());


                            GridGallery.selected.put(position, false);


                        }
                    }
                    // Shows how many paths are chosen, e.g. 3 after three items are ticked.
                    GridGallery.nfiles.setText(GridGallery.selectedPaths.size()+"");
                }



                // Returning true consumes the long click, so no ordinary click follows it.
                return true;
            }
        });


        super.setOnItemClickListener(new OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                // In multi-select a click toggles the item instead of opening it.
                if (GridGallery.multiple == true) {


                    if(GridGallery.what==3||GridGallery.what==4){
                        if (GridGallery.selected.get(position) == false) {

                            // The cap only limits adding: with 17 paths the click adds the 18th,
                            // with 18 it shows the toast and nothing changes; unticking is always
                            // allowed.
                            if (GridGallery.selectedPaths.size() < 18) {
                                GridGallery.selectedPaths.add(GridGallery.images.get(position).getMedia_path());
                                CheckBox c = v.findViewById(R.id.imageView7);
                                c.setChecked(true);
                                GridGallery.selected.put(position, true);
                                v.findViewById(R.id.imageView7).setVisibility(View.VISIBLE);
                            }else
                            {
                                Toast.makeText(parent.getContext(), "You cannot chose more than 18", Toast.LENGTH_LONG).show();
                            }




                        } else {
                            CheckBox c = v.findViewById(R.id.imageView7);
                            c.setChecked(false);
                            GridGallery.selected.put(position, false);
                            GridGallery.selectedPaths.remove(GridGallery.images.get(position).getMedia_path());

                        }

                        GridGallery.nfiles.setText(GridGallery.selectedPaths.size()+"");
                    }



                } else {

                    // A single pick replaces the recorded path first, then acts according to the mode.
                    GridGallery.selectedPaths.clear();
                    GridGallery.selectedPaths.add(GridGallery.images.get(position).getMedia_path());

                    // Mode 1 dismisses the sheet, sets the chosen image as the pager background
                    // and saves its path under image_de_fond_string with image_de_fond_int set to
                    // 0.
                    if (GridGallery.what == 1) {



                        GridGallery.bottomSheetDialog.dismiss();


                            // If decoding the file runs out of memory, the error is printed and
                            // the preferences are not written, since the edits come after the
                            // decode.
                            try {
                                MainActivity.mPager.setBackgroundDrawable(Drawable.createFromPath(GridGallery.images.get(position).getDirect_path()));
                                MainActivity.editor.putInt("image_de_fond_int", 0);
                                MainActivity.editor.putString("image_de_fond_string", GridGallery.images.get(position).getDirect_path());
                                MainActivity.editor.commit();
                            }catch (OutOfMemoryError e){

                                e.printStackTrace();
                            }

                    } else if(GridGallery.what==3){


                        // Mode 3 starts Main2 from chat_2.activity with request code 120, passing
                        // the media path as extra photo and int 1; Acforapp.links and Main2.imgr
                        // are set before the launch, and the sheet stays open.
                        Intent d = new Intent(context, Main2.class);
                        Acforapp.links = ".jpg";
                        Main2.imgr = Uri.parse(GridGallery.images.get(position).getMedia_path());
                        d.putExtra("int", 1);
                        d.putExtra("photo", GridGallery.images.get(position).getMedia_path());

                        chat_2.activity.startActivityForResult(d, 120);


                    }
                    else if(GridGallery.what==11){

                        // Mode 11 stores the image URI in Acforapp.imageUri, then opens the
                        // cropper with guidelines from Acforapp.activity and dismisses the sheet;
                        // below API 10 (GINGERBREAD_MR1) only the URI is stored.
                        Acforapp.imageUri = Uri.parse(GridGallery.images.get(position).getMedia_path());



                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    CropImage.activity(Acforapp.imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(Acforapp.activity);
                    GridGallery.bottomSheetDialog.dismiss();

                }
            }else if(GridGallery.what==4){
                        // Mode 4 starts FinalSender for result 120 from MainActivity.activity,
                        // then dismisses the sheet.
                        Intent d = new Intent(context, FinalSender.class);
                        Acforapp.links = ".mp4";

                        // VIDEO_URI gets the direct path only for items of type 1; any other type
                        // sets it to null.
                        Acforapp.VIDEO_URI=GridGallery.images.get(position).getType()==1?GridGallery.images.get(position).getDirect_path():null;
                        d.putExtra("int", 1);
                        d.putExtra("photo", GridGallery.images.get(position).getMedia_path());

                        MainActivity.activity.startActivityForResult(d, 120);

                        GridGallery.bottomSheetDialog.dismiss();



                    }else if(GridGallery.what==5){

                // Mode 5 crops through the cropper library on API 10 and above, dismissing the
                // sheet, and through Acforapp.doCrop below that, where the sheet is left open.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                    CropImage.activity(Uri.parse(GridGallery.images.get(position).getMedia_path()))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(chat_2.activity);
                    GridGallery.bottomSheetDialog.dismiss();

                }else{
                    Acforapp.doCrop(Uri.parse(GridGallery.images.get(position).getMedia_path()),chat_2.activity);
                }

            }

                }

            }
        });


        return super.onTouchEvent(event);
    }

    /**
     * Reports whether the grid is scrolled off its top: false for null or no children, true if the
     * first visible position is past 0 or the first row's top is offset; e.g. position 0 with top
     * 0 gives false, position 4 gives true.
     */
    public boolean canScrollVertically(AbsListView list) {
        if(list == null || list.getChildCount() == 0) {
            return false;
        } else {
            boolean notAtTop = (list.getFirstVisiblePosition() != 0) || (list.getChildAt(0).getTop() != 0);
            boolean atBottom = notAtTop && (list.getLastVisiblePosition() == list.getChildCount());
            return notAtTop || atBottom;
        }
    }

    /**
     * Returns true for every event, so rows never receive touches directly and each gesture goes
     * to onTouchEvent above.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
