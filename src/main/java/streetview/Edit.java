/*
 * Runs as a started service that compares stored entries with a count from a server and posts a
 * notification when an entry has new items. On each start, if a network is connected, it walks the
 * default shared preferences by index and takes the digits of each key through ActionBarCompat.
 * For each key it launches a CountTask with a request URL built from those digits and the key
 * itself. Each task fetches JSON on a background thread, stores the reply's success flag, count,
 * id, message and name in fields of the service, and returns the entry's digits when the stored
 * number is below the reply's count. onPostExecute then posts one notification, whose tap target
 * depends on how many entries were found new during this start.
 */
package streetview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import chat.app.magrotte.AppData;
import chat.app.magrotte.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import splinter.Var;

public class Edit extends Service{
	public ProgressDialog pDialog;
	String lastval;

	String message;
	private ConditionVariable mCondition;
	String responseName;
	ArrayList<HashMap<String, String>> productsList;
	/**
	 * Request URL, rebuilt in onStart for each entry with the entry's digits as the ville
	 * parameter.
	 */
	String url_all_products = "http://www.backend.example/api/newret.php?ville=128";
	String id="f";
	// JSON Node names
	private static final String TAG_SUCCESS = "success";
	/**
	 * Reply keys: nomb is the count compared with the stored number, INF the id checked against
	 * Var.ID, message the text shown in the notification.
	 */
	private static final String TAG_COUNT = "nomb";
	private static final String TAG_ID = "INF";
	private static final String TAG_MESSAGE="message";
	private static final String TAG_NAME="hary";
	JSONArray products = null;
	JSONParser jsonParser = new JSONParser();
	NotificationManager nm;
	static String image;
	static String downimg;
	static int valeur=0;

