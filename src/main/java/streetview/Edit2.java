/*
 * Keeps this device's chat data in step with Firebase Realtime Database and Storage whenever the
 * service is started and the device has a network connection. Each start checks connectivity,
 * writes this user's presence timestamp, reads the open chat's last-active time, and has
 * pushMessages register listeners on the user's message tree and on the group, person, message,
 * payment and meeting nodes each chat key leads to; the callbacks store rows through the shared
 * SQLite helper, fetch media files and start or end call screens. Then onStart reads the stored
 * rows back, rebuilds the open conversation's list, marks own messages, posts a notification or
 * toast, sets the badge and updates row counts. Listener removals are kept by key, so a restart
 * replaces listeners and onDestroy detaches them all. The static db, databf, settings and isonline
 * are shared with other classes, and several steps read static fields of chat_2 and MainActivity.
 */
package streetview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import chat.app.magrotte.AppData;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.RejectedExecutionException;

import model.ChatMessage;
import model.Chat_model;
import model.Group;
import model.MessageType;
import model.Person;
import model.Status;
import model.UserType;

import splinter.Book;
import splinter.Book_chat;
import splinter.Book_meet;
import splinter.JCGSQLiteHelper;
import splinter.Money;
import splinter.Var;

import videocall.CallScreenActivity;
import videocall.IncomingCallScreenActivity;

/**
 * Started service whose work begins in onStart, not onCreate, so every startService call runs the
 * whole sync again. onTrimMemory only passes the level on, and onBind hands out a plain Binder.
 */
public class Edit2 extends Service implements ComponentCallbacks2 {

	/**
	 * pushMessages fills a local list of the same name; this field is not assigned from that list.
	 */
	private List<Chat_model> models;
	/**
	 * Palette for sender nick colours; message building picks an index with nextInt(8), so it
	 * draws entries 0 to 7.
	 */
	int[] colors = { -11569270, -12425334, -34934, -11582070,
			-11551862, -11572598, -12440694, -11551950, -11592822,
			-12563574, -11547766, -11564918 };

	/**
	 * Compared with Var.ID in onStart to choose between a notification and a toast; it starts
	 * empty and this class does not reassign it.
	 */
	String id = "";
	/** The shared preferences. */
	static SharedPreferences settings = PreferenceManager
			.getDefaultSharedPreferences(AppData.getAppContext());
	String nam;
	StorageReference storageRef;
	/**
	 * setUserActive writes the timestamp only while this is true; nothing in this class sets it.
	 */
	public static Boolean isActive = false;
	/**
	 * Root reference of the Realtime Database, reassigned by setUserActive, isUserActive and
	 * pushMessages and set to null by onDestroy; listener callbacks and getMetaMessages read it
	 * whenever they run.
	 */
	static DatabaseReference databf;
	/**
	 * Each Person a person listener reads is appended; the list is never cleared here, so every
	 * further onDataChange for the same person appends it again.
	 */
	List<Person> persons = new ArrayList<Person>();
	/**
	 * Appended to the info link that showNotification stores in Var.lastInfoUrl when all new rows
	 * belong to one chat.
	 */
	static String lastval = "000";

	/**
	 * Set in onStart; onDestroy cancels the message notification through it, so onDestroy relies
	 * on onStart having run.
	 */
	NotificationManager nm;

	/**
	 * Text of the latest Chat_model handled by any message listener; showNotification turns null
	 * into an empty string before using it.
	 */
	String lastMessage = "ok";
	String lastMessageText = "So";

	/**
	 * Built from the static settings when the service object is created; isUserActive writes the
	 * seen time through it and commits.
	 */
	SharedPreferences.Editor editor = settings.edit();
	public ProgressDialog pDialog;
	// The list of books fetched
	List<Book_chat> books;
	String targetGroupId;
	/**
	 * Counts rows stored for other people's messages since pushMessages reset it; showNotification
	 * picks its layout from it, and the badge task sets it back to 0.
	 */
	int newMessageCount = 0;
	/**
	 * Reset to 0 on each start and shown only in the toast text.
	 */
	int success = 0;
	/**
	 * Number of adjacent rows in books that share a server id, so it equals chat_number - 1
	 * exactly when every row of the fetch belongs to one chat. Example: rows for chats A, A, B
	 * give chat_rooms 1 and chat_number 3, so the notification opens the main screen instead of
	 * chat A.
	 */
	private int chat_rooms = 0;
	/** The application's SQLite database helper object. */
	public static JCGSQLiteHelper db;
	/**
	 * Size of the local fetch in onStart; zero skips marking, notification, badge and count
	 * updates, and the badge task resets it to 0 after use.
	 */
	int chat_number = 0;
	/**
	 * City of the last group snapshot read by a group listener.
	 */
	String groupCity;
	/**
	 * Raised when certain background tasks start their work and lowered when they finish.
	 */
	int counter = 0;
	long times = 0L;
	/**
	 * Result of the latest connectivity check in onStart; when false, that start does nothing
	 * more.
	 */
	public static boolean isonline;

	/**
	 * No setup here: onStart creates the condition variable, the notification manager and the db
	 * reference on every start.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

	}

	/**
	 * Removes the Firebase listeners and clears the static db and databf, so later code that
	 * checks db != null skips its work.
	 */
	@Override
	public void onDestroy() {
		// Cancels only the notification posted under this fixed id, which showNotification always
		// uses.
		nm.cancel(R.string.imcoming_message_ticker_text);
		removeListeners();
		db = null;
		databf = null;
		storageRef = null;
		// ConditionVariable.open releases every thread blocked in block on it; the variable itself
		// comes from the latest onStart.
		mCondition.open();



	}

	/**
	 * Only forwards the level to the base class; no cache or listener is dropped on memory
	 * pressure.
	 */
	@Override
	public void onTrimMemory(final int level) {
		super.onTrimMemory(level);

	}

	/**
	 * Replaced by a new closed variable on each onStart and opened in onDestroy.
	 */
	private ConditionVariable mCondition;

	/** For each key, the removal of the Firebase listener that listen added under it. */
	private final HashMap<String, Runnable> listeners = new HashMap<String, Runnable>();

