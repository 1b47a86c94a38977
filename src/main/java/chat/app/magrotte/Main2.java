package chat.app.magrotte;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import streetview.GridGallery;

/**
 * Preview of the picked media before it is sent. It fills the statics the chat screen reads under
 * request 120 and answers RESULT_OK for pictures or RESULT_OK2 for a video. Extras: "photo", the
 * picked entry, with "int" 1 when it is a content URI (else a file path).
 */
public class Main2 extends AppCompatActivity {
    /** Result code for a video. */
    public static final int RESULT_OK2 = Activity.RESULT_FIRST_USER + 1;
    /** The previewed media. */
    public static Uri imgr;
    /** One Uri per entry of GridGallery.selectedPaths. */
    public static ArrayList<Uri> imgrs = new ArrayList<>();
    /** Paths the chat screen copies the batch to; empty when a pick starts. */
    public static ArrayList<String> imagespath = new ArrayList<>();
    /** Name of the picked media; the chat screen then reuses it and imagepath for its copies. */
    public static String imagename;
    public static String imagepath;
    /** The previewed picture, uploaded with an image message; null for a video. */
    public static Bitmap selectedImaage;
    /** Address of the shown media. */
    public static Uri imageUrl;
    /** Download address of the last upload; null after a failure. */
    public static Uri mDownloadUrl;

    boolean video;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_main2);
        ImageView preview = findViewById(R.id.preview);
        String photo = getIntent().getStringExtra("photo");
        if (photo != null) {
            imgr = getIntent().getIntExtra("int", 0) == 1 ? Uri.parse(photo) : Uri.fromFile(new File(photo));
        }
        imgrs = new ArrayList<>();
        if (GridGallery.selectedPaths != null) {
            for (String entry : GridGallery.selectedPaths) {
                imgrs.add(Uri.parse(entry));
            }
        }
        imagespath = new ArrayList<>();
        // The chat screen copies the media it sends into this folder.
        new File(Environment.getExternalStorageDirectory(), "Magrotte").mkdirs();
        imageUrl = imgr;
        selectedImaage = null;
        if (imgr != null) {
            imagename = imgr.getLastPathSegment();
            String type = getContentResolver().getType(imgr);
            video = imgr.toString().contains("video/media") || (type != null && type.startsWith("video"));
            if (!video) {
                try {
                    InputStream in = getContentResolver().openInputStream(imgr);
                    selectedImaage = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Glide shows a picture or the first frame of a video.
            Glide.with(this).load(imgr).into(preview);
        }
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(video ? RESULT_OK2 : RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Copies src into dst, replacing dst's content.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
