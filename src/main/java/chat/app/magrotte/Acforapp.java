/*
 * Runs the screen for creating a new post or group and publishing it to the Firebase Realtime
 * Database, Firebase Storage and a local SQLite store. The form fields, an optional avatar image
 * (taken with the camera or picked, then cropped) and a link mode that fetches a page's title and
 * description all feed static fields such as name, price, news, type, ispublic and selectedImage.
 * publish() reads those statics, writes one record under either "infos/<number>" or "group",
 * stores a matching local Book row, and uploads any pending image, video or audio under the new
 * record's key. Only after the server confirms the write does the completion listener add the
 * membership index, unblock the local row, open the chat screen and reset the form. The statics
 * are shared across instances, so any caller must set them before calling publish().
 */
package chat.app.magrotte;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import customview.CircleTransform;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import splinter.Book;
import splinter.Book_M;
import splinter.Book_chat;
import splinter.CropOption;
import splinter.CropOptionAdapter;
import splinter.JCGSQLiteHelper;
import splinter.Universel;
import splinter.Var;

import streetview.Edit2;
import streetview.GridGallery;
import streetview.JSONParser;
import streetview.chat_2;

/**
 * The draft lives in static fields rather than per instance, so one instance can fill them and
 * another can publish them. getInstance() returns whichever instance last ran onCreate.
 */
public class Acforapp extends AppCompatActivity {
    public static String description;
    public static Bitmap selectedImage;
    static volatile boolean unsaved = false;
    static Context context;
    public static  Acforapp activityA;
    /**
     * Post kind as text, copied from MainActivity.postKind when publish reads the form; it is
     * written as "type" and added to the chat intent.
     */
    public static String type;
    /**
     * 1 for public and 0 for private, kept in step with the checkbox and written to the record as
     * "publique".
     */
    public static int ispublic;
    /**
     * Key of the record that publish writes. Media file names, the local Book rows and the chat
     * intent all take this key, so it must be set before any upload starts.
     */
    public static String InfoId;
    static EditText editText1;
    static AutoCompleteTextView editText2;
    static EditText editText3;
    static EditText editText4;
    public static Activity activity;
    static EditText dealsText;
    /**
     * Pushed child under "infos/<number>". Each publish call assigns it, even when the record goes
     * to the "group" branch instead.
     */
    public static DatabaseReference dbrefinfo;
    public static String name;
    /**
     * Text of the amount field with all spaces removed. It is written as "city" and also decides
     * which branch publish writes to.
     */
    public static String price;
    public static String news;
    AlertDialog.Builder builder;
    /**
     * Request codes that onActivityResult tells apart. doCrop also uses CROP_FROM_CAMERA for
     * results coming from an external crop app.
     */
    private static final int CROP_FROM_CAMERA = 2;
    private static final int PICK_FROM_CAMERA = 1;
    private static final int PICK_FROM_FILE = 3;
    public static Uri imageUri;
    public static  String editTxt1 = "",  editTxt2="",editTxt3="", editTxt4="";
    public static ActionBar actionBar;
    /**
     * settings is static and is set when the class loads, so it already exists when this instance
     * initializer calls edit().
     */
    SharedPreferences.Editor editor = settings.edit();
    private volatile boolean running = true;
    Handler mHandler = new Handler();
    private AsyncTask <Object,Context,Void> async;
    public String sourceAudio;

/**
 * Path of one video file to attach. publish uploads it together with a thumbnail and then sets
 * this back to null.
 */
public static String VIDEO_URI;
    int serverResponseCode = 0;
    static SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
    /**
     * Extra bitmaps to attach. Every entry after the first gets its index added to its file name,
     * and publish clears the list after a successful write.
     */
    public static ArrayList<Bitmap> selectedImaages;
    public static ImageView image;
    JSONParser jsonParser = new JSONParser();
    private long mtime;
    private ProgressDialog pDialog;
    private Book book;

    /**
     * Link text stored in the local Book row for the "group" branch. The "infos" branch uses a
     * fixed text instead.
     */
    public static String links = "links";

    /**
     * Video paths to attach in a batch, uploaded one per index and cleared once they have been
     * sent.
     */
    public static ArrayList<String> VIDEO_URIS;

    /**
     * Dialog id handed to showDialog; onCreateDialog builds the processing dialog for this value.
     */
    final int progress_bar_type = 0;
    private ProgressDialog mProgressDialog;
    private  Uri mDownloadUrl = null;
    StorageReference storageRef;

    private DatabaseReference mDatabase;

    int success = 0;

    String url_create_product;
    /**
     * 0 while the normal form is shown, 1 after linkButton has switched the screen into link mode.
     * A publish on the started screen sets it back to 0.
     */
    public int state=0;
    /**
     * Root view saved when link mode starts. A non-null value tells the completion listeners that
     * three input layouts were hidden and need to be shown again.
     */
    View parent;
    TextView  linkButton;   FragmentManager fmanager;

    @Override
    protected Dialog onCreateDialog(int id) {
        // Android calls this only the first time the id is shown and then reuses the dialog. The
        // dialog cannot be cancelled and is stored in pDialog, which CreateNewProduct dismisses.
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getResources().getText(R.string.processing));
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