	/**
	 * Adds listener to query under key, in place of the one added under the same key before, so a
	 * later start or a conversation that comes back gets no second listener.
	 */
	private synchronized ChildEventListener listen(String key, final Query query,
			final ChildEventListener listener) {
		// The old listener under this key is detached inside replace before the new one is
		// attached, and both steps hold the same lock, so two listeners under one key never run
		// together.
		replace(key, () -> query.removeEventListener(listener));
		return query.addChildEventListener(listener);
	}

	/**
	 * Same replacement rule for value listeners, which receive the whole node on every change.
	 */
	private synchronized ValueEventListener listen(String key, final Query query,
			final ValueEventListener listener) {
		replace(key, () -> query.removeEventListener(listener));
		return query.addValueEventListener(listener);
	}

	/** Keeps removal under key, and runs the removal it takes the place of. */
	private synchronized void replace(String key, Runnable removal) {
		// put returns the removal previously stored under key, or null the first time that key is
		// used.
		Runnable old = listeners.put(key, removal);
		if (old != null) {
			old.run();
		}
	}

	/** Removes every listener that listen added. */
	private synchronized void removeListeners() {
		// Each removal detaches one listener from its own query; clearing afterwards means a later
		// start never runs a removal a second time.
		for (Runnable remove : listeners.values()) {
			remove.run();
		}
		listeners.clear();
	}

