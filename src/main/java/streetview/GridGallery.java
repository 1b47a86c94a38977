/*
 * Shows a bottom sheet grid of media thumbnails: either the device's images and videos from
 * MediaStore, or the image and video attachments of one chat. showGridGallery must run before the
 * sheet creates its view, because it supplies the context, the chat book and the mode code `what`
 * that onCreateView reads. onCreateView wires the header controls. An AsyncTask then fills the
 * static images list off the main thread and attaches a GVA adapter over it when done. The
 * fragment, its adapter and the listeners share static fields such as images, selected,
 * selectedPaths, multiple and the header views.
 */
package streetview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.Main2;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import model.MessageType;

import splinter.Book;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;
import splinter.Var;

public class GridGallery extends BottomSheetDialogFragment {
    Context context;
    BottomSheetListView grid;
    /**
     * Media shown in the grid. The list is rebuilt empty on each onCreateView and filled by the
     * background task, so the adapter sees only what was added before onPostExecute.
     */
    public static ArrayList<Mediafile> images;
    Book book;
    public static CheckBox checkBox;
    public static TextView nfiles, textok;
    /**
     * Mode code: 13 lists chat attachments, 1 lists device images, 3 and 4 list device videos
     * followed by images, and any other value lists device images. Only 3 and 4 keep the
     * multi-select checkbox and act on the confirm text.
     */
    public static int what;
    public static ArrayList<String> selectedPaths;
    /**
     * Whether multi-select mode is on. The header checkbox sets it, and getView recomputes it.
     */
    public static boolean multiple = false;
    /**
     * Checked state per grid position, read by getView. It is replaced with a new array, not
     * cleared, when multi-select is turned off or the view is rebuilt.
     */
    public static SparseBooleanArray selected = new SparseBooleanArray();
    public static final int CHANGE_GROUP_ICON =5;
    /**
     * The last fragment passed through showGridGallery, used by the confirm listener to dismiss
     * the sheet in mode 4.
     */
    public static BottomSheetDialogFragment bottomSheetDialog;

