/*
 * An activity that lets the user pick one image from the gallery, shows it, and uploads it as JPEG
 * to a fixed Firebase Storage path. Tapping the image view opens a one-item dialog, which starts a
 * system chooser. onActivityResult decodes the chosen image, starts the progress poller and begins
 * the upload. The upload's progress listener writes percent, and the poller turns it into text
 * until the upload ends, fails or the device goes offline.
 */
package chat.app.magrotte;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnPausedListener;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import streetview.Edit2;

public class ToFireBS extends AppCompatActivity {
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    /**
     * The only request code that onActivityResult acts on.
     */
    private static final int PICK_FROM_FILE = 3;
    ImageView imageView;
    TextView textView;
    Map<String, Object> params;
    /**
     * Static, so the last picked image and its URI stay reachable from other classes after this
     * activity ends.
     */
    public static Bitmap selectedImage;
    AlertDialog.Builder builder;
    int shownPercent;

    double percent;
    public static ImageView image;
    public static Uri imageUri;
    Bitmap photo;
    /**
     * Becomes false when progress is reported and true after a failure.
     */
    boolean pause=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_fire_bs);
     imageView=findViewById(R.id.imageView6);
        textView=findViewById(R.id.textView22);
        // builder is assigned further down in onCreate. Clicks can only arrive after onCreate
        // returns, by which time builder is set.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                builder.create().show();
            }
        });
        Integer[] iconArray = {R.drawable.photos50};
          String[] itemsArray = {"Select from gallery"};
          ArrayAdapterWithIcon gallcamAdapter = new ArrayAdapterWithIcon(this,
                  itemsArray, iconArray);
          builder = new AlertDialog.Builder(this);
          builder.setTitle("Select Image");
          // The dialog has one entry, so the item index is ignored.
          builder.setAdapter(gallcamAdapter, new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int item) {
                  Intent pickIntent = new Intent();
                  pickIntent.setType("image/*");
                  pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                  startActivityForResult(
                          Intent.createChooser(pickIntent, "Complete action using"),
                          PICK_FROM_FILE);

              }
          });

    }
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled chooser returns here without touching the current image.
    if (resultCode != RESULT_OK)
        return;

    if (requestCode == PICK_FROM_FILE) {
        imageUri = data.getData();

        try {
          // If decoding throws, selectedImage keeps its earlier value, and that value is what gets
          // drawn below.
          selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        imageView.setImageDrawable(new SemiRoundImage(selectedImage));
        if(selectedImage != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
            Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(selectedImage, 96, 96);

            // The full image is compressed at quality 100, and these bytes are what gets uploaded.
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
            byte[] b = baos.toByteArray();
            String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            Date d = new Date();
            long svtime = d.getTime();
            // The poller first reads percent after a 100 ms sleep. The reset below clears a 100 or
            // 0.1 left by an earlier upload, which would otherwise stop the new poller at once.
            run(textView);
            percent=0;
            shownPercent=0;
            // The path is fixed, so each upload replaces the object stored by the previous one.
            FirebaseStorage.getInstance().getReference().child("test").child(
                    "full_num.jpg").putBytes(b).
            addOnPausedListener(new OnPausedListener<UploadTask.TaskSnapshot>() {
                 @Override
                 public void onPaused(UploadTask.TaskSnapshot taskSnapshot) {
                   }
              }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                @Override
                 public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                    // The final progress event has transferred equal to total, for example 2048 of
                    // 2048, which gives exactly 100.0. That is how the poller learns of success,
                    // since the success listener sets nothing.
                    percent= (100.0 * taskSnapshot .getBytesTransferred())/ taskSnapshot.getTotalByteCount();
    Log.e("Progress", "onProgress: The progress is: " + ((double) taskSnapshot.getBytesTransferred()));
                   // This writes the whole number with no percent sign. The poller's next update
                   // then overwrites it.
                   textView.setText(""+(int)percent);
                    pause=false;

               }
                 }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 0.1 marks the failure: the poller shows "Failed!" and stops.
                percent= 0.1;
                pause=true;
            }
        });
        }
    }

    }
    /**
     * Same poller as TemplateMatching.run(). It polls every 100 ms, the display is capped at 99,
     * and it stops at exactly 100, on a failed upload or when offline.
     */
    public void run(final TextView textView) {

        // Same loop as in TemplateMatching. Here runOnUiThread is this activity's own method, so
        // no Activity reference is needed.
        Thread t = new Thread() {

            @Override
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(100);
                        // The upload has succeeded (100) or failed (0.1, set by its failure
                        // listener): this poll is the last.
                        if(percent==100 || percent==0.1){
                            interrupt();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Truncates a positive percent, for example 64.9 to 64. A zero
                                // percent makes the figure creep up by one per poll instead.
                                if (percent > 0) {
                                    shownPercent = (int) percent;
                                } else {
                                    shownPercent = shownPercent + 1;
                                }
                                if (!Edit2.isonline) {
                                    interrupt();
                                    textView.setTextSize(8);
                                    textView.setText("Failed! verify your net and retry");
                                } else {

                                    // The cap keeps "100%" from ever showing. Completion shows as
                                    // "sent!" once percent reaches exactly 100.
                                    if (shownPercent > 99) {
                                        shownPercent = 99;
                                    }
                                    if (percent == 100)
                                        textView.setText("sent!");
                                    else if (percent == 0.100000000000000000000001) {
                                        textView.setText("Failed!");
                                    }
                                    else textView.setText(shownPercent + "%");
                                }
                            }
                        });
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        t.start();

    }

}