	/**
	 * Every step after the connectivity check hangs off that task's onPostExecute, so when the
	 * device is offline nothing is written, read or shown. AsyncTask.execute queues tasks on one
	 * serial executor, so push, insertData, the presence read and the pushMessages task run their
	 * background parts in the order they are queued.
	 */
	@Override
	public void onStart(final Intent intent, final int startid) {
		super.onStart(intent, startid);
		// Each start gets a fresh closed condition; onDestroy opens only the latest one.
		mCondition = new ConditionVariable(false);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		// Static, so other classes reach the same helper; onDestroy sets it back to null, and
		// later tasks check for that.
		db = JCGSQLiteHelper.getHelper(AppData.getAppContext());

		success = 0;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {

				// counter is raised here on the worker thread and lowered in onPostExecute on the
				// main thread.
				counter++;
				isonline = isOnline(Edit2.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				counter--;


				// The presence write, the open chat's presence refresh and the listener setup
				// below all happen only after the connectivity check passes.
				if (isonline) {
					new push().execute();
					// The open chat's presence is refreshed only while a chat screen has set its
					// text view.
					if (chat_2.yourTextView != null) {
						Var.userPresence(chat_2.sid);
					}
					new insertData().execute();
					new AsyncTask<Void, Void, Void>() {

						protected void onPreExecute() {
							super.onPreExecute();
							// The banner fields are static on MainActivity and stay null until
							// that screen sets them, so every use checks first.
							if (MainActivity.bannerText != null) {
								MainActivity.bannerText
										.setText(R.string.connecting);
							}

						}

						protected Void doInBackground(Void... voids) {
							counter++;
							// isUserActive only issues a one-time read; the seen value reaches the
							// settings later, when Firebase answers, which can be after the
							// onPostExecute below has run.
							isUserActive();
							return null;
						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							counter--;
							if (MainActivity.bannerText != null) {
								// The banner shows connected and is hidden at once, both only when
								// the banner text exists.
								MainActivity.bannerText
										.setText(R.string.connected);
								MainActivity.banner.setVisibility(View.GONE);
							}
							// The presence text is copied into the header only when the activity,
							// presence text and text view all exist and the chat was opened with
							// chatIsphone equal to 1.
							if (chat_2.activity != null) {
								if (chat_2.presenceText != null) {
									if (chat_2.yourTextView != null) {
										if (chat_2.chatIsphone == 1) {
											chat_2.yourTextView
													.setText(chat_2.presenceText);
										}
									}
								}

							}

						}

					}.execute();

					// pushMessages only registers Firebase listeners. The local database read that
					// follows sees whatever rows those listeners have written so far. Each start's
					// listeners take the place of the previous start's, and onDestroy removes them.
					new AsyncTask<Void, Void, Void>() {
						protected Void doInBackground(Void... params) {
							pushMessages();
							return null;
						}

						protected void onPostExecute(Void result) {
							super.onPostExecute(result);

							// This catch covers only what is thrown on this thread while creating
							// and starting the nested task.
							try {

								new AsyncTask<Void, Void, Void>() {
									// Rows from readBookInfos with the argument "1"; a non-empty
									// result calls showAboutInfosNotification.
									List<Book> thebooks;

									protected Void doInBackground(
											Void... params) {
										try {
											models = models;

											// Fetch
											// the
											// saved
											// books.
											books = db
													.getAllBook_chat(
															0,
															Var.full_num());

											// chat_number holds the fetched row count, read later
											// on the main thread by the notification, badge and
											// count steps.
											chat_number = books.size();
											for (int i = 0; i < books
													.size(); i++) {

												// Each row is compared with the one before it,
												// giving n - 1 comparisons for n rows. A null server
												// id on the current row throws and is only printed;
												// a null on the previous row just fails equals.
												if (i > 0) {
													try {
														if (books .get(
																i)
																.getServer()
																.equals(books
																		.get(i - 1)
																		.getServer())) {
															chat_rooms++;
														}
													} catch (NullPointerException e) {
														e.printStackTrace();
													}
												}
											}
											// Fetch
											// saved
											// order
											thebooks = db
													.readBookInfos(String
															.valueOf(1));
										} catch (IllegalStateException e) {
											// If the fetch throws before thebooks is assigned,
											// thebooks stays null and the info notification is
											// skipped.
											e.printStackTrace();
										} catch (NullPointerException e) {

										}

										return null;
									}

									protected void onPostExecute(Void result) {
										super.onPostExecute(result);

										// Rebuilds the open chat's list from the local rows for
										// chat_2.sid. The list is replaced with one clear and one
										// addAll, and the adapter is told right after, both in
										// onPostExecute on the main thread.
										new AsyncTask<Void, Void, Void>() {
											// Built on the worker thread and handed to the screen
											// only in onPostExecute, so this task touches
											// chat_2.chatMessages only on the main thread.
											List<ChatMessage> messages = new ArrayList<ChatMessage>();

											protected Void doInBackground(
													Void... params) {
												List<Book_chat> books;

												// With no open chat (sid null) or after onDestroy
												// (db null) this list stays empty, and onPostExecute
												// then clears the open list if it exists.
												if (chat_2.sid != null) {
													if (db != null) {
														books = db
																.readBook_chat(chat_2.sid);
														for (Book_chat cn : books) {
															if (chat_2.sid != null) {
																if (cn.getServer() != null) {
																	try {
																		ChatMessage chatMessage = new ChatMessage();
																		String msg = cn .getLeafvalue();
																		String leaf = cn .getLeaf();
																		String subgroup = cn .getSubgroup();
																		String text = Var .getMsg(msg);
																		chatMessage .setFrom(cn .getCount());
																		chatMessage
																				.setUserType(Var.getUserType(subgroup));
																		chatMessage
																				.setMessageType(Var.getMessageType(leaf));
																		// A new Random per message picks a colour index from
																		// 0 to 7, so one sender's colour can change with
																		// every rebuild.
																		Random r = new Random();
																		int colorIndex = r .nextInt(8 - 0) + 0;
																		chatMessage
																				.setSender(subgroup);
																		chatMessage .setNickColor(colors[colorIndex]);
																		chatMessage .setMessageStatus(model.Status.SENT);
																		chatMessage .setMessageText(text);
																		chatMessage .setMessageTime(cn .getTimestamp());
																		chatMessage .setMessageId(cn .getInfoId());

																		messages .add(chatMessage);

																	} catch (NullPointerException e) {
																		e .printStackTrace();
																	}
																}
															}
														}
													}
												}

												return null;

											}

											protected void onPostExecute(
													Void result) {
												super.onPostExecute(result);
												// Both steps run on the main thread, so the adapter
												// never sees a half-filled list.
												if (chat_2.chatMessages != null) {
													chat_2.chatMessages
															.clear();
													chat_2.chatMessages
															.addAll(messages);
												}
												if (chat_2.listAdapter != null) {
													chat_2.listAdapter
															.notifyDataSetChanged();
												}

											}
										}.execute();
										// Runs only when the fetch found rows; it is queued after
										// the rebuild task on the same serial executor.
										if (chat_number > 0) {
											new AsyncTask<Void, Void, Void>() {
												protected Void doInBackground(
														Void... params) {

													// Iterates the field books from the fetch and acts
													// only on rows of the chat open in chat_2.
													for (int i = 0; i < books
															.size(); i++) {
														Book_chat book = books
																.get(i);
														if (chat_2.sid != null) {
															// Only the open chat's rows: they are marked seen. The
															// list rebuilt above already shows them.
															if (chat_2.sid.equals(book.getServer())) {
																if (book.getServer() != null) {
																	try {
																		ChatMessage chatMessage = new ChatMessage();
																		String msg = book .getLeafvalue();
																		String leaf = book .getLeaf();
																		String subgroup = book .getSubgroup();
																		String text = Var .getMsg(msg);
																		UserType userType = Var .getUserType(subgroup);

																		// For a message whose subgroup maps to
																		// UserType.SELF, chat_2.updatemsg receives its info
																		// id and cleaned subgroup.
																		if (userType == UserType.SELF) {
																			String messageId = book .getInfoId();
																			chat_2.updatemsg(messageId, Var.getCleanNum(subgroup));
																		}
																		chatMessage .setFrom(book .getCount());

																		chatMessage
																				.setUserType(Var.getUserType(subgroup));
																		chatMessage
																				.setMessageType(Var.getMessageType(leaf));
																		Random r = new Random();
																		int colorIndex = r .nextInt(8 - 0) + 0;
																		chatMessage
																				.setSender(subgroup);
																		chatMessage .setNickColor(colors[colorIndex]);
																		chatMessage .setMessageStatus(model.Status.SENT);
																		chatMessage .setMessageText(text);
																		chatMessage .setMessageTime(book .getTimestamp());

																	} catch (NullPointerException e) {
																		e.printStackTrace();
																	}
																}
															}
														}

													}
													return null;

												}

												protected void onPostExecute(
														Void result) {
													super.onPostExecute(result);
													if (chat_2.listAdapter != null) {
														chat_2.listAdapter
																.notifyDataSetChanged();
													}

												}
											}.execute();

										}

										// thebooks was filled in doInBackground, which has
										// finished before this onPostExecute runs.
										if (thebooks != null
												&& thebooks.size() > 0)
											showAboutInfosNotification();

										// books.get(0) is within range because chat_number is this
										// list's size and is positive; a null server id on the
										// first row skips notification, badge, list refresh and
										// count update.
										if (chat_number > 0) {
											if (books.get(0).getServer() != null) {



												if (chat_number > 0) {
													// When Var.active is false a notification is posted;
													// when it is true, the != test between Var.ID and id
													// chooses notification or toast.
													if (Var.active) {
														if (Var.ID != id) {
															showNotification();
														} else {
															showToast();
														}
													} else {
														showNotification();
													}
												}
												new AsyncTask<Void, Void, Void>() {
													protected Void doInBackground(
															Void... params) {
														// The badge shows the fetched row count; both
														// counters are then cleared for the next start,
														// after the notification code above has already read
														// them.
														ActionBarCompat.setBadge(getApplicationContext(),
																chat_number);
														chat_number = 0;
														newMessageCount = 0;
														return null;

													}

												}.execute();
												// The main list is refreshed now on the main thread,
												// while the count updates below are only queued and
												// run afterwards.
												MainActivity.Tab1
														.setupRecyclerView(MainActivity.rv);
												new AsyncTask<Void, Void, Void>() {
													protected Void doInBackground(
															Void... params) {
														counter++;

														// Either branch of the endsWith test on the cleaned
														// subgroup updates a row whose count is 0 to 1 by
														// its info id.
														for (Book_chat book : books) {
															// db is checked for every row because onDestroy can
															// set it to null while this loop runs.
															if (db != null) {
																String sid = book
																		.getSubgroup();

																String thesid = Var
																		.getCleanNum(sid);

																if (thesid
																		.endsWith(Var
																				.full_num())) {
																	int count = book
																			.getCount();
																	if (count == 0) {
																		db.updateBook_chat(
																				1,
																				book.getInfoId());
																	}
																} else {
																	int count = book
																			.getCount();
																	if (count == 0) {
																		db.updateBook_chat(
																				1,
																				book.getInfoId());
																	}
																}
															}
														}
														counter--;
														return null;
													}
												}.execute();
											}
										}
									}

								}.execute();
							} catch (SQLiteDatabaseLockedException e) {
								e.printStackTrace();

							}

						}
					}.execute();

				}
			}
		}.execute();


	}

