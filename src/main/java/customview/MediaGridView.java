/*
 * Shows the device's images in a grid. onCreate builds the grid and its adapter; getData queries
 * the media store and shows a progress dialog while a worker thread reads each image's path and
 * display name and decodes a reduced bitmap. The thread fills the public static mUrls and the
 * private strUrls and mNames arrays, then closes the dialog and posts the collected items to the
 * adapter on the UI thread.
 */
package customview;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import chat.app.magrotte.GridViewAdapter;
import chat.app.magrotte.R;

import java.util.ArrayList;

import widgets.ImageItem;

public class MediaGridView extends AppCompatActivity {

    public static Uri mUrls[]=null;
    private static String[] strUrls=null;
    private String mNames[]=null;
    private GridView gridview=null;
    private GridView gridView;
    private GridViewAdapter gridAdapter;
    private Cursor cursor=null;
    private Button btnMoreInfo=null;
    private ProgressDialog myProgressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_grid_view);

        gridView = findViewById(R.id.gridView);

        // The worker's addAll is posted to the UI thread, which is busy running onCreate, so it
        // runs only after gridAdapter has been assigned here.
        gridAdapter = new GridViewAdapter(this, R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,int position, long id) {

                ImageItem item = (ImageItem) parent.getItemAtPosition(position);
            }
        });
    }

    // Loads the image URIs and names from the media store on a background thread, then hands their
    // pictures to the grid's adapter on the UI thread; always returns null
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> items = new ArrayList<ImageItem>();
        // Null projection, selection and sort order ask for every column of every external image,
        // in the provider's default order.
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            // The dialog is created and shown on the UI thread before the worker starts; the
            // worker only dismisses it.
            myProgressDialog= new ProgressDialog(MediaGridView.this);
            myProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            myProgressDialog.setMessage("load");
            myProgressDialog.show();
            new Thread()
            {
                @Override
                public void run() {
                    try {
                        cursor.moveToFirst();
                        // All three arrays are sized once from the row count, and index i in each
                        // refers to the same image.
                        mUrls = new Uri[cursor.getCount()] ;
                        strUrls = new String[cursor.getCount()] ;
                        mNames=new String[cursor.getCount()] ;
                        // The path is read by index: _data is column 1 of the media store's
                        // images. The name's column moves between versions, so it is found by name.
                        for (int i=0;i<cursor.getCount();i++) {
                            cursor.moveToPosition(i);
                            mUrls[i]=Uri.parse(cursor.getString(1));
                            strUrls[i]=cursor.getString(1);
                            mNames[i]=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            Log.e("mNames[i]", mNames[i]+":"+cursor.getColumnCount()+" : "+cursor.getString(3));
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A sample size of 4 decodes a quarter of the width and height, a
                            // sixteenth of the pixels: a 4000x3000 photo becomes 1000x750.
                            options.inSampleSize = 4;
                            items.add(new ImageItem(BitmapFactory.decodeFile(strUrls[i], options), mNames[i]));
                        }
                    }catch (Exception e) {
                    }
                    // Reached after the loop or after any exception, so the dialog closes even
                    // when loading stops part way; items then holds only the images read so far.
                    myProgressDialog.dismiss();
                    // Adapter contents may only change on the UI thread, so the finished list is
                    // handed back there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gridAdapter.addAll(items);
                        }
                    });
                }
            }
                    .start();
        }

        return null;

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_media_grid_view, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed here without further action.
        if (id == R.id.action_settings) {
            return true;
        }

        // Any other item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