	String currentPrefKey;
	/**
	 * Absolute path of ScrImg.PNG in the app cache directory, fixed when the class loads.
	 */
	static String str = new File(AppData.getAppContext().getCacheDir(), "ScrImg.PNG").getAbsolutePath();
	int loopIndex=0;
	/**
	 * Starts at 0 on each online start and grows by one for each entry a CountTask finds new.
	 */
	int newItemCount=0;
	/**
	 * Hold the last reply's count and success flag; every CountTask shares them and each reply
	 * overwrites them.
	 */
	static int query =0;
	int success=0;

	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is only started.
		return null;
	}
    @Override
	 public void onDestroy() {
		// Removes the notification posted under the same id in showNotification.
		nm.cancel(R.string.imcoming_message_ticker_text);
		mCondition.open();
	}	
	@Override
	public void onStart(Intent i, int startid) {
		
		
		mCondition = new ConditionVariable(false);
		// The manager is obtained here, so onDestroy and showNotification depend on onStart having
		// run first.
		nm =(NotificationManager)getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
		

		mCondition.open();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
		// Without a connected network nothing is requested and no toast is shown.
		if (isOnline()) {

			newItemCount=0;
			// Visits indexes 0 through the count of stored preferences, inclusive; preferenceKeyAt
			// maps each index to a key.
			for (int j = 0; j <=prefs.getAll().size(); j++) {

				loopIndex=j;
				currentPrefKey="1993";
				currentPrefKey= new ActionBarCompat().preferenceKeyAt(j);


				// Spaces are stripped from the digits, and a key that yields none gets no request.
				String digits = new ActionBarCompat().digitsOf(currentPrefKey).replace(" ", "");
				if(digits.length()<1){
					// an empty entry also skips the following index
					j++;
				}
				else{
					url_all_products = "http://www.backend.example/api/newret.php?ville=" + digits;
					// Each CountTask is given its own url and entry, and checks the entry once its reply
					// is in.
					new CountTask().execute(url_all_products, currentPrefKey);
				}
				// Shows the shared fields as they stand when the loop passes, which can be before
				// tasks started in this loop have replied.
				Toast.makeText(getApplicationContext(),"suc="+success+" query="+query+" tg="+currentPrefKey+" j="+loopIndex, Toast.LENGTH_LONG).show();

			}

		}


	}
	protected void showToast() {
		// Shows a long toast with a custom layout reporting the success flag and the current key.
		View chatroomView = inflateView(R.layout.incoming_message_panel);
		
		((TextView) chatroomView.findViewById(R.id.message3)).setText("ok xa marche "+success+" id: "+currentPrefKey);
		

		Toast toast = new Toast(this);
		toast.setView(chatroomView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}

	
	private View inflateView(int resource) {
		LayoutInflater vi = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		return vi.inflate(resource, null);
	}
	protected void showNotification() {
		

		

		 // The notification text is the message field written by the latest successful reply.
		 String MY_ID = message;
		 
		Intent doIntent = new Intent(this, chat_2.class);
		doIntent.putExtra("id", lastval);

		Intent mapIntent = new Intent(this, Map.class);
		PendingIntent contentIntent;


    	// With exactly one new entry, a tap opens that entry's chat and Var.lastInfoUrl points to its info
    	// page; with more, a tap opens the contact list.
    	if(newItemCount==1){
    		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing pending intent, so
    		// the id extra carries the latest lastval.
    		contentIntent = PendingIntent.getActivity(this,0,doIntent,PendingIntent.FLAG_UPDATE_CURRENT);
    		Var.lastInfoUrl="http://www.backend.example/api/info.php?id="+lastval;

    	}
    	else{
    		contentIntent = PendingIntent.getActivity(this,0,mapIntent,0);
    	}
		
		CharSequence text = getString(R.string.imcoming_message_ticker_text,MY_ID);
		Notification notification;
		notification = new NotificationCompat.Builder(this).setTicker(text).setContentTitle("Magrotte")
				.setContentText(text).setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_launcher).build();
		// Pattern in milliseconds: wait 100, vibrate 250, pause 100, vibrate 500.
		notification.vibrate=new long[]{100, 250, 100, 500};


		// One fixed id means each new notification replaces the previous one instead of stacking.
		nm.notify(R.string.imcoming_message_ticker_text, notification);
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Online means an active network exists and is connected; no active network gives false.
		return 



			(ni != null && ni.isConnected());

		
		
		
	}

	/**
	 * Background task that requests the current entry count for the url and entry it is given.
	 * */
	public class CountTask extends AsyncTask<String, String, String> {
String impage;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}


		@Override
		public String doInBackground(String... args) {
			// The GET goes out with an empty parameter object, since the URL already carries the
			// digits.
			JSONObject params = new JSONObject();

			productsList= new ArrayList<HashMap<String, String>>();
			
			JSONObject json = jsonParser.makeHttpRequest(args[0],
					"GET", params);

			try {
				 // If the request yields no JSON, the NullPointerException is caught below and the
				 // task returns null.
				 success = json.getInt(TAG_SUCCESS);

				if (success == 1) {

					id= json.getString(TAG_ID);
					query= json.getInt(TAG_COUNT);
					message=json.getString(TAG_MESSAGE);
					responseName=json.getString(TAG_NAME);

				}
				// The entry counts as new only on a successful reply whose count exceeds its
				// stored number, e.g. stored 5 with nomb 7; the count of new entries then grows
				// and the entry's digits are returned.
				if(success==1 &&new ActionBarCompat().numberOf(args[1])<query){
					newItemCount+=1;
					lastval=new ActionBarCompat().digitsOf(args[1]);
					return lastval;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}catch(NullPointerException e){
				e.printStackTrace();
			}

			return null;
		}

		/**
		 * result is the entry found new, null otherwise. When the app is active, the notification is
		 * skipped if the returned id equals Var.ID.
		 */
		@Override
		protected void onPostExecute(String result) {
			if(result!=null) {
				if(Var.active) {
					if(!id.equals(Var.ID)) {
						showNotification();
					}
				}
				else{
					showNotification();
				}
			}
		}

	}

}