    /**
     * Stores the inputs that onCreateView and the loaders need. Call it before showing the
     * fragment, or context is null when the view is built. The context must be an Activity, since
     * getImages and getVideos cast it to call managedQuery.
     */
    public void showGridGallery(Context context, Book book, int what) {
        this.context = context;
        this.book = book;
        this.what = what;
        this.bottomSheetDialog=this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery, container, false);
        grid = view.findViewById(R.id.grid_photo);
        // A fresh empty selection each time the view is created, so paths from an earlier opening
        // are not sent.
        selectedPaths = new ArrayList<>();
        checkBox = view.findViewById(R.id.checkBox12);
        textok = view.findViewById(R.id.textView9);
        if (what == 3 || what == 4) {

        } else {
            checkBox.setVisibility(View.GONE);
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                multiple = isChecked;
                // Turning multi-select on shows the confirm text and resets the counter to zero.
                // Turning it off restores the total count and drops all selection state.
                if (isChecked) {
                    textok.setVisibility(View.VISIBLE);
                    nfiles.setText("0 " + getString(R.string.files));
                } else {
                    textok.setVisibility(View.GONE);
                    nfiles.setText(images.size() + " " + getString(R.string.files));
                    selected = new SparseBooleanArray();
                    selectedPaths.clear();
                }
            }
        });
        view.findViewById(R.id.textView9).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts once selectedPaths holds a selection. 4 opens FinalSender and 3 opens Main2,
                // both with request code 120, for the selected entries.
                if (selectedPaths.size() > 0) {
                    if (what == 4) {
                        Intent myIntent = new Intent(context, FinalSender.class);
                        Acforapp.links = ".mp4";
                        Acforapp.VIDEO_URI = null;
                        myIntent.putExtra("int", 1);
                        myIntent.putExtra("photo", selectedPaths.get(0));
                        MainActivity.activity.startActivityForResult(myIntent, 120);
                        // Only mode 4 dismisses the sheet after launching; mode 3 leaves it open.
                        bottomSheetDialog.dismiss();
                    } else if (what == 3) {
                        Intent myIntent = new Intent(context, Main2.class);
                        Acforapp.links = ".jpg";
                        // Main2 also receives the first path as a parsed Uri through its static
                        // field before the activity starts.
                        Main2.imgr = Uri.parse(selectedPaths.get(0));
                        myIntent.putExtra("int", 1);
                        myIntent.putExtra("photo", selectedPaths.get(0));
                        chat_2.activity.startActivityForResult(myIntent, 120);
                    }
                }
            }
        });
        // Emptied before the loader runs; the loader appends to this same list.
        images = new ArrayList<>();
        nfiles = view.findViewById(R.id.textView49);
        view.findViewById(R.id.textView46).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selected = new SparseBooleanArray();
        // When this call returns true, it is called again and nothing is loaded, so the grid gets
        // no adapter and the counter is not updated.
        if (Var.askForStoragePermission(context)) {
            Var.askForStoragePermission(context);
        } else {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        // Chat media are resolved under Magrotte/ on external storage, a received
                        // picture as chat_<name>. The same absolute path is passed as both paths,
                        // with type 0.
                        if (what == 13) {
                            File sdCard = Environment.getExternalStorageDirectory();
                            // Reads every stored chat entry for the book's server id and keeps
                            // only those whose leaf type is image or video.
                            for (Book_chat ob : JCGSQLiteHelper.getHelper(context).readBook_chat(book.getServerId())) {
                                if (Var.getMessageType(ob.getLeaf()) == MessageType.message_IMAGE ||
                                        Var.getMessageType(ob.getLeaf()) == MessageType.message_VIDEO) {
                                    // Example: a leaf value abc.jpg is looked for as
                                    // Magrotte/chat_abc.jpg first, then as Magrotte/abc.jpg if
                                    // that file is missing. The second path is used even if it
                                    // does not exist either.
                                    File file = new File(sdCard, "Magrotte/chat_" + ob.getLeafvalue());
                                    if (!file.exists()) {
                                        file = new File(sdCard, "Magrotte/" + ob.getLeafvalue());
                                    }
                                    Mediafile media = new Mediafile(file.getAbsolutePath(), file.getAbsolutePath(), 0);
                                    images.add(media);
                                }
                            }
                        } else {
                            if (what == 1) {
                                getImages();
                            } else if (what == 3) {
                                // Videos are added before images and each query returns newest
                                // first, so the grid shows all videos, then all images.
                                getVideos();
                                getImages();
                            } else {
                                if (what == 4) {
                                    getVideos();
                                }
                                getImages();
                            }
                        }
                    } catch (NullPointerException e) {
                        // A NullPointerException stops loading, but onPostExecute still shows the
                        // entries added so far.
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after loading, so the adapter is attached only once
                    // the list is complete.
                    grid.setAdapter(new GVA());
                    // getString throws IllegalStateException if the fragment was detached while
                    // loading. The error is printed and the count is left as it was.
                    try {
                        nfiles.setText(images.size() + " " + getString(R.string.files));
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }.execute();

        }
        return view;
    }

    /**
     * Adapter over the static images list. A position is both the item id and the key into
     * selected.
     */
    class GVA extends BaseAdapter {

        public GVA() {

        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call, but a recycled row swaps in the one stored in
            // its tag. Its views are looked up again each time.
            Viewholder viewholder = new Viewholder();
            String path = images.get(position).getDirect_path();
            if (convertView == null) {
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = mInflater.inflate(R.layout.gallery_item, null);
                convertView.setTag(viewholder);
            } else {
                viewholder = (Viewholder) convertView.getTag();
            }
            viewholder.name = convertView.findViewById(R.id.textView18);
            viewholder.duration = convertView.findViewById(R.id.textView52);
            viewholder.thumbnail = convertView.findViewById(R.id.user_icon);
            viewholder.selectedView = convertView.findViewById(R.id.imageView7);
            // The overlay checkbox follows multiple as it stood on entry. multiple is then
            // recomputed: it turns on whenever more than one path is selected, and otherwise
            // follows the header checkbox.
            if (multiple) {
                viewholder.selectedView.setVisibility(View.VISIBLE);
            } else {
                viewholder.selectedView.setVisibility(View.GONE);
            }
            if (selectedPaths.size() > 1) {
                multiple = true;
            } else {
                multiple = checkBox.isChecked();
            }
            viewholder.selectedView.setChecked(selected.get(position));
            viewholder.name.setVisibility(View.GONE);
            // These extensions are treated as video: a frame is decoded for the thumbnail and the
            // duration label is shown.
            if (path.endsWith(".mp4") || path.endsWith(".wmv") || path.endsWith(".3gp") || path.endsWith(".gif")) {
                try {
                    viewholder.duration.setVisibility(View.VISIBLE);
                    Glide.get(context).getBitmapPool();
                    // frame takes microseconds, so 6000000 asks for the frame at six seconds.
                    // Thumbnails are cropped to 480 by 480 pixels.
                    RequestOptions options = new RequestOptions()
                            .frame(6000000)
                            .override(480, 480)
                            .centerCrop();
                    Glide.with(context)
                            .asBitmap()
                            .load(Uri.parse(images.get(position).getDirect_path()).toString())
                            .apply(options)
                            .into(viewholder.thumbnail);
                    // Duration in milliseconds is shown as minutes:seconds. For example "95000"
                    // shows "01:35". A length of an hour or more shows only the remainder, so
                    // 3725000 shows "02:05". It is a length, so no time zone offset is added.
                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    viewholder.duration.setText(formatter.format(Long.valueOf(images.get(position).getDuration())));
                } catch (Throwable throwable) {
                    // Any failure in this block, including a duration that does not parse as a
                    // number, is printed, and the row is still returned.
                    throwable.printStackTrace();
                }

            } else {
                viewholder.duration.setVisibility(View.GONE);
                // Still images load from a file: URI built from the path; for example,
                // /sdcard/a.jpg becomes file:/sdcard/a.jpg.
                Glide.with(context)
                        .load("file:" + Uri.parse(images.get(position).getDirect_path()).toString())
                        .override(480, 480)
                        .centerCrop()
                        .into(viewholder.thumbnail);
            }
            return convertView;
        }
    }

    /**
     * Returns the DATA column of the first row the content resolver gives for contentUri. The
     * finally block closes the cursor whether or not the read throws.
     */
    public String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(columnIndex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes a micro thumbnail of the video at media_path, inserts it into the MediaStore images
     * collection titled Title, and returns the string that insert gave back, parsed as a Uri.
     */
    public Uri getImageUri(String media_path) throws Throwable {
        Bitmap bitmap = retriveVideoFrameFromVideo(Uri.parse(media_path).toString());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Delegates to ThumbnailUtils at the micro thumbnail size. The result can be null when no
     * frame can be decoded.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath)
            throws Throwable {
        return ThumbnailUtils.createVideoThumbnail(videoPath,
                MediaStore.Video.Thumbnails.MICRO_KIND);
    }

    /**
     * Row view references, stored as the row view's tag.
     */
    class Viewholder {
        TextView name, duration;
        ImageView thumbnail, video_play;
        CheckBox selectedView;
    }

    /**
     * Appends one entry per external video, newest DATE_TAKEN first. Each entry is typed 1 and
     * carries its DURATION string in milliseconds.
     */
    void getVideos() {
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
        };
        final String orderBy = MediaStore.Video.Media.DATE_TAKEN;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // managedQuery needs context to be an Activity. The cursor is left for the activity to
        // manage and is not closed here.
        @SuppressWarnings("deprecation")
        Cursor cursor = ((Activity) context).managedQuery(uri, projection, null,
                null, orderBy + " desc");
        if (cursor.moveToFirst()) {
            String bucket;
            String date;
            int bucketColumn = cursor
                    .getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);

            int dateColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
            int duration = cursor.getColumnIndex(MediaStore.Video.Media.DURATION);

            int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
            int fileLocation = cursor.getColumnIndex(MediaStore.Video.Media._ID);
            do {
                // Get the field values
                bucket = cursor.getString(bucketColumn);
                date = cursor.getString(dateColumn);
                String filePath = cursor.getString(dataColumn);
                String dur = cursor.getString(duration);
                String fileLocationNew = "content://media/external/video/media/"
                        + cursor.getString(fileLocation);
                Mediafile mf = new Mediafile(filePath, fileLocationNew, 1);
                mf.setDuration(dur);
                images.add(mf);
            } while (cursor.moveToNext());
        }

    }

    /**
     * Works like getVideos but on the external images collection; entries are typed 0 and get no
     * duration.
     */
    void getImages() {
        String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATA,
        };

        final String orderBy = MediaStore.Images.Media.DATE_TAKEN;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        @SuppressWarnings("deprecation")
        Cursor cursor = ((Activity) context).managedQuery(uri, projection, null,
                null, orderBy + " desc");
        // An empty result skips the loop, so nothing is added.
        if (cursor.moveToFirst()) {
            String bucket;
            String date;
            int bucketColumn = cursor
                    .getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int dateColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
            int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            int fileLocation = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            do {
                // Get the field values
                bucket = cursor.getString(bucketColumn);
                date = cursor.getString(dateColumn);
                String filePath = cursor.getString(dataColumn);
                String fileLocationNew = "content://media/external/images/media/"
                        + cursor.getString(fileLocation);
                Mediafile mf = new Mediafile(filePath, fileLocationNew, 0);
                images.add(mf);
            } while (cursor.moveToNext());
        }
    }
}
