/*
 * Collects UI helpers for a chat app's activities: a dialog that chooses between a camera capture
 * and an in-app gallery, a crop-app launcher, an upload of image bytes to Firebase Storage,
 * percent counters shown on a ProgressBar or TextView, an asset tone player, date labels for chat
 * messages, a PNG file writer, and a background fetch of a web page's title, description and
 * og:image. Instance methods share the Context and Activity stored by the constructor or by
 * chooser. The static imageUri written by chooser's camera branch is read by doCrop, so that
 * branch must run before doCrop. run and realTimeMessages share one percent counter.
 */
package splinter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import chat.app.magrotte.Acforapp;
import chat.app.magrotte.AppData;
import chat.app.magrotte.ArrayAdapterWithIcon;
import chat.app.magrotte.Main2;
import chat.app.magrotte.R;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import customview.CircleTransform;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ChatMessage;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import streetview.GridGallery;
import streetview.chat_2;

/**
 * Stateful per caller: each instance keeps one Activity plus the progress, percent and dialog
 * fields used by its methods.
 */
public class Universel {
    /*recuperer le context de l'activite qui envoie le context afin de le partager a l'ensemble de kles classes*/
    Context context;
    /**
     * Same object as context, kept as an Activity so startActivityForResult and runOnUiThread can
     * be called on it.
     */
    Activity act;
    /**
     * Each formatter yields one zero-padded field of a time in the default time zone; the date
     * methods compare these strings rather than whole dates.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_YEAR = new SimpleDateFormat("yyyy");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_DAY = new SimpleDateFormat("dd");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_MONTH = new SimpleDateFormat("MM");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_HOUR = new SimpleDateFormat("HH");
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT_MINUTE = new SimpleDateFormat("mm");
    /**
     * Request codes; the activity's onActivityResult reads a camera or crop picture (returned in
     * "data") under 1200 and a picked file under 1300.
     */
    private static final int CROP_FROM_CAMERA = 1200;
    private static final int PICK_FROM_CAMERA = 1200;
    private static final int PICK_FROM_FILE = 1300;
    /**
     * Static so it outlives this instance; set by chooser's camera branch, read by doCrop, and
     * cleared when the crop chooser is cancelled.
     */
    public static  Uri imageUri;
    /*constructeur de la classe pour recuperer le context de l'activite qui l'appelle*/
    public Universel(Object caller){
        // A caller that is a Context but not an Activity fails with ClassCastException on the next
        // line.
        context= (Context) caller;
        act=(Activity) caller;
    }
    /**
     * Replaces the stored context and activity, with the same rule that caller must be an Activity.
     */
    public void chooser(Object caller){
        context= (Context) caller;
        act=(Activity) caller;
        // imgid and web are parallel arrays, so the click index 0 is the camera row and 1 the
        // gallery row.
        Integer[] imgid={
                R.drawable.cameras50,
                R.drawable.photos50
        };
        final String[] web={
                "Take from camera",
                "Select from gallery"
        };

        ArrayAdapterWithIcon adapter=new ArrayAdapterWithIcon(context, web, imgid);

        // Assigns the shared builder field, replacing any earlier builder.
        builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Image");
        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if(item==0){
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The current millisecond time makes a new file name for each capture, placed
                    // at the root of external storage.
                    imageUri = Uri.fromFile( new File(Environment.getExternalStorageDirectory(), "tmp_avatar_" + String.valueOf(System.currentTimeMillis()) + ".jpg"));
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    try {
                        intent.putExtra("return-data", true);
                        // The result comes back through the activity's onActivityResult under
                        // request code 1200.
                        act.startActivityForResult(intent, PICK_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }else{
                    GridGallery gallery = new GridGallery();
                    // The gallery lists rows read through JCGSQLiteHelper for chat_2.sid and is
                    // shown through chat_2.fmanager, so both static fields must be set before this
                    // branch runs.
                    gallery.showGridGallery(context,JCGSQLiteHelper.getHelper(context).readBook(chat_2.sid),5);
                    gallery.show(chat_2.fmanager,"Dialog");
                }

            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();

    }
    /**
     * Looks up activities that answer the crop action for images: with none it shows a toast and
     * stops, with one it starts it directly, and with several it lets the user pick one in a
     * dialog.
     */
    public void doCrop() {
        final ArrayList<CropOption> cropOptions = new ArrayList<CropOption>();

        /**
         * Open image crop app by starting an intent
         * 'com.android.camera.action.CROP.'
         */
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setType("image/*");

        // The query uses the intent with only its type set; the image data is attached afterwards.
        final List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);

        int size = list.size();

        if (size == 0) {

            Toast.makeText(context, "Can not find image crop app", Toast.LENGTH_SHORT).show();

            return;
        } else {
            intent.setData(imageUri);

            // Asks for a 200 by 200 output with a 1:1 aspect, scaled, with the bitmap returned in
            // the result's "data" extra.
            intent.putExtra("outputX", 200);
            intent.putExtra("outputY", 200);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("scale", true);
            intent.putExtra("return-data", true);

            if (size == 1) {
                // Copies the template so setting an explicit component does not change the shared
                // intent.
                Intent i = new Intent(intent);
                ResolveInfo res = list.get(0);

                i.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                act.startActivityForResult(i, CROP_FROM_CAMERA);
            } else {
                for (ResolveInfo res : list) {
                    final CropOption co = new CropOption();

                    co.title = context.getPackageManager().getApplicationLabel(res.activityInfo.applicationInfo);
                    co.icon = context.getPackageManager().getApplicationIcon(res.activityInfo.applicationInfo);
                    // Each option gets its own copy, so the component set on the next line applies
                    // to that option only.
                    co.appIntent = new Intent(intent);

                    co.appIntent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));

                    cropOptions.add(co);
                }

                CropOptionAdapter adapter = new CropOptionAdapter(act.getApplicationContext(), cropOptions);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Choose Crop App");

                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // The click index matches a cropOptions entry because the adapter was
                        // built from that same list.
                        act.startActivityForResult(cropOptions.get(item).appIntent, CROP_FROM_CAMERA);
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                        // Deletes the captured file and clears the uri, so a cancelled crop leaves
                        // no temporary image behind.
                        if (imageUri != null) {
                            new File(imageUri.getPath()).delete();
                            imageUri = null;
                        }
                    }
                });

                AlertDialog alert = builder.create();

                alert.show();
            }
        }
    }
    /**
     * Stores bytes under photos/photoName, replacing any file of that name. Listeners are bound to
     * act, so they are dropped once the activity stops. Only on success is selectedImage shown and
     * the download URL kept in Main2.mDownloadUrl; on failure that field is cleared and a toast
     * shown.
     */
    public void uploadFromUri(byte[] bytes, String photoName, final ImageView image, final Bitmap selectedImage) {


        // Get a reference to store file at photos/<photoName>
        final StorageReference photoRef = FirebaseStorage.getInstance()
                .getReference()
                .child("photos")
                .child(photoName);

        // Upload file to Firebase Storage
        photoRef.putBytes(bytes).addOnSuccessListener(act,
                new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // Upload succeeded
                        image.setImageBitmap(selectedImage);
                        // Main2.mDownloadUrl holds the URL of the most recent successful upload
                        // for other code to read.
                        Main2.mDownloadUrl = taskSnapshot.getMetadata().getDownloadUrl();



                    }
                })
                .addOnFailureListener(act, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Upload failed
                        Log.e("profile", "uploadFromUri:onFailure profile" + exception);
                        // Cleared so a URL from an earlier upload is not taken for this failed
                        // one.
                        Main2.mDownloadUrl = null;

                        Toast.makeText(context, "Error: upload failed",
                                Toast.LENGTH_SHORT).show();    }
                });
    }
    /**
     * progressBar and progress are written through setPb and setProgress and read by the thread in
     * updateProgress.
     */
    ProgressBar progressBar;
    int progress;
    public void setPb(ProgressBar pb){
        this.progressBar=pb;
    }

    public void setProgress(int progress){
        this.progress=progress;
    }
    /**
     * Shared counter for run, realTimeMessages and percentStep; it only rises and stops at 100.
     */
    int percent = 0;
    AlertDialog.Builder builder;
    /**
     * The TextView last passed to run or realTimeMessages, which percentStep writes to.
     */
    TextView percentView;


    /**
     * Every 500 ms, puts the progress given to setProgress on the bar given to setPb, which must be
     * set first. The loop ends once the bar's progress reaches 100.
     */
    public void updateProgress(){
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                // The bar is read off the UI thread; if setProgress never reaches 100, the loop
                // keeps posting every 500 ms.
                while (progressBar.getProgress() < 100)
                {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A progress of 0 means nothing set yet, so the bar is left unchanged.
                            if (progress != 0)
                            {
                                progressBar.setProgress(progress);
                            }
                        }
                    });
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * Posts one label to tt and ends: progress 42 shows "42%", while 0 or any value of 100 or more
     * shows nothing.
     */
    public static void updateProgress(final int progress, final Context context, final TextView tt){
        new Thread()
        {
            @Override
            public void run() {
                super.run();
                // progress never changes, so its value is shown once.
                if (progress < 100)
                {
                    ((Activity)context).runOnUiThread(new Runnable() {
                        TextView t = tt;
                        int val = progress;
                        @Override
                        public void run() {
                            if (val != 0)
                            {
                                t.setText(""+val + "%");
                            }
                        }
                    });
                    // The sleep comes after the post with nothing following, so it only delays the
                    // end of the thread.
                    try
                    {
                        Thread.sleep(500);
                    }
                    catch (InterruptedException ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        }.start();
    }
    /**
     * One step of the counter: raises percent by one, capped at 100, sleeps 500 ms, then shows the
     * bare number in percentView. It sleeps, so it must run off the UI thread, and percentView
     * must be set first.
     */
    Runnable percentStep = new Runnable() {
        @Override
        public void run() {
            if(percent<100)percent++;
            try
            {
                Thread.sleep(500);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        percentView.setText(""+percent);
                    }
                });
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
        }
    };
    /**
     * Raises the shared percent by one every 10 ms, from 0 to 100 in about one second, then shows
     * "sent!". percent is never reset, so a second call starts from its last value. The thread
     * runs until it is interrupted or percent is 100.
     */
    public void run(final TextView text) {
        this.percentView=text;
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    while (!isInterrupted())
                    {
                        // When percent is already 100 at start, the first pass keeps it at 100,
                        // stops the loop and shows "sent!" after 10 ms.
                        Thread.sleep(10);
                        // Once percent is 100, "sent!" is posted and the thread ends.
                        synchronized (Universel.this) {
                            if(percent<100)percent++;
                            if(percent==100)interrupt();
                        }
                        act.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The posted runnable reads percent when it runs, so the shown
                                // number can be ahead of the step that posted it.
                                text.setText(percent+"%");
                                if(percent==100)
                                {
                                    text.setText("sent!");
                                }

                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Same steps as run. Both lock on this instance, so each increment happens one thread at a
     * time; two such threads running together raise percent twice per 10 ms and finish in about
     * half the time.
     */
    public void realTimeMessages(final TextView text) {
        this.percentView=text;
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    while (!isInterrupted())
                    {
                        Thread.sleep(10);
                        synchronized (Universel.this) {
                            if(percent<100)percent++;
                            if(percent==100)interrupt();
                        }
                        act.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                text.setText(percent+"%");
                                if(percent==100)
                                {
                                    text.setText("sent!");
                                }

                            }
                        });
                    }
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Plays an asset by its path inside the assets folder, using the application context from
     * AppData; on an IOException the trace is printed and nothing plays.
     */
    public static void playTone(String finalFile) {
        Context c = AppData.getAppContext();
        try {
            // openFd works only for assets stored uncompressed in the APK; others throw an
            // IOException, caught below.
            AssetFileDescriptor fp = c.getAssets().openFd(finalFile);
            MediaPlayer mp = new MediaPlayer();
            // The offset and length pick out the asset's slice of the APK file.
            mp.setDataSource(fp.getFileDescriptor(),fp.getStartOffset(),fp.getLength());
            mp.prepare();
            mp.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes "dd Month yyyy" for the message at pos, with the month name from Var.getMonthName and
     * the day as two digits, like 05.
     */
    public static void setSimpleDATE(List<ChatMessage> modelList,int pos,TextView tvDate) {
        String daY=SIMPLE_DATE_FORMAT_DAY.format(modelList.get(pos).getMessageTime());
        String montH=SIMPLE_DATE_FORMAT_MONTH.format(modelList.get(pos).getMessageTime());
        montH= Var.getMonthName(montH);
        String years=SIMPLE_DATE_FORMAT_YEAR.format(modelList.get(pos).getMessageTime());
        tvDate.setText(daY+" "+montH+" "+ years);

    }

    /**
     * Gives a short label when the time falls on today's month and day: the minute of the hour
     * plus " min" within the current hour, such as "07 min", or the hour plus " h" for another
     * hour, such as "14 h". Other times give "Month,dd yyyy HH:mm".
     */
    public static String dateWithMounth(long date) {
        String daY=SIMPLE_DATE_FORMAT_DAY.format(date);
        String montH=SIMPLE_DATE_FORMAT_MONTH.format(date);
        String hour=SIMPLE_DATE_FORMAT_HOUR.format(date);
        String monthName= Var.getMonthName(montH);
        String yyear=SIMPLE_DATE_FORMAT_YEAR.format(date);
        String fullDate=monthName+","+daY+" "+yyear+" "+hour+
        ":"+SIMPLE_DATE_FORMAT_MINUTE.format(date);
        String label = null;
        String nowMonth = SIMPLE_DATE_FORMAT_MONTH.format(new Date().getTime());
        String nowDay = SIMPLE_DATE_FORMAT_DAY.format(new Date().getTime());
        String nowHour = SIMPLE_DATE_FORMAT_HOUR.format(new Date().getTime());
        // The strings are two-digit numbers, so matches acts as equality here; only month and day
        // are compared, so the year takes no part.
        if(montH.matches(nowMonth)&&daY.matches(nowDay)){
            if(hour.matches(nowHour))label=SIMPLE_DATE_FORMAT_MINUTE.format(date)+" min";
            else
            label=hour+" h";

        }else{
            label=fullDate;
        }
        return label;
    }
    /**
     * Decides whether a date header shows above message pos. The first message always shows its
     * full date; later ones compare only the day-of-month strings with the previous message, not
     * month or year. When they share a day the header stays hidden; when they differ it is shown.
     */
    public static void setDATE(List<ChatMessage> modelList,int pos,TextView tvDate) {
        String daY=SIMPLE_DATE_FORMAT_DAY.format(modelList.get(pos).getMessageTime());
        String montH=SIMPLE_DATE_FORMAT_MONTH.format(modelList.get(pos).getMessageTime());
        montH= Var.getMonthName(montH);
        String years=SIMPLE_DATE_FORMAT_YEAR.format(modelList.get(pos).getMessageTime());
        String tt=daY+" "+montH+" "+ years;
        String toDay=SIMPLE_DATE_FORMAT_DAY.format(new Date());
        //date inférieure (ex: hier)
        int today=Integer.valueOf(SIMPLE_DATE_FORMAT_DAY.format(new Date()));
        // On the first of a month today becomes 0 and today2 is "00", which no "dd" value matches.
        today--;
        // two digits, as the "dd" format gives
        String today2=String.format("%02d", today);
        if(pos>0){
            String pdaY=SIMPLE_DATE_FORMAT_DAY.format(modelList.get(pos - 1).getMessageTime());
            String pmonTH=SIMPLE_DATE_FORMAT_MONTH.format(modelList.get(pos - 1).getMessageTime());
            if(daY.matches(pdaY)){
                tvDate.setVisibility(View.GONE);
                if(daY.matches(toDay)){
                    tvDate.setText("today");
                    if(pdaY.matches(toDay)){
                        tvDate.setVisibility(View.GONE);
                    }else {
                        tvDate.setVisibility(View.VISIBLE);

                    }
                }else{
                    tvDate.setVisibility(View.GONE);
                }

            }
            else{
                tvDate.setVisibility(View.VISIBLE);
                            tvDate.setText(tt);
                            if(daY.matches(toDay)&&pdaY.matches(toDay)){
                                tvDate.setText("today");
                            }
                            else if(daY.matches(today2)&&pdaY.matches(today2)){
                                tvDate.setText("Hier");
                                tvDate.setVisibility(View.VISIBLE);
                            }


                else          tvDate.setText(tt);
            }
        }else     {
            String firstDate=SIMPLE_DATE_FORMAT_DAY.format(modelList.get(pos).getMessageTime())+" "+
                   Var.getMonthName( SIMPLE_DATE_FORMAT_MONTH.format(modelList.get(pos).getMessageTime()))+
                    " "+SIMPLE_DATE_FORMAT_YEAR.format(modelList.get(pos).getMessageTime());
            // The first row has no earlier message to compare with, so its full date is always
            // shown.
            tvDate.setVisibility(View.VISIBLE);
            tvDate.setText(firstDate);
        }
    }

   /**
    * Writes bm as PNG to dir/fileName, replacing any file there. PNG is lossless, so the quality
    * of 90 is ignored. If dir does not exist, opening the stream throws an IOException; the catch
    * closes any open stream and nothing is written.
    */
   public static void saveBitmapToFile(File dir, String fileName, Bitmap bm) {
        File imageFile = new File(dir,fileName);

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            bm.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        }
        catch (IOException e) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }
    /**
     * Callers set url, t1, t2 and img before execute; doInBackground ignores its arguments and
     * uses this.url. Results go into static fields, so each fetch replaces them for all instances,
     * and a failed fetch leaves the previous page's values to be shown.
     */
    public static class FetchWebsiteData extends AsyncTask<Object, Context, Void> {
        String UserAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 " +
                "(KHTML, like Gecko) Chrome/47.0.2526.106 Safari/537.36";
        ProgressDialog mProgressDialog;
        public static String websiteDescription;
        public static String websiteTitle, imgurl;
        public String url;
        public TextView t1,t2;
        public ImageView img;
        /**
         * Stores the decoded page image in Acforapp.selectedImage. Kept in a field because Picasso
         * holds targets only weakly, so the target stays reachable while the task lives.
         */
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {

                try {
                    Acforapp.selectedImage=bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onBitmapFailed(Exception e,Drawable errorDrawable) {

            }

            @Override
            public void onPrepareLoad(Drawable placeHolder) {

            }
        };
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected Void doInBackground (Object... url){
            try {
                // Blocking network call, allowed here because doInBackground runs off the UI
                // thread; it sends a desktop browser user agent. A null or malformed url throws
                // IllegalArgumentException, which is caught and ignored below.
                Document doc = Jsoup.connect(this.url).userAgent(UserAgent).get();
                websiteTitle = doc.title();
                websiteDescription = doc.select("meta[name=description]").attr("content");

                // Locate the content attribute
                Elements imgUrl = doc.select("meta[property=og:image]");
                // select never returns null; when the page has no og:image, first() returns null
                // and attr throws a NullPointerException, caught below, so imgurl keeps its
                // earlier value.
                if (imgUrl != null) {
                    imgurl = imgUrl.first().attr("content");
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {

            } catch (NullPointerException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute (Void result){
            // Runs on the UI thread once doInBackground returns, so the views can be set directly.
            t1.setText(websiteTitle);
            t2.setText(websiteDescription);
           // Loads the page's image once its address is known.
           if(imgurl!=null) {
                // The image is loaded twice: once with a circle crop into img, and once unchanged
                // into target for Acforapp.selectedImage.
                Picasso.get().load(imgurl).transform(new CircleTransform()).into(img);
                Picasso.get().load(imgurl).into(target);
            }
        }
    }
}
