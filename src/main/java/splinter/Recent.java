/*
 * Shows a list screen that opens chat_2 when a row is tapped, and runs an AsyncTask that fetches a
 * JSON array from a server and saves each item's picture. GetContacts.doInBackground picks one of
 * two request URLs from its query argument and fills parallel arrays so that index i describes one
 * item in each: ville, arrn, arrh, arrid, arrnm and imageId, plus isphone or images depending on
 * the branch. The results reach onPostExecute through these shared fields and success, not through
 * the return value. onPostExecute then calls MainActivity.Tab2.setupRecyclerView on
 * MainActivity.rv2.
 */
package splinter;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import streetview.ActionBarCompat;
import streetview.JSONParser;
import streetview.chat_2;

public class Recent extends ListActivity {
	private static final String TAG_PRO = "INF";
	private static final String TAG_SUCCESS = "success";
	String QUERY;
	/**
	 * These static fields are shared by every instance and by other classes; GetContacts replaces
	 * the arrays on each successful run.
	 */
	public static Uri imageUri;
	public static Bitmap saveImage;
	/**
	 * Kept across runs, so each request sends whatever entries earlier runs left in it.
	 */
	public static Map<String, Object> params = new HashMap<String, Object>();
	public static String[] ville, arrn, arrh, arrid, arrl, arrmg, arrnm;
	int x;
	Integer[] arrnb;
	Integer[] isphone;
	ArrayList<Integer> nbsList;
	ArrayList<String> idsList, mgsList;
	public static String url_all_products = "";
	static int query;
	String root = Environment.getExternalStorageDirectory().toString();
	/**
	 * Folder on external storage that holds the second copy of each downloaded picture.
	 */
	File myDir = new File(root + "/req_images");
	String[] images, channelid;
	String TAG_PRODUCTS = "images",nam,id="f",url_img = "http://192.168.0.103/magrotte/images/",imge,hary;
	ArrayList<HashMap<String, String>> productsList;
	private String[] imageId;
	String[] nm;
	int success = 0;
	String s;
	SharedPreferences settings;
	/**
	 * Runs while the activity object is built, so AppData.getAppContext() must already return a
	 * context by then.
	 */
	SharedPreferences.Editor editor = (settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext())).edit();

	// Creating JSON Parser object
	JSONParser jParser = new JSONParser();

	JSONArray products = null;
	private ProgressDialog pDialog;
	// Access Fire Base database ref
	DatabaseReference fire_db;
	String tg;
	ListView list;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getActionBar exists only from Honeycomb on, so older devices keep the default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setBackgroundDrawable(new ColorDrawable(0xFF4F778A));
		}
		productsList = new ArrayList<HashMap<String, String>>();

		ActionBarCompat actionBarCompat = new ActionBarCompat();
		// With x at its default 0 the key read is "idchat0"; a missing key yields "" before
		// digitsOf runs.
		s = actionBarCompat.digitsOf(settings.getString("idchat" + x, ""));
		getListView().setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {

				((TextView) view.findViewById(R.id.piddd))
						.getText().toString();

				// Request code 100 sends the chat screen's result back to onActivityResult below.
				Intent intent = new Intent(getApplicationContext(), chat_2.class);
				startActivityForResult(intent, 100);


			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The test is on the returned result code, not the request code.
		if (resultCode == 100) {
			// finish() then startActivity with the same Intent rebuilds this screen from scratch.
			Intent intent = getIntent();
			finish();
			startActivity(intent);

		}
	}

	public void GetContacts() {
	}

	public class GetContacts extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Reset on the UI thread before doInBackground. The parse blocks run only when the
			// server's reply sets it to 1.
			success = 0;
		}

		@Override
		protected String doInBackground(String... args) {
			// Kept for onPostExecute; args must hold at least one element, or indexing it throws
			// outside any catch.
			QUERY = args[0];
			// "PERSONNE" reads the list at url_all_products; any other query reads contact.php.
			if ("PERSONNE".equals(args[0])) {
				try {
					Log.e("Recent.all_products ", "" + params.toString().replaceAll(" ", "") + " Recent");

					Context context = AppData.getAppContext();

					File dir = context.getFilesDir();

					// Both puts overwrite the same two keys, so repeated runs don't grow the map
					// with them.
					params.put("me", "992");
					params.put("he", "991");

					// The reply's list is under "images"; without it, success stays 0.
					JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", new JSONObject(params));
					// A null reply makes this line throw a NullPointerException, which is caught
					// below, leaving success at 0.
					products = json.getJSONArray(TAG_PRODUCTS);
					success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						// Each array is sized to the reply's array, so an empty array gives
						// zero-length arrays and onPostExecute still runs its refresh.
						ville = new String[products.length()];
						arrn = new String[products.length()];
						arrh = new String[products.length()];
						arrid = new String[products.length()];
						arrmg = new String[products.length()];
						arrnm = new String[products.length()];
						isphone = new Integer[products.length()];
						imageId = new String[products.length()];

						for (int i = 0; i < products.length(); i++) {
							JSONObject c = products
									.getJSONObject(i);

							// Storing each json item in variable

							id = c.getString("INF");
							// getString throws on a missing key, which ends the whole loop: items
							// already read keep their values and later slots stay null.
							nam = c.getString("name");
							imge = c.getString("imge");
							arrid[i] = id;

							arrnm[i] = nam;

							ville[i] = c.getString("city");
							arrh[i] = c
									.getString("histoire");

							arrn[i] = c
									.getString("new");
							isphone[i] = c.getInt("isphone");
							// An empty imge skips the download, so imageId[i] stays null for that
							// item.
							if (!imge.equals("")) {

								// Saved in the app's private files folder under the item's id.
								File file = new File(dir, id + ".jpg");

								// A picture already saved under this id is not fetched again;
								// imageId[i] is set only inside the copy loop, so it then stays
								// null.
								if (!file.isFile()) {

									FileOutputStream fos = new FileOutputStream(file);

									// imge must parse as a full URL here; otherwise
									// MalformedURLException is caught below and the remaining
									// items are not read.
									URL url = new URL(imge);
									HttpURLConnection c2 = (HttpURLConnection) url
											.openConnection();
									c2.connect();

									InputStream in = c2.getInputStream();

									c2.getContentLength();
									byte[] buffer = new byte[1024];
									int len1 = 0;
									// read returns -1 at the end of the stream, which stops the
									// loop.
									while ((len1 = in.read(buffer)) > 0) {
										// fos writes straight to the file, so file.length()
										// already counts this chunk when the append test runs:
										// with chunks of 1024 and 1024, the first test is 1024 >
										// 1024, false, and the second is 2048 > 1024, true.
										fos.write(buffer, 0, len1);
										File file2 = null;
										FileOutputStream out = null;

										file2 = new File(myDir, id + ".jpg");
										// Points at the copy under req_images, not at the private
										// file.
										imageId[i] = file2.getAbsolutePath();

										try {

											// The first chunk starts the copy; later ones are
											// appended, so it ends as the downloaded picture.
											out = new FileOutputStream(
													file2, file.length() > len1);
											out.write(buffer, 0, len1);

										} catch (Exception e) {
											e.printStackTrace();
										} finally {

											try {
												if (out != null) {
													out.close();
												}

											} catch (IOException e) {
												e.printStackTrace();
											}
										}

									}
									fos.close();
								}
							}

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Cleared after every run, so a later "PERSONNE" query needs url_all_products set
				// again first; the other branch builds its own.
				url_all_products = "";


			} else {
				try {
					// Appends Var.totalconct as the ville value and strips every space from the
					// whole URL, so a value "a b" is sent as "ab".
					url_all_products = ("http://192.168.0.103/magrotte/contact.php?ville="
							+ Var.totalconct).replaceAll(" ", "");

					Log.e("Recent.all_products ",
							"" + params.toString().replaceAll(" ", "") + " Recent");
					Context context = AppData.getAppContext();

					File dir = context.getFilesDir();

					params.put("me", "992");
					params.put("he", "991");

					JSONObject json = jParser.makeHttpRequest(url_all_products, "GET", new JSONObject(params));
					products = json.getJSONArray(TAG_PRODUCTS);
					success = json.getInt(TAG_SUCCESS);

					if (success == 1) {
						ville = new String[products.length()];
						arrn = new String[products.length()];
						arrh = new String[products.length()];
						arrid = new String[products.length()];
						arrmg = new String[products.length()];
						arrnm = new String[products.length()];
						isphone = new Integer[products.length()];
						imageId = new String[products.length()];
						// Filled only in this branch: each entry is url_img followed by imge and
						// ".jpg", so imge "42" ends in "42.jpg".
						images = new String[products.length()];
						for (int i = 0; i < products.length(); i++) {

							JSONObject c = products
									.getJSONObject(i);

							// Storing each json item in variable
							id = c.getString("INF");
							nam = c.getString("name");
							imge = c.getString("imge");
							arrid[i] = id;

							arrnm[i] = nam;

							// This reply uses the keys "ville", "history" and "news"; isphone is
							// allocated but not filled here, so its entries stay null.
							ville[i] = c.getString("ville");
							arrh[i] = c.getString("history");
							arrn[i] = c
									.getString("news");
							images[i] = url_img + imge + ".jpg";
							if (!imge.equals("")) {
								// Same download and copy steps as the "PERSONNE" branch above.
								File file = new File(dir, id + ".jpg");
								if (!file.isFile()) {
									FileOutputStream fos = new FileOutputStream(file);
									URL url = new URL(imge);
									HttpURLConnection c2 = (HttpURLConnection) url
											.openConnection();
									c2.connect();
									InputStream in = c2.getInputStream();
									c2.getContentLength();
									byte[] buffer = new byte[1024];
									int len1 = 0;
									while ((len1 = in.read(buffer)) > 0) {
										fos.write(buffer, 0, len1);
										File file2 = null;
										FileOutputStream out = null;
										file2 = new File(myDir, id + ".jpg");
										imageId[i] = file2.getAbsolutePath();
										try {
											out = new FileOutputStream(
													file2, file.length() > len1);
											out.write(buffer, 0, len1);
										} catch (Exception e) {
											e.printStackTrace();
										} finally {
											try {
												if (out != null) {
													out.close();
												}
											} catch (IOException e) {
												e.printStackTrace();
											}
										}
									}
									fos.close();
								}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				url_all_products = "";


			}

			// The parsed data is read from the shared fields, so onPostExecute receives null.
			return null;
		}

		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(String file_url) {

			// Runs on the UI thread after doInBackground, reading the success it set.
			Log.e("success ", success + "Recent");

			if (success == 1) {
				Log.e("arrid", arrid.length + " Recent");

				for (int i = 0; i < arrid.length; i++) {
					String currentQuery = QUERY;
				}

				try {
					// Any NullPointerException from this call is caught and ignored, so the task
					// ends without an error.
					MainActivity.Tab2.setupRecyclerView(MainActivity.rv2);

				} catch (NullPointerException e) {

				}

			}

		}

	}

}
