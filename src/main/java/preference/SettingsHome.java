/*
 * Builds the settings home fragment: a list of seven labelled entries with icons, a header text
 * that opens the background picker, and a round profile picture. onCreateView fills the list and
 * picks the picture from a saved string under the prefs key photovi, then from a file named after
 * the number in the app's files directory, and otherwise keeps the bundled profile drawable. Item
 * taps go to onItemClick, which opens a screen, share sheet, browser, form page or email chooser
 * according to the position.
 */
package preference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import chat.app.magrotte.AppData;
import chat.app.magrotte.ArrayAdapterWithIcon;
import chat.app.magrotte.Domparser;
import chat.app.magrotte.Profile;
import chat.app.magrotte.R;
import chat.app.magrotte.RoundImage;

import java.io.File;

import splinter.Var;
import splinter.meeting;

public class SettingsHome extends Fragment implements AdapterView.OnItemClickListener {
ListView listView;
    String[] items;
    ListAdapter adapter;
    Context context;
    Intent meet;
    ImageView img;
    Intent browserIntent;
    Intent notificationIntent;
    Intent accountIntent;
     Intent sendIntent;
    /**
     * Matched to items by index, so both arrays must keep the same order and length, seven here.
     */
    final Integer[] icons = {R.drawable.apoint,R.drawable.password,R.drawable.calender,R.drawable.share, R.drawable.help,R.drawable.megaphone,R.drawable.withus};
    Intent intent;
    public SettingsHome() {

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.list13, container, false);
        context=getContext();
        // These positions are the ones onItemClick switches on; for example index 2, the meeting
        // label, starts the meeting activity.
        items = new String[] { getResources().getString(R.string.notifs),getResources().getString(R.string.account),
                getResources().getString(R.string.Meetting),getResources().getString(R.string.launch_preferences),
                getResources().getString(R.string.title_screen_preference),getResources().getString(R.string.runads),
                getResources().getString(R.string.join_the_team)
        };
        intent=new Intent(context, Profile.class);

         listView =view.findViewById(R.id.list13);

        // ChangeBackground looks up this same id in the view passed to change, which is why the
        // fragment's root view is handed to it.
        View textView = view.findViewById(R.id.textView48);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeBackground changeBackground=new ChangeBackground(context);
                changeBackground.change(view);
                   }
        });
        // item order of the listview.
        adapter =new ArrayAdapterWithIcon(context, items, icons);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        img=view.findViewById(R.id.fotpr);
            // The default picture is decoded and sampled down toward 100 by 100 pixels. An
            // OutOfMemoryError is printed and the image stays empty, so the view is still
            // returned.
            try {
                RoundImage drawable;
                Bitmap bitmap = Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.profile, 100, 100);
                drawable = new RoundImage(bitmap);
                img.setImageDrawable(drawable);
            } catch (java.lang.OutOfMemoryError e) {
                e.printStackTrace();
            }
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent(context, Profile.class);
                    startActivity(intent);
                }
            });
        // These sources override the default just set: a non-empty photovi string wins, and the
        // file is tried only without it.
        SharedPreferences mySPrefs = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
        final String imgstring = mySPrefs.getString("photovi", "");

        // The file is named after Var.full_num(), so it follows the current number.
        final File media=new File( AppData.getAppContext().getFilesDir(), Var.full_num() + ".jpg");
        BitmapFactory.Options options=new BitmapFactory.Options();
        if(imgstring != null && imgstring != ""){
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = Profile.StringToBitMap(imgstring);
            RoundImage drawable=new RoundImage(bitmap);
            img.setImageDrawable(drawable);

        }
        else if(media.exists() &&  media.length()> 0 ) {
            // This halves the width and height, a quarter of the pixels: a 1200x1600 photo decodes
            // as 600x800.
            options.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(media.getAbsolutePath(), options);
            RoundImage drawable=new RoundImage(bitmap);
            img.setImageDrawable(drawable);

        }

        return view;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each branch builds a new intent and starts it. Positions past 6 do nothing.
        if(position == 0) {
            notificationIntent=new Intent(context,Notification.class);
            startActivity(notificationIntent);
        }
        else if(position == 1) {
          accountIntent = new Intent(context,Domparser.class);
            startActivity(accountIntent);

        }
        else if(position == 2){
            meet=new Intent(context,meeting.class);
            startActivity(meet);
        }
         else if(position == 3){
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT,   getString(R.string.getmagrotte)+ " https://play.google.com/store/apps/details?id=chat.app.magrotte");
            sendIntent.setType("text/plain");
            // The share text is a string resource followed by the app's store page, offered
            // through a chooser titled by R.string.blue.
            startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.blue)));

        }
        else if(position == 4){
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.example"));
            startActivity(browserIntent);

        }
        else if(position == 5){
            // weblink must be set before the activity starts, since webviewclass reads it in
            // onCreate.
            webviewclass.weblink="https://docs.google.com/forms/d/e/FORM_ID/viewform";
            Intent intent=new Intent(context,webviewclass.class);
            startActivity(intent);
        }
        else if(position == 6){
            // A mailto intent filled in with a subject and body, opened through a chooser so the
            // user picks the mail app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","contact@mail.example", null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "Work with the team");
            intent.putExtra(Intent.EXTRA_TEXT, " I will like to be a paterner help build a great community. Below is my address: ");
            startActivity(Intent.createChooser(intent, "Send email..."));
        }
    }
}
