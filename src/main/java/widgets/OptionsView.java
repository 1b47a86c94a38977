/*
 * Builds a white vertical panel holding one seven-column GridView of five icon cells. Tapping a
 * cell's image calls the listener's onOptionSelected with that cell's position. The grid's own
 * item-click handler shows a toast with the position and, for position 1, starts the Setmeet
 * activity. The views list records the grid so that invalidateViews can redraw it. setListener
 * must be called before taps reach the listener, because taps are ignored while it is null.
 */
package widgets;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;

import dorlarix.AndroidUtilities;

import java.util.ArrayList;

import streetview.Setmeet;

public class OptionsView extends LinearLayout {


    public OptionsView(Context context) {
        super(context);
        this.Pcontext = context;
        init();


    }

    /**
     * views holds every grid this panel builds, and invalidateViews walks it; init adds the one
     * grid to it.
     */
    private ArrayList<OptionsGridAdapter> adapters = new ArrayList<>();
    private ArrayList<GridView> views = new ArrayList<>();
    /**
     * init replaces this with AppData.getAppContext() straight after the constructor sets it, so
     * the toast and startActivity use the AppData context.
     */
    Context Pcontext;
    private Listener listener;
    /**
     * Shows one image per entry of data: getCount is data.length, getItem returns null and each
     * item id is its position.
     */
    private class OptionsGridAdapter extends BaseAdapter {

        /**
         * Five resource ids, so positions run 0 to 4; their order fixes which position each icon
         * reports, for example user50 is position 1.
         */
        int[] data = new int[]{R.drawable.planner50, R.drawable.user50, R.drawable.payment, R.drawable.photos50, android.R.drawable.ic_btn_speak_now};

        public  OptionsGridAdapter(){

        }

        @Override
        public int getCount() {
            return data.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A view that GridView passes back is reused as is; only a new ImageView gets the
            // click handler, size, scale and padding below.
            ImageView imageView = (ImageView)convertView;

            if (imageView == null) {
                imageView = new ImageView(getContext());
                // The handler reports the position this getView call received when the view was
                // built, and does nothing while no listener is set.
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            gridView.getSelectedItemPosition();

                            listener.onOptionSelected(position);
                        }
                    }
                });
                // GridView.LayoutParams takes raw pixels, so each cell is 84 by 84 px whatever the
                // screen density.
                imageView.setLayoutParams(new GridView.LayoutParams(84, 84));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setPadding(25, 25, 8, 8);
            }

            // An OutOfMemoryError while decoding is printed and swallowed, so the cell is still
            // returned instead of the error ending the app.
            try {
                imageView.setImageResource(data[position]);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            return imageView;
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // A null observer is skipped because the framework's unregister throws
            // IllegalArgumentException on null.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }
    }
  GridView gridView;
     StickersView stickers;


    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        gridView = new GridView(getContext());

        Pcontext = AppData.getAppContext();
        gridView.setColumnWidth(AndroidUtilities.dp(45));
        // Column count is fixed at seven, so the five icons sit on a single row.
        gridView.setNumColumns(7);

        views.add(gridView);

        gridView.setPadding(8,8,8,8);

        gridView.setBackgroundColor(Color.parseColor("#ffffff"));
        final OptionsGridAdapter adapter = new OptionsGridAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Toast.makeText(Pcontext, "You Clicked at " +position, Toast.LENGTH_SHORT).show();

                // Position 1 is the second icon. FLAG_ACTIVITY_NEW_TASK lets startActivity be
                // called from a context that is not an Activity.
                if (position==1){
                    Pcontext.startActivity(new Intent(Pcontext, Setmeet.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
        // The adapters list only collects this adapter.
        this.adapters.add(adapter);




        setBackgroundColor(Color.parseColor("#ffffff"));

         LinearLayout pager = new LinearLayout(getContext());
        pager.setOrientation(LinearLayout.HORIZONTAL);
        final ImageView memoji = new ImageView(getContext());




      addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    }



    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Calls invalidateViews on each non-null grid in views, so every cell is rebuilt through
     * getView.
     */
    public void invalidateViews() {
        for(GridView view : views) {
            if (view != null) {
                view.invalidateViews();
            }
        }
    }

    /**
     * onOptionSelected receives the adapter position 0 to 4; this class never calls onBackspace.
     */
    public interface Listener {
        public void onOptionSelected(int option);
        public void onBackspace();
    }
}
