/*
 * Runs as a background intent service that reports a view action to app indexing while it is
 * alive, and pushes indexable items to Firebase App Indexing. onCreate builds the API client.
 * onStart connects it and starts the action. onDestroy ends that same action before disconnecting,
 * so the client must exist before either of them runs. onHandleIntent handles each queued intent
 * on the service's worker thread.
 */
package model;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import java.util.ArrayList;

public class AppIndexingService extends IntentService {

    private GoogleApiClient mClient;

    public AppIndexingService() {
        super("AppIndexingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mClient = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * Builds a fresh action on each call, so start and end report an action with the same type,
     * name and URL.
     */
    public Action getAction() {
        Thing object = new Thing.Builder()
                .setName("text")
                .setUrl(Uri.parse("https://www.chatapp.example"))
                .build();

        return new Action.Builder("http://schema.org/ViewAction")
                .setObject(object)
                .build();
    }



    @Override
    public void onStart(Intent intent, int startId) {
        mClient.connect();
        AppIndex.AppIndexApi.start(mClient, getAction());
        super.onStart(intent, startId);

    }

    @Override
    public void onDestroy() {

        // Runs before disconnect so the end is reported through the same client that started the
        // action.
        AppIndex.AppIndexApi.end(mClient, getAction());
        mClient.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        ArrayList<Indexable> notes = new ArrayList<>();


        // Skips the update when there are no entries; toArray fills a presized array of exactly
        // the list's length.
        if (notes.size() > 0) {

            Indexable[] notemessages = new Indexable[notes.size()];
            notemessages = notes.toArray(notemessages);
            FirebaseAppIndex.getInstance().update(notemessages);
        }
    }
}
