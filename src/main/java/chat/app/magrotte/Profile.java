/*
 * Profile screen that shows and edits the user's avatar, name, news and story, with the texts
 * edited in a separate Nameset activity. The avatar comes from a Base64 PNG stored in shared
 * preferences, or otherwise from <full number>.jpg in the app files directory. A picture is picked
 * from the camera or gallery through a dialog. It is then cropped either by the CropImage library
 * or by a system crop intent, chosen in onActivityResult. The result goes to selectedImage, and
 * processing uploads it and a 96x96 thumbnail to Firebase Storage and merges src and timestamp
 * into t_grotte/person/<number>. imageUri and selectedImage are static fields that carry state
 * between launching an activity and handling its result.
 */
package chat.app.magrotte;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import customview.Nameset;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import splinter.CropOption;
import splinter.CropOptionAdapter;
import splinter.Var;

public class Profile extends AppCompatActivity {

    /**
     * Public and static; assigned in addListenerOnButton, so it must not be used before that runs.
     */
    public static ImageView image;
    /**
     * Request codes that tell the results apart in onActivityResult; the CropImage library's
     * result arrives under its own code.
     */
    private static final int PICK_FROM_CAMERA = 1;
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_FILE = 3;
    /**
     * Built at field initialisation from the application context, so preferences are readable
     * before onCreate.
     */
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    SharedPreferences.Editor editor = settings.edit();
    private final int SELECT_PHOTO = 1;
    /**
     * Reused across calls to processing, so each call overwrites the same src and timestamp keys.
     */
    Map<String,Object> params;
    DatabaseReference mDatabase;
    StorageReference storageRef;
    /**
     * Last picked and cropped bitmap; set in onActivityResult and read by processing and by the
     * upload success callback.
     */
    public static Bitmap selectedImage;
    public static TextView nameText;
    public static TextView storyText;
    public static TextView newsText;
    AlertDialog.Builder builder;
    Bitmap photo;
    /**
     * Holds the camera output file or the picked content URI between starting an activity and
     * handling its result.
     */
    public static Uri imageUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profil);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setBackgroundDrawable(new ColorDrawable(0xFF4F778A));
        // Must come before the avatar lines below, because it is what assigns image.
        addListenerOnButton();
        params = new HashMap<>();
        // "photovi" holds the Base64 PNG saved after a successful upload and is preferred over the
        // file fallback.
        String imageStr= settings.getString("photovi", "");
        final File cacheDir = AppData.getAppContext().getFilesDir();
        final File destination = new File(cacheDir,Var.full_num()+".jpg");
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        if(imageStr != null && imageStr != "") {
            bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap thePic = StringToBitMap(imageStr);
            RoundImage roundedImage = new RoundImage(thePic);
            image.setImageDrawable(roundedImage);
        }else if (destination.exists() && destination.length() > 0){
            // Decodes at half width and height, a quarter of the pixels: an 800x800 file becomes
            // 400x400.
            bmpFactoryOptions.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(destination.getAbsolutePath(),bmpFactoryOptions);
            RoundImage roundedImage = new RoundImage(bitmap);
            image.setImageDrawable(roundedImage);
        }

        // Parallel arrays for the dialog: position 0 is the camera and position 1 is the gallery,
        // which the click handler matches by item index.
        Integer[] imageIDs = {
                R.drawable.cameras50,R.drawable.photos50
        };

        String[] imageNames = {
                "Take from camera", "Select from gallery"
        };

        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this, imageNames, imageIDs);
        builder = new AlertDialog.Builder(this);

        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A timestamped name gives each capture a new file; EXTRA_OUTPUT asks the
                    // camera app to write the full image there.
                    imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    try {
                        intent.putExtra("return-data", true);
                        startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    Intent photoPickerIntent = new Intent();
                    photoPickerIntent.setType("image/*");
                    photoPickerIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // A chooser over any app that can return image content; its URI comes back as
                    // the intent data under PICK_FROM_FILE.
                    startActivityForResult(Intent.createChooser(photoPickerIntent, "Complete action using"), PICK_FROM_FILE);
                }
            }
        });

    }

    /**
     * Builds the user's number from preferences, uploads the current selectedImage if there is
     * one, and merges params into the user's person node.
     */
    void processing() {
        mDatabase = FirebaseDatabase.getInstance().getReference();
            // Spaces are removed from the number: a stored "6 12 34" becomes "61234", and num
            // joins it to the country code string.
            String id = settings.getString("numero", "").replace(" ", "");
            String code = settings.getString("coutrycode", "");
            code = code.replace("\\w+\\.?","");
                String numero = code + id;
                String num = numero.replaceAll(" ", "");
                // Without a selected image, no upload happens and the person node is updated with
                // params as they stand.
                if (selectedImage != null) {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    ByteArrayOutputStream bytes2 = new ByteArrayOutputStream();
                    // extractThumbnail scales and centre-crops to exactly 96x96; both bitmaps are
                    // then encoded as JPEG at quality 100.
                    Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(selectedImage, 96, 96);
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes2);
                    byte[] data = bytes.toByteArray();
                    String encode = Base64.encodeToString(data,Base64.DEFAULT);
                    long timestamp = new Date().getTime();
                    params.put("src",num);
                    params.put("timestamp",timestamp);

                    // Two independent uploads, thum_<num>.jpg and <num>.jpg, which can finish in
                    // either order.
                    uploadFromUri(bytes2.toByteArray(), "thum_"+ num + ".jpg");

                    uploadFromUri(data, num + ".jpg");
                }
                // updateChildren merges only the keys in params, so other fields under the person
                // node stay untouched.
                mDatabase.child("t_grotte").child("person").child(num).updateChildren(params, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
            }
        });

    }
    /**
     * Puts the bytes at photos/<filename> in Firebase Storage. On success it shows selectedImage
     * as the avatar, saves it to "photovi" and records the download URL; on failure it clears that
     * URL and shows a toast.
     */
    private void uploadFromUri(byte[] bytes, String filename) {
        storageRef = FirebaseStorage.getInstance().getReference();
        storageRef.child("photos").child(filename).putBytes(bytes)
                .addOnSuccessListener(Profile.this, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Runs once per successful upload, so twice per processing call; both runs
                        // store the same selectedImage.
                        RoundImage roundedImage = new RoundImage(selectedImage);
                        image.setImageDrawable(roundedImage);
                        editor = settings.edit();
                        editor.putString("photovi", BitMapToString(selectedImage));
                        editor.commit();
                        // Main2.mDownloadUrl ends up with the metadata of whichever upload
                        // succeeded last.
                        Main2.mDownloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
                    }
                }).addOnFailureListener(Profile.this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        Log.e("profile", "uploadFromUri:onFailure profile" + exception);
                        Main2.mDownloadUrl = null;

                        Toast.makeText(Profile.this, "Error: upload failed",
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // No items are inflated, so the menu stays empty while only the up arrow is handled below.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; every other item goes to the superclass.
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
                return true;

        }
    }




    /**
     * Finds the profile views, fills them from preferences, sets the default avatar, and wires the
     * avatar, button and text clicks to the picture dialog or to Nameset.
     */
    public void addListenerOnButton() {

         // get The Buttons
        final ImageButton buttonvi = findViewById(R.id.idbuttonvi);
        final Button editName = findViewById(R.id.idvitukui);
        nameText = findViewById(R.id.idtextview);
        TextView phone = findViewById(R.id.textView12);
        newsText = findViewById(R.id.textView4);
        storyText = findViewById(R.id.textView11);

        // Nameset is told which field to edit through "from" and gets the current stored text as
        // "value".
        newsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Nameset.class);
                intent.putExtra("from", "news");
                intent.putExtra("value", settings.getString("inner_news", ""));
                startActivity(intent);
            }
        });

        storyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Profile.this, Nameset.class);
                intent.putExtra("from", "history");
                intent.putExtra("value", settings.getString("inner_story", ""));
                startActivity(intent);
            }
        });

        // Shows the stored country code and number separated by a space.
        phone.setText(settings.getString("coutrycode", "")+ " "+ settings.getString("numero", ""));
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
        String str= pref.getString("nametouse", "");
        String str2= pref.getString("inner_news", "");
        String str3 = pref.getString("inner_story","");
        // News and story are set only when their keys exist, so otherwise the layout's own text
        // remains.
        if (pref.contains("inner_news"))newsText.setText(str2);
        if (pref.contains("inner_story"))storyText.setText(str3);
        nameText.setText(str);


        image = findViewById(R.id.fotpr);
        int wd = image.getWidth();
        image.setMaxHeight(wd);
        image.setMinimumHeight(wd);

        try{
            // Default avatar, which onCreate replaces when a stored picture exists.
            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
            RoundImage roundedImage = new RoundImage(picture);
            image.setImageDrawable(roundedImage);
        }catch (OutOfMemoryError e){
            // If decoding the default drawable on the main thread runs out of memory, it is
            // retried on a background thread and set in onPostExecute.
            AsyncTask<Void, Void, RoundImage> asyncTask = new AsyncTask<Void, Void, RoundImage>() {
                @Override
                protected RoundImage doInBackground(Void... voids) {
                    Bitmap picture = BitmapFactory.decodeResource(getResources(), R.drawable.profile);
                    return new RoundImage(picture);
                }

                @Override
                protected void onPostExecute(RoundImage result) {
                    super.onPostExecute(result);
                    image.setImageDrawable(result);
                }
            };
            asyncTask.execute();
        }


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The avatar and the button both show the same picture dialog, built in onCreate.
                AlertDialog alert = builder.create();
                alert.show();

            }
        });


        buttonvi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AlertDialog alert = builder.create();
                alert.show();

            }

        });

        editName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Profile.this, Nameset.class);
                intent.putExtra("from", "nametouse");
                intent.putExtra("value", settings.getString("nametouse", ""));
                startActivity(intent);

            }
        });

    }
    //pick image from camera or gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
    // Cancelled or failed results return here, so every case below runs only for RESULT_OK.
    if (resultCode != RESULT_OK) return;
        switch (requestCode){
            case PICK_FROM_CAMERA:
                // On API 10 and up the CropImage library crops with guidelines shown and reports
                // back under CROP_IMAGE_ACTIVITY_REQUEST_CODE; older versions use doCrop.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                    CropImage.activity(imageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }else {
                    doCrop();
                }
                break;
            case CROP_FROM_CAMERA:
                // A crop app asked for return-data puts the bitmap under "data"; without extras
                // the previously saved avatar is shown again and nothing is uploaded.
                Bundle extras = imageReturnedIntent.getExtras();
                if (extras != null) {
                    selectedImage = photo = extras.getParcelable("data");
                    RoundImage roundedImage = new RoundImage(photo);
                    image.setImageDrawable(roundedImage);
                   processing();
                } else {
                    String imageStr= settings.getString("photovi", "");
                    RoundImage roundedImage = new RoundImage(StringToBitMap(imageStr));
                    image.setImageDrawable(roundedImage);
                }
                // The file behind imageUri is deleted after the crop result in both branches.
                File f = new File(imageUri.getPath());
                if (f.exists()) f.delete();
                break;
            case PICK_FROM_FILE:
                // The picked URI is kept so the crop step can read it.
                imageUri = imageReturnedIntent.getData();
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                   CropImage.activity(imageUri)
                           .setGuidelines(CropImageView.Guidelines.ON)
                           .start(this);
               }else {
                   doCrop();
               }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped image is read back from the result URI at full size through
                // MediaStore, then shown and uploaded.
                CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    try {
                        selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                        RoundImage roundedImage = new RoundImage(selectedImage);
                        photo = selectedImage;
                        image.setImageDrawable(roundedImage);
                        processing();
                        } catch (
                    IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    Exception error = result.getError();
                }
                break;
        }
    }

    /**
     * PNG is lossless, so the quality argument has no effect. Base64 DEFAULT inserts line breaks,
     * and StringToBitMap decodes with the same flag.
     */
    public String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }
    /**
     * Returns null when the string is not valid Base64, because the exception is caught, or when
     * the bytes do not decode as an image.
     */
    public static Bitmap StringToBitMap(String encodedString){
        try {
            byte [] encodeByte=Base64.decode(encodedString,Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
        } catch(Exception e) {
            e.getMessage();
            return null;
        }
    }
    /**
     * Sends imageUri to an app handling the system crop action for a 200x200 square result
     * returned as data under CROP_FROM_CAMERA.
     */
    public void doCrop() {
        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, 0);
        int size = list.size();
        // With no crop handler installed the user only gets a toast and no result comes back.
        if (size == 0) {
            Toast.makeText(this, "Can not find image crop app",
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            intent.setData(imageUri);
            // Asks for a 200x200 output with a 1:1 aspect, scaled, and the bitmap returned in the
            // result extras.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);
            // A single handler is launched directly, pinned to its component, with no chooser.
            if (size == 1) {
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                // Each handler becomes an option with its app label and icon, holding a copy of
                // the crop intent pinned to that component.
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();
                    co.title = getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    co.appIntent = new Intent(intent);
                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                    cropOptions.add(co);
                }
                CropOptionAdapter adapter = new CropOptionAdapter(getApplicationContext(), cropOptions);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Choose Crop App");
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });
                // Cancelling the chooser deletes imageUri through the content resolver and clears
                // it, so later results do not reuse it.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (imageUri != null) {
                            getContentResolver().delete(imageUri, null, null);
                            imageUri = null;
                        }
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

}
