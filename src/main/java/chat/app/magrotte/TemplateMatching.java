/*
 * Sends one chat message at a time to the Firebase Realtime Database, first uploading any image,
 * audio or video file to Firebase Storage, and tracks upload progress in the shared percent field.
 * A caller sets the list position, message, status icon and progress view, then calls sendMessage.
 * sendMessage builds chatModel and picks a branch from the type that Var.getMessageType derives
 * from srcFile. Each branch calls send() either at once or from an upload's success listener.
 * send() writes chatModel under both the receiver's and the sender's paths. Only the sender-side
 * write's success updates the local row and the visible list. run() starts a thread that copies
 * percent into a TextView until the upload ends.
 */
package chat.app.magrotte;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import model.ChatMessage;
import model.Chat_model;
import model.MessageType;
import model.User;

import splinter.Book_meet;
import splinter.JCGSQLiteHelper;
import splinter.Money;
import splinter.Universel;
import splinter.Var;

import streetview.Edit2;
import streetview.Grid;
import streetview.chat_2;

/**
 * Fields hold per-send state for one message. sendMessage rebuilds chatModel and the maps on each
 * call, while percent is shared by every upload that this instance starts.
 */
public class TemplateMatching {
	/**
	 * 0 while idle, a fraction of 100 during an upload, exactly 100 on success and 0.1 on failure.
	 * run() stops on the last two.
	 */
	double percent=0;
	public static String htmldata;
	 /**
	  * Static and built at class load, so AppData.getAppContext() must already return a context
	  * the first time this class is touched.
	  */
	 static SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());
	    /**
	     * Read by send()'s success callback. It stays null until setViewed is called, and that
	     * callback then skips the icon change.
	     */
	    private WeakReference<ImageView> imageViewReference;

	SharedPreferences.Editor editor = settings.edit();

	Chat_model chatModel;

	/**
	 * Set to msgid by the write success callbacks. Those run later, so send() returns whatever
	 * value is present at that moment.
	 */
	String returnval="";
	int position;
	ImageView viewed;
	ChatMessage message;
	Map<String, Object> params;
	Map<String, Object> params1;

	Map<String, Object> paramsreceiver;
	Map<String, Object> paramsreceiver1;
	JCGSQLiteHelper db;
	/**
	 * The figure on screen. It grows by one per poll while percent is not positive and is capped
	 * at 99.
	 */
	double shownPercent = 0;
	TextView progress;
	StorageReference storageRef;
	Activity act;

	private DatabaseReference mDatabase;
	/**
	 * Only this constructor sets act, which run() needs for runOnUiThread. The other constructors
	 * leave act and db null.
	 */
	public  TemplateMatching(Activity act){
		db = JCGSQLiteHelper.getHelper(act.getBaseContext());
this.act=act;
	}
	public TemplateMatching(){}
	/**
	 * The ImageView argument is not stored; setViewed must be used instead.
	 */
	public TemplateMatching(ImageView viewed){}
	public void setPosition(int position) {
		this.position = position;
	}
	public void setMessage(ChatMessage chat) {
		this.message = chat;
	}
	public ImageView getViewed() {
		return viewed;
	}
	public void setViewed(ImageView viewed) {
		imageViewReference = new WeakReference<ImageView>(viewed);

		this.viewed = viewed;
	}
	/**
	 * Writes a static field, so every instance sees the latest value.
	 */
	public void setHtmlData(String data){
		htmldata=data;
	}

	public void setProgress(TextView prg){
		this.progress=prg;
	}

	public double getPercent() {
		return percent;
	}

	/**
	 * isphone 1 marks a one-to-one chat, which changes the meeting key. field names the media file
	 * for image, audio and video messages.
	 */
	public void sendMessage(final String field, final String serverid,
			final String msgid, final String srcFile, final long svtime, int isphone) {
		db = JCGSQLiteHelper.getHelper(AppData.getAppContext());
		// Spaces are stripped from the stored number and country code before they are joined. For
		// example, code "+33" and number "6 12 34" give full_num "+3361234".
		String temp = settings.getString("numero", "");
		temp = temp.replace(" ", "");
		String coutrycode = settings.getString("coutrycode", "");
		coutrycode = coutrycode.replace(" ", "");
		temp = temp.replaceAll(" ", "");
		String full_num = coutrycode + temp;

		Var.nick = settings.getString("nametouse", "");
		Var.nick = Var.nick.replace(" ", "");
		// The nick becomes "<full number> <name with spaces removed>" and goes into chatModel.
		Var.nick = coutrycode + temp + " " + Var.nick;
		mDatabase = FirebaseDatabase.getInstance().getReference();
		params = new HashMap<String, Object>();
		params1 = new HashMap<String, Object>();
		paramsreceiver = new HashMap<String, Object>();
		paramsreceiver1 = new HashMap<String, Object>();
		Map<String, Object> childUpdates1 = new HashMap<>();
		Map<String, Object> childUpdates = new HashMap<>();

		params.put("nick", Var.nick);
		params.put("serverid", serverid);
		params.put("msgid", msgid);
		params.put("timeStamp", svtime);
		params.put("src", srcFile);
		// This one object is what send() writes at every database path for this message.
		chatModel = new Chat_model(serverid, msgid, field, 0, srcFile, srcFile, Var.nick, svtime);

		if (isphone==1) {
			params1.put(full_num, childUpdates);
			paramsreceiver1.put(serverid, childUpdates);
			paramsreceiver.put(full_num, paramsreceiver1);

		}

		if (Var.getMessageType(srcFile) == MessageType.message_IMAGE) {
			// The app's folder on external storage is tried first with the bare name, then with
			// the chat_ prefix.
			Bitmap image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Magrotte/" + field);
			if (image == null) // a received picture is saved as chat_<name>
				image = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/Magrotte/chat_" + field);
			// If the named image cannot be read, nothing is uploaded and no message is sent: the
			// upload counts as failed.
			if (image == null) percent = 0.1;
			else {

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
				Bitmap ThumbImage = ThumbnailUtils.extractThumbnail(
						image, 46, 46);

				// The full image is compressed as JPEG at quality 100, and those bytes are what
				// gets uploaded.
				image.compress(Bitmap.CompressFormat.JPEG, 100,
						baos);
				ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
				byte[] b = baos.toByteArray();
				String encodedImageThumb = Base64.encodeToString(b, Base64.DEFAULT);
				// The upload is only started here. send() runs right away without waiting for it,
				// so the message can reach the database before the image does.
				uploadFromUri(b,"chat_"+field,msgid);
				send(field,serverid,msgid,full_num,srcFile,svtime);
				}
		}
		else
			if (Var.getMessageType(srcFile) == MessageType.message_TEXT) {

				// Text needs no upload, so percent is untouched and the poller only counts
				// shownPercent up.
				send(field,serverid,msgid,full_num,srcFile,svtime);
			}
			else
				if (Var.getMessageType(srcFile) == MessageType.message_AUDIO) {
			// Audio is read from the audio subfolder and stored at audio/<field>. The message is
			// sent only from the success listener.
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/Magrotte/audio/";
			storageRef = FirebaseStorage.getInstance().getReference();
			storageRef.child("audio").child(field)
					.putFile(Uri.parse("file://" + path + field))
					.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
								@Override
								public void onProgress(
										UploadTask.TaskSnapshot taskSnapshot) {
									// This is shared by every upload on this object. 512 of 2048
									// bytes gives 25.0. A total of zero gives NaN, until the
									// success listener sets 100.
									percent = (100.0 * taskSnapshot
											.getBytesTransferred())
											/ taskSnapshot.getTotalByteCount();
								}
							})
					.addOnSuccessListener(

							new OnSuccessListener<UploadTask.TaskSnapshot>() {
								@Override
								public void onSuccess(
										UploadTask.TaskSnapshot taskSnapshot) {
									// percent is set before send(), so the poller shows "sent!"
									// once the file is stored, even if the database write is still
									// pending.
									percent = 100;
									send(field,serverid,msgid,full_num,srcFile,svtime);}
								})
					.addOnFailureListener(new OnFailureListener() {
								@Override
								public void onFailure(Exception exception) {
									percent = 0.1;
								}
							});
				}
		else if (Var.getMessageType(srcFile) == MessageType.message_VIDEO) {

					String path = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/Magrotte/";
					storageRef = FirebaseStorage.getInstance()
							.getReference();
					File f;
					f= new File((path + field));
				// If the video file is missing, nothing is uploaded and no message is sent: the
				// upload counts as failed.
				if(!f.exists()) percent = 0.1;
				else{
				 storageRef
						.child("video")
						.child(field)
						.putFile(Uri.parse("file://" + path + field))
						.addOnProgressListener(
								new OnProgressListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onProgress(
											UploadTask.TaskSnapshot taskSnapshot) {
										percent = (100.0 * taskSnapshot
												.getBytesTransferred())
												/ taskSnapshot
														.getTotalByteCount();
									}
								})
						.addOnSuccessListener(
								new OnSuccessListener<UploadTask.TaskSnapshot>() {
									@Override
									public void onSuccess(
											UploadTask.TaskSnapshot taskSnapshot) {
                                        // The local row is marked and a tone is played here.
                                        // send()'s own success callback does the same again.
                                        db.updateBook_chat(1,msgid);
										Universel.playTone("water.wav");

										percent = 100;
										send(field,serverid,msgid,full_num,srcFile,svtime);
									}
								})
						.addOnFailureListener(new OnFailureListener() {
									@Override
									public void onFailure(Exception exception) {
										percent = 0.1;
									}
								});}
			}
						else if (Var.getMessageType(srcFile)==MessageType.message_MEETING){Book_meet b = db
									.readBook_meeting(serverid);
							// putAll shows that Book_meet is itself a Map. A null from
							// readBook_meeting would throw here before anything is written.
							Map<String, Object> childUpdate_meet = new HashMap<>();
							// The stored meeting is copied as a map under meetings/<the chat's id on
							// the receiver's side>: the group id, or in a one-to-one chat the
							// sender's own number. The write is not awaited before send().
							childUpdate_meet.putAll(b);
							mDatabase.child("t_grotte").child("meetings")
									.child(isphone == 1 ? Var.full_num() : serverid).setValue(childUpdate_meet);
							send(field,serverid,msgid,full_num,srcFile,svtime);
						                                                    }
		                              else if (Var.getMessageType(srcFile)==MessageType.PAYEMENT_INFORMATION){Money m = db
				                              .readMoney(msgid);
			                                 // Payment details are stored under payment/<msgid> as
			                                 // seven named fields. This write is not awaited
			                                 // before send().
			                                 Map<String, Object> childUpdate_payement = new HashMap<>();
			                                 childUpdate_payement.put("amount", m.getAmount());
			                                 childUpdate_payement.put("code", m.getCode());
			                                 childUpdate_payement.put("number", m.getPhonenumber());
			                                 childUpdate_payement.put("name", m.getName());
			                                 childUpdate_payement.put("sender", m.getSender());
			                                 childUpdate_payement.put("address", m.getAddress());
			                                 childUpdate_payement.put("sender_address", m.getSender_address());
			                                 mDatabase.child("t_grotte").child("payment")
					                                 .child(msgid).setValue(childUpdate_payement);
			                                 send(field,serverid,msgid,full_num,srcFile,svtime);
		                                 }
									else if (Var.getMessageType(srcFile)==MessageType.CONTACT
											|| Var.getMessageType(srcFile)==MessageType.NOTIFICATION
											|| Var.getMessageType(srcFile)==MessageType.SHARED_GROUP){
											// Types outside every branch above send nothing and
											// leave percent as it was.
											send(field,serverid,msgid,full_num,srcFile,svtime);
									}

		}
	/**
	 * For every type except audio, image and video, this marks the row with msgid, sets returnval
	 * and plays the tone.
	 */
	void notAFile(String srcFile,String msgid) {
		if(!(Var.getMessageType(srcFile)==MessageType.message_AUDIO)&&
				!(Var.getMessageType(srcFile)==MessageType.message_IMAGE)
				&&!(Var.getMessageType(srcFile)==MessageType.message_VIDEO)
				)	{
			returnval=msgid;
			db.updateBook_chat(1,msgid);
			Universel.playTone("water.wav");

		}

	}

	private void updateView(int index) {
		// The adapter index is turned into a child index of the visible rows. For example, index
		// 12 with first visible 10 gives child 2. An off-screen row yields null.
		View v = chat_2.chatListView.getChildAt(index -
				chat_2.chatListView.getFirstVisiblePosition());

		if(v == null)
			return;

		ImageView iv = v.findViewById(R.id.chat_author);

		iv.setVisibility(View.VISIBLE);

	}

	MagicListener myListener;

	public void setMyListener(MagicListener myListener2) {
		this.myListener = myListener2;
	}

	/**
	 * Lets a caller be handed an ImageView to update. It is stored by setMyListener.
	 */
	public interface MagicListener {

		void updateView(ImageView view);

	}