	/**
	 * Writes the current time in milliseconds, or the fixed value 55555 while
	 * chat_2.iswritingornot is set, to person/<this number>/timestamp. Nothing is written when
	 * isActive is false or the number is empty.
	 */
	public static void setUserActive() {

		String number = Var.full_num();

		if (isActive) {

			long date = new Date().getTime();

			if (chat_2.iswritingornot) {
				date = 55555;
			}

			// Var.full_num() must not return null here, since isEmpty would then throw.
			if (!number.isEmpty()) {

				databf = FirebaseDatabase.getInstance().getReference();
				databf.child("t_grotte").child("person").child(number)
						.child("timestamp").setValue(date);

			}
		}
	}

	/**
	 * Reads user/active/<open chat sid> once and keeps it as the long "seen" in the settings; a
	 * missing node leaves the earlier value, and no open chat means no read.
	 */
	private void isUserActive() {
		databf = FirebaseDatabase.getInstance().getReference();

		if (chat_2.sid != null) {
			// check if it exists
			DatabaseReference activeRef = databf.child("t_grotte").child("user")
					.child("active").child(chat_2.sid);

			activeRef.addListenerForSingleValueEvent(new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {
					if (dataSnapshot.exists()) {

						// Firebase returns whole numbers as Long, so this cast needs a numeric
						// value; any other type throws in the callback on the main thread.
						long time = (long) dataSnapshot.getValue();

						editor.putLong("seen", time);
						editor.commit();
					}

				}

				@Override
				public void onCancelled(DatabaseError firebaseError) {

				}
			});
		}
	}

	/**
	 * Writes viewed = 2 on the sender's copy of message id. In a group sid the path is
	 * messages/<sender>/sid/id. In a one-to-one chat the sender is sid, and the path inserts this
	 * device's number: messages/sid/<number>/id.
	 */
	void updatemsg(String id, String sid, String sender) {

		DatabaseReference databf;
		int viewed = 2;
		// A one-to-one chat is recognised by the cleaned sid equalling the sender. Example: sender
		// 123 in chat 123 writes messages/123/<this number>/id, while sender 123 in group G writes
		// messages/123/G/id.
		if (!Var.getCleanNum(sid).equals(sender)) {
			databf = FirebaseDatabase.getInstance().getReference();
			databf.child("t_grotte").child("messages").child(sender).child(sid).child(id)
					.child("viewed").setValue(viewed);

		} else {
			databf = FirebaseDatabase.getInstance().getReference();
			String number = Var.full_num();
			databf.child("t_grotte").child("messages").child(sid).child(number)
					.child(id).child("viewed").setValue(viewed);

		}
	}

	/**
	 * Returns the index of the first message whose id matches messageId, used as a regular
	 * expression. The result is 0 both when nothing matches and when the match is at index 0.
	 */
	int positionOfMessage(String messageId) {


		int position = 0;

		if (chat_2.chatMessages != null) {
			if (chat_2.sid != null) {

				// The bound is the adapter's count while items are read from chat_2.chatMessages,
				// so listAdapter must be non-null and hold at least as many items as that list.
				for (int i = 0; i < chat_2.listAdapter.getCount(); i++) {
					if (messageId != null) {

						if (chat_2.chatMessages.get(i).getMessageId() != null) {
							if (chat_2.chatMessages.get(i).getMessageId()
									.matches(messageId)) {
								position = i;
								break;
							}
						}



					}
				}

			}
		}

		return position;

	}

	/**
	 * Maps an adapter position to the on-screen child by subtracting the first visible position,
	 * then shows that row's author image. Example: position 12 with first visible 10 is child 2; a
	 * row scrolled off screen gives null and nothing changes.
	 */
	private void updateView(final int results) {

		View view = chat_2.chatListView.getChildAt(results
				- chat_2.chatListView.getFirstVisiblePosition());
		if (view == null) {
			return;
		}
		ImageView checkImage = view.findViewById(R.id.chat_author);
		checkImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the counters, takes fresh Storage and Database roots, registers listeners and returns
	 * at once; all further work happens in Firebase callbacks on the main thread and in the
	 * AsyncTasks they start. Listener keys are members and messages, then group/, person/ and
	 * messages/ per chat, plus payment/ and meetings/ from getMetaMessages.
	 */
	private void pushMessages() {
		newMessageCount = 0;
		chat_rooms = 0;
		chat_number = 0;
		storageRef = FirebaseStorage.getInstance().getReference();
		Edit2.databf = FirebaseDatabase.getInstance().getReference();
		// Collects every Chat_model the per-chat message listeners receive during this start.
		final List<Chat_model> models = new ArrayList<Chat_model>();
		// this is my number.

		final String yourNumber = Var.full_num();
		if (databf != null) {
			if (yourNumber != null) {

				DatabaseReference membersRef = databf.child("t_grotte")
						.child("members");
				// Registered under the key members, so a later start replaces this listener
				// instead of adding a second one.
				listen("members", membersRef.orderByChild(yourNumber),
						new ChildEventListener() {
							@Override
							public void onChildAdded(
									final DataSnapshot dataSnapshot,
									final String previousChildKey) {
								String chatKey = dataSnapshot.getKey();



							}

							@Override
							public void onChildChanged(
									final DataSnapshot dataSnapshot, final String s) {
							}

							@Override
							public void onChildRemoved(
									final DataSnapshot dataSnapshot) {
							}

							@Override
							public void onChildMoved(
									final DataSnapshot dataSnapshot, final String s) {
							}

							@Override
							public void onCancelled(
									final DatabaseError databaseError) {
							}
						});

			}
		}

		if (databf != null) {
			// Each child under messages/<this number> is one chat key. Its group, person and
			// message listeners use keys that contain the chat key, so a chat key delivered again
			// replaces its three listeners.
			listen("messages", databf.child("t_grotte").child("messages").child(yourNumber),
					new ChildEventListener() {
						@Override
						public void onChildAdded(
								final DataSnapshot dataSnapshot,
								final String previousChildKey) {
							final String chatKey = dataSnapshot.getKey();




							try {
								// Each chat key is looked up both as a group and as a person; only
								// the node that exists yields a value.
								listen("group/" + chatKey, databf.child("t_grotte").child("group")
										.child(chatKey),
										new ValueEventListener() {
											@Override
											public void onDataChange(
													DataSnapshot dataSnapshot) {
												try {
													final Group group = dataSnapshot
															.getValue(Group.class);
													// A missing group makes getValue return null, so
													// this line throws into the catch below and a
													// person's chat writes no group row.
													group.serverid = chatKey;
													groupCity = group.city;

													new AsyncTask<Void, Void, Void>() {
														protected Void doInBackground(
																Void... params) {
															if (db != null) {
																// A new server id gets a created row, an existing
																// one is rewritten with updateBookwithsid, with the
																// same field values either way; after onDestroy db
																// is null and nothing is written.
																if (!db.CheckIsDataAlreadyInDBorNot(
																		"t_grotte",
																		"serverid",
																		chatKey)) {

																	Book book = new Book(
																			group.name,
																			group.type,
																			group.publique,
																			chatKey,
																			group.history,
																			group.news,
																			"lienks",
																			0,
																			group.city,
																			0,
																			0,
																			group.numero,
																			group.timeStamp);
																	db.createBook(book);
																} else {
																	try {

																		Book book = new Book(
																				group.name,
																				group.type,
																				group.publique,
																				chatKey,
																				group.history,
																				group.news,
																				"lienks",
																				0,
																				group.city,
																				0,
																				0,
																				group.numero,
																				group.timeStamp);
																		db.updateBookwithsid(book);
																	} catch (NullPointerException e) {
                                                                        e.printStackTrace();

                                                                    }
																}
															}
															return null;
														}
													}.execute();

												} catch (NullPointerException e) {
													e.printStackTrace();

                                                }
											}

											@Override
											public void onCancelled(
													DatabaseError firebaseError) {
											}
										});
							} catch (NullPointerException e) {

							}





							try {
								listen("person/" + chatKey, databf.child("t_grotte").child("person")
										.child(chatKey),
										new ValueEventListener() {
											@Override
											public void onDataChange(
													DataSnapshot dataSnapshot) {
												try {
													// A null value means no person node under this key;
													// then nothing is stored or downloaded.
													final Person p = dataSnapshot
															.getValue(Person.class);
													if (p != null) {
														p.serverid = chatKey;

														persons.add(p);

														new AsyncTask<Void, Void, Void>() {
															protected Void doInBackground(
																	Void... params) {
																try {
																	// if Book
																	// for the
																	// person
																	// does not
																	// exist
																	if (!db.CheckIsDataAlreadyInDBorNot(
																			"t_grotte",
																			"serverid",
																			p.serverid)) {

																		// A new person gets a full row; when the snapshot
																		// carries a positive timestamp, a second book with a
																		// null title is passed to updateBookwithsid right
																		// after.
																		Book book = new Book(
																				p.name,
																				p.type,
																				0,
																				p.serverid,
																				p.history,
																				p.news,
																				"lienks",
																				1,
																				p.city,
																				1,
																				0,
																				chatKey,
																				p.timestamp);

																		db.createBook(book);
																		if (p.timestamp > 0) {
																			Book book1 = new Book(
																					null,
																					p.type,
																					0,
																					chatKey,
																					p.history,
																					p.news,
																					"lienks",
																					1,
																					p.city,
																					1,
																					0,
																					chatKey,
																					p.timestamp);
																			db.updateBookwithsid(book1);
																		}
																	} else {
																		// For a person already stored, only a positive
																		// timestamp causes an update, again with a null
																		// title in the passed book.
																		if (p.timestamp > 0) {
																			Book book3 = new Book(
																					null,
																					p.type,
																					0,
																					chatKey,
																					p.history,
																					p.news,
																					"lienks",
																					1,
																					p.city,
																					1,
																					0,
																					chatKey,
																					p.timestamp);
																			db.updateBookwithsid(book3);
																		}
																	}
																} catch (NullPointerException e) {
                                                                    e.printStackTrace();

                                                                }
																return null;
															}
														}.execute();
														// The thumbnail is fetched only when the person has
														// a picture source and no thum_<chatKey>.jpg exists
														// yet; it is saved under the chat key, not under the
														// source name.
														if (p.src != null) {
															// download the
															// profile picture.
															try {
																// Only a chkStatus result of 1 lets the
																// reduce_consumption setting skip the download; any
																// other result downloads regardless.
																int check = Var
																		.chkStatus(Edit2.this);
																if (check == 1) {

																	boolean reduceConsumption = settings
																			.getBoolean(
																					"reduce_consumption",
																					false);
																	if (!reduceConsumption) {
																		final File photo = new File(
																				AppData.getAppContext()
																						.getFilesDir(),
																				"thum_"
																						+ chatKey
																						+ ".jpg");
																		if (!photo
																				.exists()) {
																			// getBytes allows at most 10 * 1024 * 1024 =
																			// 10485760 bytes; a larger file fails, and with only
																			// a success listener attached no file is written.
																			storageRef
																					.child("photos")
																					.child("thum_"
																							+ p.src
																							+ ".jpg")
																					.getBytes(
																							10 * 1024 * 1024)
																					.addOnSuccessListener(
																							new OnSuccessListener<byte[]>() {
																								@Override
																								public void onSuccess(
																										final byte[] bytes) {
																									// The success callback runs on the main thread, so
																									// the file write is moved to a background task.
																									new AsyncTask<Void, Void, Void>() {
																										protected Void doInBackground(
																												Void... params) {
																											String Path = AppData
																													.getAppContext()
																													.getFilesDir()
																													.toString();

																											Var.saveFile(
																													bytes,
																													Path,
																													("thum_" + chatKey + ".jpg"));
																											return null;
																										}
																									}.execute();

																								}
																							});
																		}
																	}
																} else {
																	final File photo = new File(
																			AppData.getAppContext()
																					.getFilesDir(),
																			"thum_"
																					+ chatKey
																					+ ".jpg");
																	if (!photo
																			.exists()) {
																		storageRef
																				.child("photos")
																				.child("thum_"
																						+ p.src
																						+ ".jpg")
																				.getBytes(
																						10 * 1024 * 1024)
																				.addOnSuccessListener(
																						new OnSuccessListener<byte[]>() {
																							@Override
																							public void onSuccess(
																									final byte[] bytes) {
																								new AsyncTask<Void, Void, Void>() {
																									protected Void doInBackground(
																											Void... params) {
																										String Path = AppData
																												.getAppContext()
																												.getFilesDir()
																												.toString();

																										Var.saveFile(
																												bytes,
																												Path,
																												("thum_" + chatKey + ".jpg"));
																										return null;
																									}
																								}.execute();

																							}
																						});
																	}
																}
															} catch (RejectedExecutionException e) {
                                                                e.printStackTrace();

                                                            }

														}
													}
												} catch (NullPointerException | DatabaseException e ) {

												}

											}

											@Override
											public void onCancelled(
													DatabaseError firebaseError) {
											}
										});

								if (chatKey != null) {
									// Ordering by timeStamp makes onChildAdded deliver the stored
									// messages oldest first, then each new one as it arrives.
									Query query = databf.child("t_grotte")
											.child("messages").child(yourNumber)
											.child(chatKey).orderByChild("timeStamp");
									listen("messages/" + chatKey, query, new ChildEventListener() {
										@Override
										public void onChildAdded(
												final DataSnapshot dataSnapshot,
												final String previousChildKey) {

											try {
												final Chat_model p = dataSnapshot
														.getValue(Chat_model.class);
												// A null value is added as well; the next use of p
												// then throws into the NullPointerException catch at
												// the end.
												models.add(p);

												// updatemsg writes viewed = 2 on the copy under the
												// cleaned sender number, for messages whose nick
												// maps to UserType.SELF.
												if (chatKey != null) {
													// update value of a received message
													if (Var.getUserType(p.nick)
															== UserType.SELF) {
														if (p.message != null) {

															updatemsg(dataSnapshot.getKey(),
																	chatKey, Var.getCleanNum(p.nick));
														}
													}
												}


												if (p.message != null) {
													// The infoid check keeps a message delivered again,
													// for example after a restart re-reads the chat,
													// from becoming a second row; this lookup runs on
													// the main thread.
													boolean chkbook = db
															.CheckIsDataAlreadyInDBorNot(
																	"chat",
																	"infoid",
																	dataSnapshot
																			.getKey());
													if (!chkbook) {
														new AsyncTask<Void, Void, Void>() {
															protected Void doInBackground(
																	Void... params) {
																// Rows are created only for messages whose cleaned
																// nick differs from this number, and newMessageCount
																// counts them; own messages are not stored on this
																// path.
																if (p.nick != null) {
																	// getting other people's nicks
																	if (!Var.full_num().equals(
																			Var.getCleanNum(p.nick))) {
																		newMessageCount++;
																		// Stored with count 0, the value onStart's last task
																		// later changes to 1.
																		db.createBook_chat(
																				new Book_chat(
																						chatKey,
																						dataSnapshot.getKey(),
																						0,
																						"nean",
																						p.nick,
																						p.src,
																						p.message,
																						p.timeStamp));

																		// p.src doubles as a call signal and must be
																		// non-null here; matches compares the whole string,
																		// so sos, sosback and sosquit never overlap.
																		if (p.src
																				.matches("sos")) {
																			Intent intent = new Intent(
																					Edit2.this,
																					IncomingCallScreenActivity.class);
																			// Starting an activity from a service context needs
																			// FLAG_ACTIVITY_NEW_TASK.
																			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
																			intent.putExtra(
																					"id",
																					p.nick);
																			long millis = new Date()
																					.getTime()
																					- Var.UNE_MINUTE;

																			// The incoming call screen starts only for a fresh
																			// call: a message stamped less than Var.UNE_MINUTE
																			// ago.
																			if (millis < p.timeStamp) {
																				startActivity(intent);
																			}
																		} else if (p.src
																				.matches("sosback")) {
																			CallScreenActivity
																					.talkOnPhone(p.nick);
																			IncomingCallScreenActivity
																					.hearOnPhone();
																		} else if (p.src
																				.matches("sosquit")) {
																			CallScreenActivity
																					.quitTalking();
																			IncomingCallScreenActivity
																					.quitHearing();
																			if (CallScreenActivity.callScreen != null) CallScreenActivity.callScreen
																					.finish();
																		}
																	}
																}

																return null;
															}

															// The chat list shows another's row once it is stored.
															protected void onPostExecute(Void result) {
																super.onPostExecute(result);
																if (p.nick != null && !Var.full_num().equals(Var.getCleanNum(p.nick)))
																	MainActivity.Tab1.setupRecyclerView(MainActivity.rv);
															}
														}.execute();
													} else {
														// For a message already stored that this user sent,
														// a positive viewed value from the server is copied
														// into the row's count.
														new AsyncTask<Void, Void, Void>() {
															protected Void doInBackground(
																	Void... params) {
																if (p.nick != null) {
																	if (Var.full_num()
																			.equals(
																					Var.getCleanNum(p.nick))) {
																		int check = p.viewed;
																		if (check > 0) {
																			db.updateBook_chat(
																					p.viewed,
																					dataSnapshot
																							.getKey());
																		}
																	}
																}

																return null;
															}
														}.execute();
													}
												}

												// After many deliveries this holds the last message
												// handled across all chats, whichever chat it came
												// from.
												lastMessage = p.message;

												try {
													if (p.nick != null) {
														// Media, payment and meeting data are fetched only
														// for messages from someone else.
														if (!Var.full_num().equals(Var.getCleanNum(p.nick))) {
															// download the content.
															getMetaMessages(Var.getMessageType(p.src), p.message, dataSnapshot.getKey(), chatKey);

														}
													}
													// clean it
													if (p.nick != null) {
														// The server copy is removed for every message from
														// someone else, since it is stored locally above,
														// and for own messages whose viewed is 3; media
														// saves in getMetaMessages also remove it.
														if (p.viewed == 3
																|| !Var.full_num().equals(Var.getCleanNum(p.nick))) {
															databf.child("t_grotte").child("messages").child(yourNumber).child(chatKey).child(dataSnapshot.getKey()).removeValue();
														}
													}
												} catch (Exception e) {
                                                    e.printStackTrace();

                                                }
											} catch (DatabaseException e) {
												e.printStackTrace();
											} catch (NullPointerException e) {

											}
										}

										@Override
										public void onChildChanged(
												final DataSnapshot dataSnapshot,
												final String s) {
										}

										@Override
										public void onChildRemoved(
												final DataSnapshot dataSnapshot) {
										}

										@Override
										public void onChildMoved(
												final DataSnapshot dataSnapshot,
												final String s) {
										}

										@Override
										public void onCancelled(
												final DatabaseError databaseError) {
										}
									});

								}
							} catch (NullPointerException e) {

							}

						}

						@Override
						public void onChildChanged(
								final DataSnapshot dataSnapshot, final String s) {
						}

						@Override
						public void onChildRemoved(
								final DataSnapshot dataSnapshot) {
						}

						@Override
						public void onChildMoved(
								final DataSnapshot dataSnapshot, final String s) {
						}

						@Override
						public void onCancelled(
								final DatabaseError databaseError) {
						}
					});

		}

	}

	/**
	 * Audio, image and video files are downloaded from Storage into external storage, and the
	 * server message is removed after a successful save; payment and meeting types register
	 * listeners that copy the record into the local database. Any other type does nothing.
	 */
	void getMetaMessages(MessageType type, final String fileName, final String messageKey,
			final String chatKey) {

		if (type == MessageType.message_AUDIO) {

			final String pathtoaudio = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Magrotte/audio/";
			// fileName comes from the message, so isWithinFolder must hold before a download: a
			// name that resolves outside the audio folder is not fetched.
			final File file = new File(pathtoaudio, fileName);
			try {
				if (isWithinFolder(pathtoaudio, file) && !file.exists()) {

					// Size limits by type: audio 2 * 3 * 1024 * 1024 = 6291456 bytes, images 10 *
					// 1024 * 1024 = 10485760, video 20 * 2 * 1024 * 1024 = 41943040.
					storageRef
							.child("audio")
							.child(fileName)
							.getBytes(2 * 3 * 1024 * 1024)
							.addOnSuccessListener(
									new OnSuccessListener<byte[]>() {
										@Override
										public void onSuccess(final byte[] bytes) {
											// The file is saved inside the success callback, and
											// the server message is removed only after that save.
											Var.saveFile(bytes, pathtoaudio,
													fileName);
											databf.child("t_grotte")
													.child("messages")
													.child(Var.full_num())
													.child(chatKey)
													.child(messageKey)
													.removeValue();
										}
									});
				}
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}

		} else if (type == MessageType.message_IMAGE) {

			final String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Magrotte/";
			// Images use the chat_ prefix both for the local file and for the remote name, so the
			// existence test matches what is downloaded.
			File file = new File(path, ("chat_" + fileName));
			try {
				if (isWithinFolder(path, file) && !file.exists()) {
					storageRef
							.child("magrotte")
							.child("images")
							.child("chat_" + fileName)
							.getBytes(10 * 1024 * 1024)
							.addOnSuccessListener(
									new OnSuccessListener<byte[]>() {
										@Override
										public void onSuccess(final byte[] bytes) {

											Var.saveFile(bytes, path, "chat_"
													+ fileName);
											databf.child("t_grotte")
													.child("messages")
													.child(Var.full_num())
													.child(chatKey)
													.child(messageKey)
													.removeValue();
										}
									});

				}
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}

		} else if (type == MessageType.message_VIDEO) {
			final String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Magrotte/";
			File file = new File(path, fileName);
			if (isWithinFolder(path, file) && !file.exists()) {
				storageRef
						.child("video")
						.child(fileName)
						.getBytes(20 * 2 * 1024 * 1024)
						.addOnSuccessListener(
								new OnSuccessListener<byte[]>() {
									@Override
									public void onSuccess(byte[] bytes) {
										Var.saveFile(bytes, path, fileName);
										databf.child("t_grotte")
												.child("messages")
												.child(Var.full_num())
												.child(chatKey)
												.child(messageKey)
												.removeValue();
									}
								});
			}

		} else if (type == MessageType.PAYEMENT_INFORMATION) {

			// get the transaction and insert into the database.
			listen("payment/" + messageKey, databf.child("t_grotte").child("payment").child(messageKey),
					new ValueEventListener() {
						// Keyed by message id, so each payment message has its own listener, kept
						// until onDestroy or until the same key is registered again.
						@Override
						public void onDataChange(
								final DataSnapshot dataSnapshot) {
							try {
								final Payement p = dataSnapshot
										.getValue(Payement.class);
								// No payment stored under this key, or one removed since, gives nothing.
								if (p == null) {
									return;
								}

								new AsyncTask<Void, Void, Void>() {
									protected Void doInBackground(
											Void... params) {
										db.createMoney(new Money(p.code,
												p.address, p.number, p.sender,
												p.name, messageKey, p.sender_address,
												p.amount));
										return null;

									}
								}.execute();

							} catch (DatabaseException e) {
								e.printStackTrace();
							} catch (NullPointerException e) {

							}
						}

						@Override
						public void onCancelled(
								final DatabaseError databaseError) {

						}
					});

		} else if (type == MessageType.message_MEETING) {

			// Keyed by chat, so a later meeting message in the same chat replaces the earlier
			// meeting listener.
			listen("meetings/" + chatKey, databf.child("t_grotte").child("meetings").child(chatKey),
					new ValueEventListener() {
						@Override
						public void onDataChange(
								final DataSnapshot dataSnapshot) {
							final Meeting p = dataSnapshot
									.getValue(Meeting.class);
							// No meeting stored for this chat, or one removed since, gives nothing.
							if (p == null) {
								return;
							}
							// The second field joins begin and end with mm: begin 900 and end 1000
							// give 900mm1000.
							final Book_meet meeting = new Book_meet(p.title,
									(p.beginTime + "mm" + p.endTime), chatKey, 0,
									p.beginTime, p.endTime, p.event_id,
									"FREQ=YEARLY", ("Magrotte" + chatKey), 1);
							new AsyncTask<Void, Void, Void>() {
								protected Void doInBackground(Void... params) {
									// Both calls run for every delivery, create first and update
									// second, on a worker thread.
									db.createBook_meeting(meeting);
									db.updateBook_meeting(meeting);
									return null;
								}
							}.execute();

						}

						@Override
						public void onCancelled(
								final DatabaseError databaseError) {

						}
					});

		}

	}

	/**
	 * Canonical paths resolve .. and symbolic links before the prefix test, and the appended
	 * separator stops /s/audio from accepting /s/audio2/x. Example: folder /s/audio with name ../x
	 * gives /s/x, which fails; an IOException also gives false.
	 */
	private static boolean isWithinFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	class insertData extends AsyncTask<String, String, String> {
		protected String doInBackground(String... strings) {


			return null;

		}
	}

	/**
	 * Runs setUserActive on a worker thread, raising counter there and lowering it in
	 * onPostExecute on the main thread.
	 */
	class push extends AsyncTask<String, String, Object> {


		protected Object doInBackground(final String... args) {
			setUserActive();
			counter++;


			return null;
		}

		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			counter--;
		}

	}

	/**
	 * Shows the incoming message panel as a long custom toast with the success count and
	 * targetGroupId.
	 */
	protected void showToast() {
		View toastView = inflateView(R.layout.incoming_message_panel);

		TextView text1 = toastView.findViewById(R.id.message3);

		text1.setText("ok xa marche " + success + " id: " + targetGroupId);



		Toast toast = new Toast(Edit2.this);




		toast.setView(toastView);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();

	}
	/**
	 * Inflated with no parent, so layout parameters on the layout's root element are not applied.
	 */
	private View inflateView(int resId) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(resId, null);
	}

	/**
	 * Posts under the fixed id R.string.imcoming_message_ticker_text, so each call replaces the
	 * previous notification. It reads books, chat_number, chat_rooms and newMessageCount from the
	 * latest onStart fetch, and books must hold at least one row.
	 */
	protected void showNotification() {
		if (lastMessage == null) {
			lastMessage = "";
		}
		lastMessageText = lastMessage.replace("\\[.*]", "");

		PendingIntent contentIntent;
		final Intent notificationIntent = new Intent(this, chat_2.class);
		// When every adjacent pair of the new rows shares a server id (one chat; a single row has
		// no pair), a tap opens that conversation directly with its id, isphone and city.
		if (chat_rooms == chat_number - 1) {
			Book book = db.readBook(books.get(0).getServer());
			notificationIntent.putExtra("id", book.getServerId());
			notificationIntent.putExtra("isphone", book.getisphone());
			notificationIntent.putExtra("city", book.getcity());

		}
		final Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		String contentText = "";

		// All rows in one chat: a tap opens chat_2 with that chat's extras, and the text is the
		// message itself for one row or a count for more. Otherwise a tap only brings MainActivity
		// to the front.
		if (chat_rooms == chat_number - 1) {
			String notepadIntentUri = "http://www.chat.example/app/info.php?id="
					+ Edit2.lastval;
			Var.lastInfoUrl = notepadIntentUri;
			// The current time cast to int serves as the request code, so calls made in different
			// milliseconds get separate pending intents.
			contentIntent = PendingIntent.getActivity(Edit2.this,
					(int) System.currentTimeMillis(), notificationIntent, 0);
			if (chat_number == 1) {
				contentText = books.get(0).getLeafvalue();
			} else {
				contentText = chat_number + " "
						+ getResources().getString(R.string.messages);
			}

		} else {

			contentIntent = PendingIntent.getActivity(Edit2.this,
					(int) System.currentTimeMillis(), mainIntent, 0);

			contentText = chat_number + " message(s)";

		}

		String ticker = books.get(0).getLeafvalue();
		Uri defaultSound = RingtoneManager
				.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Notification myNotication;
		// Above 2 new messages, and for 0 or 2, the summary form with the fixed title is used;
		// exactly 1 uses the chat title with its thumbnail as large icon. Example: 3 new messages
		// in one chat give the text "3 " plus the messages string, opening that chat.
		if (newMessageCount > 2) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					Edit2.this).setTicker(ticker).setContentTitle("Magrotte")
					.setContentText(contentText).setContentIntent(contentIntent)
					.setSound(defaultSound).setSmallIcon(R.drawable.ic_notify);

			myNotication = mBuilder.build();

			// FLAG_AUTO_CANCEL dismisses the notification when it is tapped.
			myNotication.flags |= Notification.FLAG_AUTO_CANCEL;

			// The pattern alternates off and on durations in milliseconds, starting with a 100 ms
			// pause before the first vibration.
			myNotication.vibrate = new long[] { 100, 250, 100, 500 };

			nm.notify(R.string.imcoming_message_ticker_text, myNotication);
		} else {
			if (newMessageCount == 1) {
				Book book1 = db.readBook(books.get(0).getServer());

				String title = book1.getTitle();

				File imgFile1 = new File(AppData.getAppContext().getFilesDir()
						.getAbsolutePath(), "thum_"
						+ books.get(0).getServer() + ".jpg");

				String p2 = imgFile1.getAbsolutePath();
				// decodeFile returns null when the thumbnail is missing or unreadable, and the
				// notification then has no large icon.
				Bitmap icon = BitmapFactory.decodeFile(p2);

				String msg1 = books.get(0).getLeafvalue();

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						Edit2.this).setTicker(books.get(0).getLeafvalue())
						.setContentTitle(title).setContentText(msg1)
						.setContentIntent(contentIntent).setSound(defaultSound)
						.setLargeIcon(icon).setSmallIcon(R.drawable.ic_notify);

				myNotication = builder.build();

				myNotication.flags |= Notification.FLAG_AUTO_CANCEL;

				myNotication.vibrate = new long[] { 100, 250, 100, 500 };

				nm.notify(R.string.imcoming_message_ticker_text, myNotication);
			} else {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
						Edit2.this).setTicker(ticker).setContentTitle("Magrotte")
						.setContentText(contentText)
						.setContentIntent(contentIntent).setSound(defaultSound)
						.setSmallIcon(R.drawable.ic_notify);

				myNotication = mBuilder.build();

				myNotication.flags |= Notification.FLAG_AUTO_CANCEL;

				myNotication.vibrate = new long[] { 100, 250, 100, 500 };

				nm.notify(R.string.imcoming_message_ticker_text, myNotication);

			}
		}

	}

	/**
	 * Binding gives a plain Binder whose onTransact only defers to the base class, so clients get
	 * no calls of their own.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;

	}

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply,
									 int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	/**
	 * True only when an active network exists and reports itself connected; it does not test
	 * whether Firebase can be reached.
	 */
	public static boolean isOnline(Context ctx) {
		ConnectivityManager connMgr = (ConnectivityManager)
				ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
		return (activeNetwork != null && activeNetwork.isConnected());
	}

	protected void showAboutInfosNotification() {

	}
}