        @Override
    public void onCreate(final Bundle savedInstanceState) {
            // A window feature has to be requested before the content view is set, so this call
            // comes first.
            requestWindowFeature(Window.FEATURE_PROGRESS);
            super.onCreate(savedInstanceState);
            Intent intent = getIntent();
        context=this;
                 activityA =this;
        // Marks the draft as unsaved for as long as the screen is open. Only a successful server
        // write clears the flag.
        unsaved=true;
        editTxt1 = "salut";
        editTxt2 = "salut";
        editTxt3 = "";
                editTxt4 = "";
        // Replaces the value the constructor set, so a started screen uses Var.urladd() while an
        // instance created directly keeps the constructor's value.
        url_create_product = Var.urladd();
            fmanager = getSupportFragmentManager();

        // Clears any capture Uri left from an earlier screen, since the crop and delete steps read
        // this static.
        imageUri = null;
        setContentView(R.layout.applist);
        activity = this;
        String fromcamer=getString(R.string.fromcamer);
        String fromgal=getString(R.string.fromgal);
        // The icons and names line up by index, and the click handler relies on it: item 0 is the
        // camera and item 1 is the gallery.
        Integer[] icons = {R.drawable.cameras50,R.drawable.photos50 };
        String[] names = { fromcamer,fromgal};
        ArrayAdapterWithIcon adapter = new ArrayAdapterWithIcon(this, names, icons);
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {

                if (item == 0) {
                    // On API 23 and later the camera permission is checked at runtime. When it is
                    // missing, the permission is requested with code 1 and the camera does not
                    // open on that tap.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (MainActivity.context.checkSelfPermission(Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.CAMERA}, 1);
                        } else {
                           Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                  // A new timestamped file name is used for each capture, shared
                                  // through the app's FileProvider authority. The camera writes
                                  // the full picture to that Uri, not into the result intent.
                                  imageUri = FileProvider.getUriForFile(context, "chat.app.magrotte.provider", new File(Environment.getExternalStorageDirectory(),
                                    "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, PICK_FROM_CAMERA);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }else {

                        Intent intent = new Intent(
                                MediaStore.ACTION_IMAGE_CAPTURE);
                        imageUri = FileProvider.getUriForFile(context, "chat.app.magrotte.provider", new File(Environment.getExternalStorageDirectory(),
                                "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        try {
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The gallery choice opens a GridGallery dialog through the fragment manager.
                    // The intent prepared just above is not started.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    GridGallery editNameDialog = new GridGallery();
                    editNameDialog.showGridGallery(context, null, 11);
                    editNameDialog.show(fmanager, "Dialog");}
                               }
        });
          CheckBox chkbox = findViewById(R.id.checkBox);
        // Each new post or group starts private, as its box starts unticked.
        ispublic = 0;
        chkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps ispublic in step with the box, including when link mode ticks the box from
                // code.
                if (isChecked){ispublic = 1;}else {ispublic = 0;}
            }
        });
        actionBar = getSupportActionBar();
        ColorDrawable colorDrawable = new ColorDrawable(0xff4f778a);
           actionBar.setBackgroundDrawable(colorDrawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white);
        actionBar.setTitle(getResources().getString(R.string.new_content));
        editText1 = findViewById(R.id.editText1);
        final TextView titleView = findViewById(R.id.textView54);
            final TextView descriptionView = findViewById(R.id.textView55);
        editText2 = findViewById(R.id.amount);
            final ImageView informations=findViewById(R.id.imageView10);
            linkButton =  findViewById(R.id.textView25);
           dealsText = findViewById(R.id.editText13);
        MainActivity.InputDialog(this);
        informations.setOnClickListener(new View.OnClickListener() {
            @Override                                                                                               
            public void onClick(View v) {
                Var.showDialog(getResources().getString(R.string.about_add_page), Acforapp.this);
            }
        });
        // The first tap switches to link mode. Each later tap publishes, because state stays 1
        // until a successful publish sets it back to 0.
        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state==0){
                  parent = v.getRootView();
                  // Link mode hides three input layouts, turns the fourth into a URL field, and
                  // ticks the public box, whose listener then sets ispublic to 1.
                  parent.findViewById(R.id.til).setVisibility(View.GONE);
                 parent.findViewById(R.id.til2).setVisibility(View.GONE);
                 parent.findViewById(R.id.til03).setVisibility(View.GONE);
                    final TextInputLayout ti= parent.findViewById(R.id.til04);
                    ti.setHint("Url");
                    chkbox.setChecked(true);
                    editText2.setText("https://www.");
                    editText2.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
                        @Override
                        public void afterTextChanged(Editable editable) {}
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            // The task is given the title view, the description view and the
                            // avatar image view to fill. publish later reads the static
                            // websiteTitle and websiteDescription of the same class.
                            Universel.FetchWebsiteData fetchTask= new Universel.FetchWebsiteData();
                              try{
                        fetchTask.t1=titleView;
                        fetchTask.t2=descriptionView;
                        fetchTask.url=s.toString();
                        fetchTask.img=image;
                        if (fetchTask.url.matches("\\b(https?|ftp|file)://[-a-zA-Z0-9+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9+&@#/%=~_|]")) {
                            // async always holds the most recent task, and tasks started earlier
                            // keep running.
                            async = fetchTask.execute();
                        }
                            } catch (IllegalArgumentException e){
                                e.printStackTrace();
                            }
                        }
                    });
                    // The button now reads as a finish action, and state 1 sends the next tap to
                    // the publish branch.
                    linkButton.setText(context.getResources().getText(R.string.finishmyblog));
                   state=1;}
                else {
                    if(editText2!=null){
                        // When editText1 exists, publish() reassigns these fields from the
                        // inputs. The values set here survive only when it is null.
                        name = editText2.getText().toString().replaceFirst("//+w.", "");
                        price = editText2.getText().toString().replaceAll(" ", "");
                        description = editText2.getText().toString();
                        news = editText2.getText().toString();
                        type = MainActivity.postKind.toString();}
                    // Unlike the share menu item, this path does not check connectivity or empty
                    // fields before it publishes.
                    publish();
                }
            }
        });
        // Loads the suggestion list for the amount field and then sets that field to the "all
        // contacts" label, so an untouched field publishes to the "infos" branch.
        new CountryListTask().execute();
        editText3 = findViewById(R.id.editText3);
        editText4 = findViewById(R.id.editText4);
        editText3.setHint("Dites un peu sur vous...");
        editText4.setHint("Donnee une histoire sur vous...");
        if (editText1.getText().toString() == null && editText1.getText().toString() == "") {
            editTxt1 = "salut";
        } else {
            editTxt1 = editText1.getText().toString();
        }
        if (editText2.getText().toString() == null && editText2.getText().toString() == "") {
            editTxt2 = "salut";
        } else {
            editTxt2 = editText2.getText().toString();
        }
        // Snapshots the field text at creation time. The fields are normally still empty here.
        editTxt3 = editText3.getText().toString();
        editTxt4 = editText4.getText().toString();

        // When the screen is opened by a share with a MIME type, the shared image goes straight to
        // cropping. The local type here hides the static field of the same name.
        String action = intent.getAction();
        String type = intent.getType();
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            handleSendImage(intent);
        }
        // Has to run after the builder has been set up above, because the avatar's click dialog is
        // created from it.
        addListenerOnButton();

    }


    /**
     * Returns null until an instance has run onCreate, and after that the most recently created
     * one.
     */
    public static  Acforapp getInstance(){
        return activityA;
    }

    /**
     * Used both by Android and by code that creates an instance directly to call publish. Such an
     * instance never runs onCreate, so its state and counters start from the values set here.
     */
    public  Acforapp(){
        url_create_product = "http://192.168.0.101/magrotte/add.php";
        mDownloadUrl = null;
        success = 0;
        state =0;
    }


    @Override
    public void onStart() {
        super.onStart();
        // unsaved is true while the screen is in use and is set false after a successful save.
        unsaved=true;
    }
    @Override
    public void onPause() {
        super.onPause();
        unsaved=true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * Builds the chooser dialog once and reuses it on every avatar tap. The default group picture
     * is loaded cropped to a circle until the user picks a picture.
     */
    public void addListenerOnButton() {
        final AlertDialog dialog = builder.create();
        image = findViewById(R.id.lid1);
        dealsText = findViewById(R.id.editText13);
        links = "links";
        Picasso.get().load(R.drawable.usergroup).transform(new CircleTransform()).into(image);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });
    }
    /**
     * Reads the MediaStore orientation column for the Uri. It returns 0 when the query gives no
     * cursor, no rows, or a null value, and closes the cursor whenever one is returned.
     */
    public int getOrientation(Uri selectedImage) {
        int orientation = 0;
        final String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
        final Cursor cursor = getContentResolver().query(selectedImage, projection, null, null, null);
        if (cursor != null) {
            final int orientationColumnIndex = cursor.getColumnIndex(
                    MediaStore.Images.ImageColumns.ORIENTATION);
            if (cursor.moveToFirst() && !cursor.isNull(orientationColumnIndex)) {
                orientation = cursor.getInt(orientationColumnIndex);
            }
            cursor.close();
        }
        return orientation;
    }

    /**
     * Goes through the tree depth first, detaching each background drawable's callback and then
     * emptying every ViewGroup. After the call the given view has no children.
     */
    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * The shared Uri also goes into imageUri, because the CROP_FROM_CAMERA result handler reads
     * that field. If no crop app is installed, doCrop shows a toast and nothing else happens.
     */
    void handleSendImage(Intent intent) {
        Uri mImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            imageUri = mImageUri;
            doCrop(mImageUri,activityA);
    }
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result of any request stops here, so the branches below only ever
        // see RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case CROP_FROM_CAMERA:
                // The external crop app returns the 200x200 bitmap in the "data" extra. It becomes
                // selectedImage and is shown in round form on the avatar.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    final Bitmap bitmap = extras.getParcelable("data");
                    selectedImage =bitmap;
                    RoundImage mRoundBitmap = new RoundImage(bitmap);
                    image.setImageDrawable(mRoundBitmap);
                }
                // Afterwards the file at imageUri's path is deleted if it exists there.
                File f = new File(imageUri.getPath());
                if (f.exists()) {
                    f.delete();
                }
                break;

            // On API 10 and later, cropping is done by the CropImage library activity, whose
            // result returns under CROP_IMAGE_ACTIVITY_REQUEST_CODE. Older devices fall back to
            // doCrop.
            case PICK_FROM_CAMERA: if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }else {
                    doCrop(imageUri,activityA);
                }
                break;
            case PICK_FROM_FILE:
                // The picked Uri replaces imageUri, so the crop step works on the chosen file and
                // not on an earlier capture.
                Uri sourceFileUri = data.getData();
                imageUri = sourceFileUri;
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1){
                    CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                        .start(this);
                }else {
                    doCrop(imageUri,activityA);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                // The cropped output is loaded from its Uri at full size into selectedImage, which
                // publish then compresses and uploads. A read failure only logs, and the avatar
                // stays unchanged.
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    try {
                        selectedImage = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                        RoundImage mRoundBitmap = new RoundImage(selectedImage);
                        image.setImageDrawable(mRoundBitmap);
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }
                break;
        }
    }

    /**
     * Static so that any activity can start a crop. The result goes to the activity passed in,
     * under CROP_FROM_CAMERA, and that activity's onActivityResult has to handle it.
     */
    public static void doCrop(Uri sourceFileUri,final Activity activityA) {
        ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        //Create  Intent to Crop
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // Counts the installed activities that handle the crop action: none shows a toast, one is
        // started directly, and more than one opens a chooser.
        List<ResolveInfo> cropApps = AppData.getAppContext().getPackageManager().queryIntentActivities(intent, 0);

        int size = cropApps.size();
        if (size==0) {
            Toast.makeText(AppData.getAppContext(),R.string.cropimgerr, Toast.LENGTH_SHORT).show();
            return;
        }else{

            intent.setData(sourceFileUri);
            // Asks for a square 200x200 result, returned as data in the intent, which is what the
            // CROP_FROM_CAMERA branch reads from the "data" extra.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                // A copy with an explicit component, so the system starts that one crop app
                // without asking.
                Intent i   = new Intent(intent);
                ResolveInfo res = cropApps.get(0);
                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                activityA.startActivityForResult(i, CROP_FROM_CAMERA);
            }
            else{
            // Each option gets its own copy of the intent, aimed at one app, so the options do not
            // share a component.
            for (ResolveInfo res : cropApps) {
                final CropOption co = new CropOption();
                // This replaces the shared static context with the application context, which the
                // adapter below uses. The dialog needs the activity that shows it.
                context = AppData.getAppContext();
                co.title = context.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                co.icon = AppData.getAppContext().getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                co.appIntent = new Intent(intent);
                co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                cropOptions.add(co);
            }
            CropOptionAdapter adapter = new CropOptionAdapter(context, cropOptions);
            AlertDialog.Builder builder = new AlertDialog.Builder(activityA);
            builder.setTitle("Choose Crop App");
            builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
                public void onClick( DialogInterface dialog, int item ) {
                    // The item index matches the order of cropOptions, which is the order the
                    // adapter was filled in.
                    activityA.startActivityForResult( cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                }
            });

            // Cancelling the chooser deletes the source content through its Uri, when it is the
            // app's own capture shared through its FileProvider. A picked or shared-in picture is
            // the user's and stays.
            builder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                public void onCancel( DialogInterface dialog ) {

                    if (sourceFileUri != null && "chat.app.magrotte.provider".equals(sourceFileUri.getAuthority())) {
                        context.getContentResolver().delete(sourceFileUri, null, null );
                    }
                }
            } );
            builder.show();
        }
        }
    }


    /**
     * Counts only a network that is already connected, while isOnline also accepts one that is
     * still connecting.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    Menu optionsMenu ;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        // Saved so that a failed write can later put the replay icon on the first menu item.
        optionsMenu = menu;
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen. Share publishes only when the device is online and both the name
        // and the amount fields have text; otherwise it shows a toast.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.share) {
            if (isOnline()) {
                if (editText1.getText().toString().length() == 0 || editText2.getText().toString().length() == 0) {
                    Toast.makeText(context, R.string.fillgates, Toast.LENGTH_LONG).show();
                    // false here means the item was not handled, since a field was empty and
                    // nothing was published.
                    return false;
                }
                publish();
              }else{Toast.makeText(context, R.string.noconxio, Toast.LENGTH_LONG).show();}
               return true;
        }else
         return super.onOptionsItemSelected(item);
    }


    /**
     * Returns true on every path that ends normally. Success is reported only by the completion
     * listeners, after the server write finishes.
     */
    public boolean publish() {

        storageRef = FirebaseStorage.getInstance().getReference();


        // The dialog needs this activity's window, and a failure to show it does not stop the
        // publish.
        try{ showProgressDialog();
           }catch (NullPointerException e){
          e.printStackTrace();
         }
       mDatabase = FirebaseDatabase.getInstance().getReference();
        final Map<String, Object> history = new HashMap<>();
        // This local shadows the static field. Only the started screen reads its inputs: a post made
        // through a plain Acforapp (voice post, FinalSender) keeps the values its caller set.
        final EditText editText1 = activityA == this ? Acforapp.editText1 : null;
        if (editText1 != null) {
            name = editText1.getText().toString();
            price = editText2.getText().toString().replaceAll(" ", "");
            description = editText3.getText().toString();
            news = editText4.getText().toString();
            type = MainActivity.postKind.toString();
        }
        // The user's full number. It keys the "infos" branch and the member index, and is written
        // as "numero".
        final String full_num = Var.full_num();
        // In link mode, the page title and description fetched for the URL replace name and news,
        // but only when the fetch produced them, and only on the started screen.
        if (state==1 && activityA == this){
            if (Universel.FetchWebsiteData.websiteDescription != null){
               news = Universel.FetchWebsiteData.websiteDescription;
            }
            if ( Universel.FetchWebsiteData.websiteTitle != null){
                name = Universel.FetchWebsiteData.websiteTitle;
            }
            }
        // One timestamp is shared by the server record and the local Book row, so the two can be
        // matched.
        mtime = new java.util.Date().getTime();
        history.put("name", name);
        // news is written twice, as "history" and as "news". Description is read from the form but
        // is not part of the record.
        history.put("history", news);
        history.put("news", news);
        history.put("city", price);
        history.put("isgroup", 0);
        history.put("type", type);
        history.put("publique", ispublic);
        history.put("numero", full_num);
        history.put("timeStamp",mtime);
        JCGSQLiteHelper db = Edit2.db;
        // Both keys are pushed first. A push creates a unique key on the client without writing
        // anything, and only one of the two locations receives a record.
        final DatabaseReference dbref =  mDatabase.child("t_grotte").child("group").push();
        dbrefinfo = mDatabase.child("t_grotte").child("infos").child(Var.full_num()).push();
        InfoId = dbrefinfo.getKey();
        // The branch is chosen by matching the "all contacts" label against the amount field with
        // all spaces removed from both. CountryListTask fills that field with the label by default, so
        // an untouched field writes under "infos/<full_num>", and any other text writes under
        // "group".
        if (price.contains(AppData.getAppContext().getResources().getString(R.string.allcontacts).replaceAll(" ", ""))){
         InfoId = dbrefinfo.getKey();
            // The local row is created before the server write, so it exists even if that write
            // fails. It stays blocked until the success path unblocks it.
            book = new  Book (name, type, ispublic,InfoId, news, news,"lienks",0,price,0,40,Var.full_num(),mtime);

            if (db == null){
            db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
            }
            db.createBook(book);
            // Seeds the new conversation with a notification row under the same key, so the chat
            // screen has a first entry.
            db.createBook_chat(new Book_chat(InfoId,"firstxx", 0, "NOTIFICATION", full_num, "notification","yo_create_this",new Date().getTime()));
            // Reloads the local list so the Infos screen shows the new entry, above the ad row.
            Infos.books = JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBookInfos(String.valueOf(0));
            // The placeholder with server id "adview" is added after the rows read back, so it is
            // always the last row in the list.
            final Book ad = new Book();
            ad.setServerId("adview");
            Infos.books.add(ad);
            Infos.myadapter = new Infos.Myadapter(Infos.books);
            Infos.rec.setAdapter(Infos.myadapter);

            // Either result hides the dialog. A failed write only sets the replay icon and leaves
            // the local rows and inputs as they were.
            dbrefinfo.setValue(history, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError err, DatabaseReference ref) {
                    if (err != null){
                        try{ optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_replay));
                            }catch (NullPointerException e){e.printStackTrace();}
                    }else{
                        // These run only after the main record is saved. They write a two-way
                        // index: members/<key>/<number> = 1 and person/<number>/groups/<key> =
                        // true, both using the key of the record written.
                        mDatabase.child("t_grotte").child("members").child(ref.getKey()).child(full_num).setValue(1);
                        mDatabase.child("t_grotte").child("person").child(full_num).child("groups").child(ref.getKey()).setValue(true);
                        unsaved=false;
                        // Records locally that this number is a member of the new key, with the
                        // value 1.
                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook_M(new Book_M(1, full_num,ref.getKey(),"nean"));
                        // The local row is unblocked only after the server write succeeds, and the
                        // feed is reloaded so the post shows as sent.
                        book.setBlock(0);
                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).updateBook(book);
                        Infos.books = JCGSQLiteHelper.getHelper(AppData.getAppContext()).readBookInfos(String.valueOf(0));
                        Infos.books.add(ad);
                        Infos.myadapter = new Infos.Myadapter(Infos.books);
                        Infos.rec.setAdapter(Infos.myadapter);
                        try {
                            // For the "deals" kind the chat gets the deals text as "h"; for any
                            // other kind it gets news.
                            Intent intent = new Intent(activity, chat_2.class);
                            intent.putExtra("id", InfoId);
                            if (MainActivity.postKind.toString().contains("deals")) {
                                intent.putExtra("h", ((EditText) findViewById(R.id.editText13)).getText().toString());
                            }else {intent.putExtra("h", news);}
                            intent.putExtra("nom", name);
                            intent.putExtra("signed", "acforapp");

                            activity.startActivity(intent);}
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // The screen closes here only when no single image was picked. The check
                        // has to come before selectedImage is cleared on the next line.
                        if (selectedImage == null) {
                            finish();      
                        }  
                        // The picked images are sent: the next post starts without them.
                        selectedImage = null;
                        selectedImaages = null;
                        Toast.makeText(AppData.getAppContext(), R.string.successcreate, Toast.LENGTH_LONG).show();
                        // Only a screen that has inputs clears them. A plain instance skips this
                        // block, because its static views may be null.
                        if (Acforapp.editText1 != null) {
                            editTxt1 = "";
                            editTxt2 = "";
                            editTxt3 = "";
                            editTxt4 = "";
                            Acforapp.editText1.setText("");
                            editText2.setText("");
                            editText3.setText("");
                            editText4.setText("");
                        }
                        // Leaves link mode: the button label goes back, the hidden input layouts
                        // are shown again, and the next tap on linkButton enters link mode afresh.
                        if (parent!=null){
                        state = 0;
                    linkButton.setText(context.getResources().getText(R.string.addmyblog));
                       parent.findViewById(R.id.til).setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.til2).setVisibility(View.VISIBLE);
                        parent.findViewById(R.id.til03).setVisibility(View.VISIBLE);
                    }}
                    try{  hideProgressDialog();
                    }catch (NullPointerException e){e.printStackTrace();}
                }
            });
        }else {

           // Group branch: the key comes from the "group" push, and the local Book row takes the
           // current links value.
           InfoId = dbref.getKey();
            book = new  Book (name, type, ispublic,InfoId, news, news,links,0,price,0,40,Var.full_num(),mtime);
            JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook(book);
            if (db == null){
                db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
            }
     db.createBook_chat(new Book_chat(InfoId,"firstxx", 0, "NOTIFICATION", full_num, "notification","yo_create_this",new Date().getTime()));
            // Here the member index and the chat intent use dbref's key, which is the same key as
            // the ref this listener receives.
            dbref.setValue(history, new DatabaseReference.CompletionListener() {
                public void onComplete(DatabaseError err, DatabaseReference ref) {
                    if (err != null){
                        try{ optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_replay));
                            }catch (NullPointerException e){e.printStackTrace();}
                    }else {
                        mDatabase.child("t_grotte").child("members").child(dbref.getKey()).child(full_num).setValue(1);
                        mDatabase.child("t_grotte").child("person").child(full_num).child("groups").child(dbref.getKey()).setValue(true);
                        unsaved=false;
                        book.setBlock(0);
                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).updateBook(book);
                        JCGSQLiteHelper.getHelper(AppData.getAppContext()).createBook_M(new Book_M(1, full_num,dbref.getKey(),"nean"));
                         try{
                        Intent intent = new Intent(Acforapp.this, chat_2.class);
                        intent.putExtra("id", InfoId);
                        intent.putExtra("type", type);
                        if (MainActivity.postKind.toString().contains("deals")) {
                            intent.putExtra("h", ((EditText) findViewById(R.id.editText13)).getText().toString());
                        } else {intent.putExtra("h", news);}
                        intent.putExtra("n", news);
                        intent.putExtra("nom", name);
                        intent.putExtra("signed", "acforapp");
                        context.startActivity(intent);  }
                        catch (NullPointerException e) {e.printStackTrace();}
                        if (selectedImage == null) {
                            finish();
                        }
                        selectedImage = null;
                        selectedImaages = null;
                         Toast.makeText(AppData.getAppContext(), R.string.successcreate, Toast.LENGTH_LONG).show();
                        // Any null view during the reset is caught and ignored, so a plain
                        // instance without inputs still reaches the dialog and form steps below.
                        try{
                            editTxt1 = "";
                            editTxt2 = "";       
                            editTxt3 = "";
                            editTxt4 = "";
                            Acforapp.editText1.setText("");
                            editText2.setText("");
                            editText3.setText("");
                            editText4.setText("");
                        }catch (NullPointerException e){}
                        if (parent!=null){
                          state = 0;
                          linkButton.setText(context.getResources().getText(R.string.addmyblog));
                         parent.findViewById(R.id.til).setVisibility(View.VISIBLE);
                          parent.findViewById(R.id.til2).setVisibility(View.VISIBLE);
                         parent.findViewById(R.id.til03).setVisibility(View.VISIBLE);
                        }}
                    try{  hideProgressDialog();
                    }catch (NullPointerException e){e.printStackTrace();}
                }

            });}

        // An else-if chain picks at most one of the single image, the single video or the audio,
        // in that order. The image and video lists below are handled separately from it.
        if (selectedImage != null) {Log.e("Tag", "Auuuuuuuuuuuuuuuuuuuutant que tu vous1");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ByteArrayOutputStream ts = new ByteArrayOutputStream();
            // The thumbnail is scaled and centre-cropped to 86x86. Both the thumbnail and the full
            // picture are compressed as JPEG at quality 100.
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(selectedImage, 86, 86);
            selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, ts);
            byte[] data = baos.toByteArray();
            byte[] img=ts.toByteArray();
            Long tsLong = new java.util.Date().getTime();
            // src and timestamp are added to the map here, after the record was sent, and the
            // update at the end of publish writes them.
            history.put("src",InfoId );
            history.put("timestamp", tsLong);
            // For key K this uploads "thum_K.jpg" and "K.jpg" under "photos".
            uploadFromUri(img,"thum_"+InfoId+".jpg" );
            uploadFromUri(data,InfoId+".jpg" );
        }else if(VIDEO_URI!=null){
            ByteArrayOutputStream ts = new ByteArrayOutputStream();
            // The thumbnail comes from the video file's path, since VIDEO_URI is a file path and
            // not a content Uri.
            Bitmap img = ThumbnailUtils.createVideoThumbnail(VIDEO_URI, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            img.compress(Bitmap.CompressFormat.JPEG, 100, ts);
            Long tsLong = new java.util.Date().getTime();
            history.put("src",InfoId );
            history.put("timestamp", tsLong);
            uploadFromUri(ts.toByteArray(),"thum_"+InfoId+".jpg" );
            // The video is kept locally as "Magrotte/<key>.mp4" and uploaded under "video/<key>.mp4".
            Var.copyFile(VIDEO_URI,"",Environment.getExternalStorageDirectory() + "/Magrotte/" + InfoId + ".mp4");
            storageRef.child("video").child(InfoId + ".mp4").putFile(Uri.parse("file://" + VIDEO_URI));
            VIDEO_URI=null;
        }else if(sourceAudio!=null){
            String filename =  InfoId+".3gp";
            String PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Magrotte/audio/";
            // The audio ends up as "Magrotte/audio/<key>.3gp", uploaded from there as "audio/<key>.3gp".
            File destinationFile = new File(PATH, filename);
                // When the rename succeeds, the recording is moved rather than copied, so
                // sourceAudio's path no longer holds the file.
                new File(sourceAudio).renameTo(destinationFile);
            storageRef.child("audio").child(filename).putFile(Uri.fromFile(destinationFile));
        }
        // Names come from the index: with key K, entry 0 gives "K.jpg" and "thum_K.jpg", and entry
        // 2 gives "K2.jpg" and "thum_K2.jpg".
        if (selectedImaages != null && selectedImaages.size() > 0) {
            history.put("timestamp", new java.util.Date().getTime());
            history.put("src", InfoId);
            for (int i = 0; i < selectedImaages.size(); i++) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ByteArrayOutputStream ts = new ByteArrayOutputStream();
                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(selectedImaages.get(i), 86, 86);
                selectedImaages.get(i).compress(Bitmap.CompressFormat.JPEG, 100, baos);
                thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, ts);
                byte[] data = baos.toByteArray();
                byte[] img = ts.toByteArray();
                if (i == 0) {
                    uploadFromUri(img, "thum_"+InfoId+".jpg");
                    uploadFromUri(data,InfoId+".jpg" );

                } else {
                    uploadFromUri(img, "thum_"+InfoId+i+".jpg");
                    uploadFromUri(data,InfoId+i+".jpg" );}
                }
            }
        // Entry 0 becomes "video/K.mp4" and entry 1 becomes "video/K1.mp4". From index 1 on, src
        // is set to K followed by "1", so any list of two or more videos ends with src equal to
        // "K1".
        if (VIDEO_URIS != null && VIDEO_URIS.size() > 0) {
            for (int i = 0; i < VIDEO_URIS.size(); i++) {
                ByteArrayOutputStream ts = new ByteArrayOutputStream();
                Bitmap thumbImage = ThumbnailUtils.createVideoThumbnail(VIDEO_URIS.get(i), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, ts);
                history.put("timestamp", new java.util.Date().getTime());
                if (i==0){history.put("src", InfoId);
                    byte[] img = ts.toByteArray();
                    uploadFromUri(img, "thum_"+InfoId+".jpg");
                    Var.copyFile(VIDEO_URIS.get(i),"",Environment.getExternalStorageDirectory() + "/Magrotte/" + InfoId + ".mp4");
                    storageRef.child("video").child(InfoId + ".mp4").putFile(Uri.parse("file://" +  VIDEO_URIS.get(i)));
                }else{history.put("src", InfoId+"1"); byte[] img = ts.toByteArray();
                    uploadFromUri(img,"thum_"+InfoId+i+".jpg");
                    Var.copyFile(VIDEO_URIS.get(i),"",Environment.getExternalStorageDirectory() + "/Magrotte/" + InfoId + i + ".mp4");
                    storageRef.child("video").child(InfoId + i + ".mp4").putFile(Uri.parse("file://" +  VIDEO_URIS.get(i)));}
            }
            // Cleared so that the next publish does not upload the same videos again.
            VIDEO_URIS=null;
        }
        // The media above set src and timestamp after the record was written, so they are added to it.
        if (history.containsKey("src")) (InfoId.equals(dbref.getKey()) ? dbref : dbrefinfo).updateChildren(history, null);
        return true;
    }

    /**
     * Each call writes the bytes to a file of the same name in the app's files directory, then
     * uploads them under "photos/<filename>". The listeners are bound to the activity, so they are
     * dropped once it stops. The dialog is shared across calls, so the first upload to finish
     * hides it for all of them.
     */
    private  void uploadFromUri(byte[] bytes,String filename) {
        Log.e("Tag", "Auuuuuuuuuuuuuuuuuuuutant que tu vous2");
        final StorageReference photoRef = storageRef.child("photos").child(filename);
        try{ showProgressDialog();
            }catch (NullPointerException e){e.printStackTrace();}
        // The bytes are first saved in the app's files directory under the upload name. A write
        // failure is only logged, and the upload still goes ahead, since it sends the bytes from
        // memory.
        File rootPath = AppData.getAppContext().getFilesDir();
         File mFile = new File(rootPath,filename);
        Log.e("Kooog", "fiiiiiiiiiiiiiiiiiiiiiiiiiiiiiile " + mFile.getPath());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream (mFile);
            out.write(bytes);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Bound to the activity in the static field activity, which is the last screen that ran
        // onCreate and not necessarily this instance.
        photoRef.putBytes(bytes).addOnSuccessListener(activity, new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // A success keeps the download Url of the most recent upload only. A failure
                    // clears it and shows a toast.
                    mDownloadUrl = taskSnapshot.getMetadata().getDownloadUrl();                          
                    try{  hideProgressDialog();
                    }catch (NullPointerException e){e.printStackTrace();}
                }
            })

                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        mDownloadUrl = null;
                        try{  hideProgressDialog();
                        }catch (NullPointerException e){e.printStackTrace();}
                        Toast.makeText(AppData.getAppContext(), "Error: upload failed",
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * A dialog with only a title and a message and no buttons, closed by back or a touch outside
     * it.
     */
    private void showMessageDialog(String title, String message) {
        AlertDialog ad = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .create();
        ad.show();
    }
    /**
     * Created once and reused, so publish and every upload show and hide the same dialog.
     */
    private void showProgressDialog(){
        if(mProgressDialog == null){
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading...");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }
    /**
     * Checks both for null and for showing, so calls after the first, or calls before any show, do
     * nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Shows the retry layout. A tap anywhere on it runs CreateNewProduct and closes the dialog.
     */
    protected void showInputDialog() {

        LayoutInflater layoutInflater = LayoutInflater.from(Acforapp.this);
        View promptView = layoutInflater.inflate(R.layout.retry, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Acforapp.this);
        alertDialogBuilder.setView(promptView);
        final AlertDialog alert =  alertDialogBuilder.create();
        alert.show();
        promptView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CreateNewProduct().execute();
                alert.dismiss();
            }
        });

    }


    /**
     * True while a network is connected or still connecting, so the share item can publish before
     * the link is fully up.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }


    /**
     * Another way to write the draft: a single record pushed directly under "t_grotte" with the
     * image embedded as Base64 text, started from the retry dialog.
     */
    class CreateNewProduct extends AsyncTask<String, String, String> {

        JSONParser jsonParser = new JSONParser();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled(){
            // Stops the running flag when the task is cancelled, the same flag the failure branch
            // clears.
            running=false;
        }
        @Override
        protected String doInBackground(String... params) {

            String value ;
            Map<String, Object> data = new HashMap<>();

            try {
                // The image is encoded in full JPEG quality, so a large picture makes a large
                // string in the record.
                if (selectedImage != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    selectedImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    byte[] b = baos.toByteArray();
                    value = Base64.encodeToString(b, Base64.DEFAULT);
                    data.put("image", value);
                }
                // The number is read from preferences and its spaces removed: "6 12 34" becomes
                // "61234", placed after the country value in "numero".
                String number = settings.getString("numero", "");
                String country = settings.getString("coutrycode", "").replace("\\w+\\.?", "");
                number = number.replace(" ", "");
                data.put("name", name);
                data.put("history", news);
                data.put("news", news);
                data.put("city", price);
                data.put("isgroup", 0);
                data.put("type", type);
                data.put("public", ispublic);
                data.put("numero", country + number);
                data.put("timeStamp", mtime);


                // The write is started but not awaited, so the task returns before the server
                // answers, and the result shown below does not depend on it.
                mDatabase.child("t_grotte").push().setValue(data);
                if (1 == success) {
                    }else {
                  }
                return null;
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String file_url) {
            // Cleared first, so a retry never sends the same picture twice.
            selectedImage = null;         
            // Shows the processing dialog through onCreateDialog. It is dismissed at the end of
            // this method, whichever branch runs.
            showDialog(progress_bar_type);
            // The branch follows the success field and not the result of the push above.
            if (1 == success) {
                // successfully created product
                unsaved=false;
                Intent intent = new Intent(Acforapp.this, chat_2.class);
                intent.putExtra("id", InfoId);
                intent.putExtra("type", type);
                intent.putExtra("n", news);
                if (MainActivity.postKind.toString().contains("deals")) {
                    intent.putExtra("h", ((EditText) findViewById(R.id.editText13)).getText().toString());
                } else {intent.putExtra("h", news);}        
                intent.putExtra("nom", name);
                intent.putExtra("signed", "acforapp");
                context.startActivity(intent);
                Toast.makeText(Acforapp.this, R.string.successcreate, Toast.LENGTH_LONG).show();


                editTxt1 = "";
                editTxt2 = "";
                editTxt3 = "";
                editTxt4 = "";
                editText1.setText("");
                editText2.setText("");
                editText3.setText("");
                editText4.setText("");
            } else {
                Toast.makeText(context, R.string.failed, Toast.LENGTH_LONG).show();
                running=false;
                // On failure the first menu item shows the replay icon, the same signal publish
                // uses.
                optionsMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_replay));

            }
            pDialog.dismiss();
        }

    }

    /**
     * Builds the suggestion adapter off the main thread, then attaches it and sets the default
     * text on the main thread, where views can be changed.
     */
    class CountryListTask extends AsyncTask<String, String, Object>{
        ArrayAdapter<String> adapter;
       @Override
        protected Object doInBackground(String... params) {
            String [] countries = getResources().getStringArray(R.array.countries_array);
           adapter = new ArrayAdapter<String>(Acforapp.this, android.R.layout.simple_list_item_1, countries);
           return null;
        }
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            editText2.setAdapter(adapter);
            // This default "all contacts" text is what publish compares against to choose the
            // "infos" branch, so it has to be set before the user publishes.
            editText2.setText(R.string.allcontacts);
        }
    }

}