/**
 * username and srcs are not read here. numero is the receiver's key and fullnum is the sender's.
 */
String send(final String username, final String numero,
            final String msgid, final String fullnum,final String srcs,final long svtime){
		// When the receiver's stored entry has isphone 0, a copy goes under every user in
		// Grid.users instead of a single receiver. A number with no stored entry is one receiver.
		if (db.readBook(numero).getServerId()!=null && db.readBook(numero).getisphone()==0){
			for(User u : Grid.users)
			mDatabase.child("t_grotte").child("messages")
					.child(u.numero).child(numero).child(msgid)
					.setValue(chatModel)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							returnval=msgid;

						}
					});
		}else{
			// One-to-one case: the receiver's copy goes to messages/<numero>/<sender>/<msgid>.
			mDatabase.child("t_grotte").child("messages")
					.child(numero).child(fullnum).child(msgid)
					.setValue(chatModel)
					.addOnSuccessListener(new OnSuccessListener<Void>() {
						@Override
						public void onSuccess(Void aVoid) {
							returnval=msgid;

						}
					});
		}


// The sender's own copy at messages/<sender>/<numero>/<msgid>. Only this write's success updates
// local state.
mDatabase.child("t_grotte").child("messages")
		.child(fullnum).child(numero).child(msgid)
		.setValue(chatModel)
		.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				returnval=msgid;
				db.updateBook_chat(1,msgid);
				Universel.playTone("water.wav");
				if (imageViewReference != null) {
					ImageView imageView = imageViewReference.get();
					if (imageView != null) {
						imageView.setImageResource(android.R.drawable.presence_invisible);
					}
				}
				// The UI refresh runs after the local row is already updated: the chat list first,
				// then the open chat. A missing message, view or adapter, or a position no longer in
				// the list, is caught here, so the row keeps its new state.
				MainActivity.Tab1.setupRecyclerView(MainActivity.rv);
				try {
					message.setFrom(1);
					// This uses the position and message set before sendMessage. It replaces the
					// entry with one whose from is 1.
					chat_2.chatMessages.set(position, message);
					chat_2.listAdapter.notifyDataSetChanged();
					viewed.setImageResource(android.R.drawable.presence_invisible);
				}catch (NullPointerException e){
					e.printStackTrace();
				}catch (IndexOutOfBoundsException e){

				}

			}
		});
		// This usually returns before any success callback has run.
		return  returnval;
	}

	/**
	 * Polls every 100 ms and mirrors percent onto textView. The thread stops when percent equals
	 * exactly 100 (a finished upload), 0.1 (a failed one) or the device goes offline.
	 */
	public void run(final TextView textView) {

		// The anonymous Thread is the target of every interrupt() call below, including the one
		// inside the UI Runnable.
		Thread t = new Thread() {

			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						Thread.sleep(100);
						// The upload has succeeded (100) or failed (0.1, set by its failure
						// listener): this poll is the last.
						if (percent == 100 || percent == 0.1) {
							// This only sets the flag. The rest of this pass still posts one more
							// UI update, and the loop ends at its next check.
							interrupt();
						}
						act.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A positive percent is shown truncated, so 37.8 shows as 37. A
								// zero or NaN percent makes the figure creep up by one per poll
								// instead.
								if (percent > 0) {
									shownPercent = (int) percent;
								} else {
									shownPercent = shownPercent + 1;
								}
								// Going offline ends polling whatever the upload state.
								if (!Edit2.isonline) {
									interrupt();
									textView.setTextSize(8);
									textView.setText("Failed! verify your net and retry");
								} else {

									// The cap keeps "100%" from ever showing. Completion is shown
									// only as "sent!".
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
	/**
	 * Uploads the bytes to magrotte/images/<filename>. The success and failure listeners are bound
	 * to chat_2.activity, so they are removed when that activity stops.
	 */
	private void uploadFromUri(byte[] bytes,String filename, final String msgid) {

		storageRef = FirebaseStorage.getInstance().getReference();
		storageRef.child("magrotte").child("images").child(filename)
				.putBytes(bytes)


				.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
					@Override
					public void onProgress(
							UploadTask.TaskSnapshot taskSnapshot) {
						percent = (100.0 * taskSnapshot
								.getBytesTransferred())
								/ taskSnapshot
								.getTotalByteCount();
					}
				})
				.addOnSuccessListener(
						chat_2.activity,
						new OnSuccessListener<UploadTask.TaskSnapshot>() {
							@Override
							public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
								// On success the download URL goes into the static
								// Main2.mDownloadUrl. A failure clears it to null.
								Uri downloadUrl = taskSnapshot.getMetadata().getDownloadUrl();
								Main2.mDownloadUrl = downloadUrl;
								percent = 100;
							}
						})
				.addOnFailureListener(chat_2.activity, new OnFailureListener() {
					@Override
					public void onFailure(Exception exception) {
						Main2.mDownloadUrl = null;
						percent = 0.1;
					}
				});

	}

}
