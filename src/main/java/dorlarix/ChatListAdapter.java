/*
 * Turns a list of ChatMessage entries into chat rows for an Android list, with separate layouts
 * for messages the user sent and messages the user received. getItemViewType maps each message to
 * one of twenty view types. getView inflates the matching layout only when no recycled view is
 * passed and caches its child views in a ViewHolder, then setListeners fills the row with text,
 * icons and images and attaches click handlers. Those handlers start other screens, share files,
 * download missing media from Firebase Storage, upload it again, or join a shared group through
 * the Firebase Realtime Database. The message list, the context and two selection arrays are
 * static, so every instance reads what the last constructor or caller stored there.
 */
package dorlarix;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import chat.app.magrotte.AppData;
import chat.app.magrotte.ArcImage;
import chat.app.magrotte.Player;
import chat.app.magrotte.R;
import chat.app.magrotte.RoundImage;
import chat.app.magrotte.TemplateMatching;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import customview.MaterialDialog;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.RejectedExecutionException;

import model.ChatMessage;
import model.Group;
import model.MessageType;
import model.Status;
import model.UserType;

import payprocess.pay;

import splinter.Book;
import splinter.JCGSQLiteHelper;
import splinter.Universel;
import splinter.Var;

import streetview.Edit2;
import streetview.Setmeet;
import streetview.chat_2;

import voicemail.PlayAudio;

import widgets.Emoji;

public class ChatListAdapter extends BaseAdapter {
    /**
     * Parses meeting begin times read from the local database: month-day-year, then a space and a
     * dash, then 24-hour hours and minutes. The single instance is shared by every adapter and
     * click handler in this class.
     */
    public static final SimpleDateFormat SIMPLE_FULL_DATE_FORMAT = new SimpleDateFormat("MM-dd-yyyy -HH:mm");
    /**
     * Hours and minutes in 24-hour form, written beside messages and notifications.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("HH:mm");
    /**
     * Static, so each constructor replaces the list that every instance reads in getCount,
     * getItem, getItemViewType and getView. The adapter keeps a reference to the caller's list, so
     * changes to it show up at the next notifyDataSetChanged.
     */
    public static ArrayList<ChatMessage> chatMessages;
    /**
     * Set to 1 each time a received audio row is inflated or bound.
     */
    public static int kind;
    /**
     * Static and replaced by each constructor. It is used to inflate layouts, read resources and
     * start screens. Several click handlers cast it to Activity to finish it or to start a screen
     * for a result, so those paths need an Activity here.
     */
    public static Context context;
    /**
     * Ends up pointing at the same list object as chatMessages.
     */
    public static ArrayList<ChatMessage> Messages;
    /**
     * Read per position by ViewHolder.play. When it is true, a newly created player gets the
     * seek-bar and completion listeners, and a stop restores the play icon. This class only reads
     * it.
     */
    public static SparseBooleanArray occurence = new SparseBooleanArray();
    /**
     * Written by ViewHolder.play, keyed by row position, with the value the shared playing flag
     * had at that click.
     */
    public static SparseBooleanArray selected = new SparseBooleanArray();
    /**
     * Set to the shared database helper at the start of every getView call. Click handlers fetch
     * the helper again if this field is null when the click arrives.
     */
    JCGSQLiteHelper DB;
    /**
     * Backgrounds for shared-group rows, loaded by group type each time such a row is bound. After
     * loading, only the background field is read.
     */
    Drawable chatDrawable;
    Drawable defaultTypeDrawable;
    Drawable dealsDrawable;
    Drawable debateDrawable;
    Drawable emptyTypeDrawable;
    Drawable infoDrawable;
    /**
     * Last drawable chosen for a shared-group row before it is set on the row layout. The contact
     * and avatar paths also overwrite it.
     */
    Drawable background;
    /**
     * The row view of the getView call in progress. setListeners copies it, so each handler keeps
     * the row it was attached to.
     */
    View currentView;
    int posit;
    /**
     * Shared decode options. A new object is stored here before each half-size decode, including
     * inside the background retry task.
     */
    BitmapFactory.Options options;
    /**
     * The app's private files directory. Avatars are kept there as "<id>.jpg" and group thumbnails
     * as "thum_<id>.jpg".
     */
    File appFilesDir = AppData.getAppContext().getFilesDir();
    Bitmap bitmap;
    ChatMessage message;
    public ViewHolder holder;
    /**
     * Scratch reference that click handlers set to their own row before looking up its child views
     * again.
     */
    View rowView;
    /**
     * Full path of the audio file for the audio row bound most recently.
     */
    String sound;
    /**
     * Width and height requested from Var.decodeSampledBitmapFromResource for the small status and
     * button icons.
     */
    int thumbnailSize = 24;
    /**
     * One flag for the whole adapter, flipped by every play/pause click on any audio row. True
     * means the next click starts playback.
     */
    boolean playing = true;
    /**
     * Created on the first play/pause click and then reused for every audio row.
     */
    public PlayAudio audioPlayer;
    /**
     * Holds only the positions that are selected, so size() equals the selection count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Holds a true or false highlight flag per position. getView colours a row whenever its entry
     * is true.
     */
    private SparseBooleanArray selIds;
    /**
     * Root of Firebase Storage. The photos, audio, video and images folders used below are
     * children of it.
     */
    private StorageReference storageRef;
    /**
     * Chat id used to read the meeting record and to name the "<serverid>.jpg" avatar shown as a
     * status icon. The two-argument constructor leaves it null.
     */
    private String serverid;

    /**
     * Sets no state. The static list and context keep whatever an earlier constructor stored, and
     * the selection arrays and storage reference stay null.
     */
    public ChatListAdapter() {
    }

    /**
     * Stores the list and context in the static fields, creates empty selection arrays, writes a
     * false highlight for every current index and takes the storage root. For an empty list no
     * highlight is written, which reads the same as false because SparseBooleanArray.get returns
     * false for missing keys.
     */
    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context) {
        ChatListAdapter.chatMessages = chatMessages;
        ChatListAdapter.context = context;

        this.mSelectedItemsIds = new SparseBooleanArray();
        this.selIds = new SparseBooleanArray();
        ChatListAdapter.Messages = new ArrayList<>();
        ChatListAdapter.Messages = chatMessages;
        for (int i = 0; i < chatMessages.size(); i++) {
            selIds.put(i, false);
        }

        storageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Same as the two-argument constructor, and also keeps the chat id used for meeting and avatar
     * lookups.
     */
    public ChatListAdapter(ArrayList<ChatMessage> chatMessages, Context context, String serverid) {
        ChatListAdapter.chatMessages = chatMessages;
        ChatListAdapter.context = context;

        this.mSelectedItemsIds = new SparseBooleanArray();
        this.selIds = new SparseBooleanArray();
        ChatListAdapter.Messages = new ArrayList<>();
        ChatListAdapter.Messages = chatMessages;
        this.serverid = serverid;
        for (int i = 0; i < chatMessages.size(); i++) {
            selIds.put(i, false);
        }
        storageRef = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Basculer les éléments dans la liste.
     */
    public void toggleSelection(int position) {
        selectView(position, !mSelectedItemsIds.get(position));
        highlightView(position, !selIds.get(position));
    }

    /**
     * Supprimer la sélection.
     */
    public void removeSelection() {
        // Replaces both arrays, writes false highlights for every current index and redraws.
        // Afterwards no row stays coloured and getSelectedCount returns 0.
        mSelectedItemsIds = new SparseBooleanArray();
        selIds = new SparseBooleanArray();
        setSelectedIds();
        notifyDataSetChanged();
    }



    /**
     * Stores only true values and deletes the entry on false, so the size of the set stays equal
     * to the number of selected rows.
     */
    public void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }


    /**
     * Unlike selectView, this keeps false entries, so every toggled position stays in the
     * highlight array.
     */
    public void highlightView(int position, boolean value) {
        selIds.put(position, value);
        notifyDataSetChanged();
    }




    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }



    /**
     * Writes false for each index below the current list size. Entries at higher indexes are left
     * as they are.
     */
    public void setSelectedIds() {
        for (int i = 0; i < ChatListAdapter.chatMessages.size(); i++) {
            selIds.put(i, false);
        }
    }

    /**
     * Returns the adapter's own array, so changes the caller makes alter which rows getView
     * colours.
     */
    public SparseBooleanArray getSelectedIds() {
        return selIds;
    }

    @Override
    public int getCount() {
        // Reads the static list, so a later constructor's list changes what this instance reports.
        return ChatListAdapter.chatMessages.size();
    }

    @Override
    public Object getItem(int position) {
        return ChatListAdapter.chatMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a message's id changes when messages are inserted before it.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Ten slots for received messages (message-type ordinals 0 to 9) and ten for sent messages
        // (10 to 19). The message-type enum therefore must have at most ten constants.
        return 20;
    }

    @Override
    public int getItemViewType(int position) {
        // Sent messages add 10 to the message-type ordinal: a sent message with ordinal 2 gets
        // type 12, and a received one gets type 2. Any user type other than SELF falls in the
        // lower range. The list passes a recycled view only of the same type, so a reused view
        // matches the layout that was inflated for that type.
        ChatMessage message = ChatListAdapter.chatMessages.get(position);
        if (message.getUserType() == UserType.SELF) {
            return message.getMessageType().ordinal() + 10;
        } else {
            return message.getMessageType().ordinal();
        }
    }

    /**
     * Inflates a row layout only when the list passes no view to reuse, lets setListeners fill the
     * row, and then colours the row from the highlight array. Fresh and reused rows both go
     * through setListeners, so anything that differs per message must be set there, not only in
     * the inflation branches.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // currentView, holder and message are adapter fields, not locals. setListeners copies
        // them, so each click handler keeps the row it was attached to.
        currentView = null;
        holder = null;

       message = ChatListAdapter.chatMessages.get(position);
        // Gives the message's matching object, when there is one, the row position and the
        // message. This is repeated on every bind, so the object always holds the latest position.
        if (message.getMatching() != null) {
            message.getMatching().setPosition(position);
            message.getMatching().setMessage(message);

        }

         // DB is the process's database helper, the one Edit2.db also holds.
         DB = JCGSQLiteHelper.getHelper(context);
        posit = position;
        // First use of a view for this type. The layout picked here must match getItemViewType,
        // and each branch stores its ViewHolder as the view's tag so a later reuse can skip the
        // findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();


            // Layouts named user1 are used for messages the user sent.
            if (message.getUserType() == UserType.SELF) {

                if (message.getMessageType() == MessageType.message_TEXT) {

                    // Sent text row: sender name, text, sticker image, time, bubble background and
                    // date header.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_item, null, false);
                    holder.sender = currentView.findViewById(R.id.chat_author);
                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.messageImageView = currentView.findViewById(R.id.sticker);
                    holder.timeTextView = currentView.findViewById(R.id.group_name);
                    holder.bubble= currentView.findViewById(R.id.bubble);
                    holder.tv1 = currentView.findViewById(R.id.date);
                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.CONTACT) {
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_contact_item, null, false);

                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.sender = currentView.findViewById(R.id.chat_author);
                    holder.joindreTextView = currentView.findViewById(R.id.add_contact);
                    holder.messageImageView = currentView.findViewById(R.id.user_icon);
                    // The contact name set here is set again by setListeners on every bind.
                    holder.messageTextView.setText(Var.getNumeroname(message.getMessageText()));
                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.GO_BETING) {

                } else if (message.getMessageType() == MessageType.message_MEETING) {

                    // In the sent meeting layout, joindre is the validate text and messageTextView
                    // shows the meeting time.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_meeting_item, null, false);
                    holder.joindre = currentView.findViewById(R.id.validate_text);
                    holder.messageTextView = currentView.findViewById(R.id.time_meet_text);
                    holder.sender = currentView.findViewById(R.id.chat_author);
                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.NOTIFICATION) {

                    // In the notification layout, joindre is the time label beside the text.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_notification_item, null, false);
                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.joindre = currentView.findViewById(R.id.group_name);
                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.PAYEMENT_INFORMATION) {

                    // The payment text set here is written again on every bind by setListeners.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_pay_item, null, false);

                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.messageTextView.setText(message.getMessageText());

                    currentView.setTag(holder);


                } else if (message.getMessageType() == MessageType.message_IMAGE) {

                    // In the sent picture layout, messageTextView is the date view, and retry and
                    // progresstext drive the download button.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_image_item, null, false);

                    holder.messageImageView = currentView.findViewById(R.id.message_image);
                    holder.retry = currentView.findViewById(R.id.retryi);
                    holder.progresstext = currentView.findViewById(R.id.progeresstext);
                    holder.messageTextView = currentView.findViewById(R.id.date);
                    holder.sender = currentView.findViewById(R.id.chat_author);

                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.message_AUDIO) {

                    // Here messageImageView is the sender's avatar and sender is a different text
                    // view than in the other layouts. audioFileName keeps the file name for the
                    // retry download.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_sound_item, null, false);

                    holder.messageImageView = currentView.findViewById(R.id.chat_author);
                    holder.seekBar = currentView.findViewById(R.id.songProgressBar);
                    holder.timeTextView = currentView.findViewById(R.id.group_name);
                    holder.tv1 = currentView.findViewById(R.id.idtxt);
                    holder.progresstext = currentView.findViewById(R.id.progeresstext);
                    holder.sender= currentView.findViewById(R.id.textView29);
                    holder.play_pause = currentView.findViewById(R.id.play_pause);
                    holder.retry = currentView.findViewById(R.id.retry);
                    holder.audioFileName = message.getMessageText();

                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.message_VIDEO) {
                    // The sent video layout has a thumbnail view, a progress bar and a retry or
                    // share button.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_video_item, null, false);

                    String m = Environment.getExternalStorageDirectory().getAbsolutePath();

                    final String mFilePath = message.getMessageText();
                    holder.video = currentView.findViewById(R.id.videoView);
                    holder.progress = currentView.findViewById(R.id.progressBar);
                    holder.sender = currentView.findViewById(R.id.chat_author);
                    holder.retry = currentView.findViewById(R.id.retry);
                    currentView.setTag(holder);

                }
                else if (message.getMessageType() == MessageType.SHARED_GROUP) {
                    // A sent shared-group row only needs its join text view.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.share_group, null, false);

                    holder.joindreTextView = currentView.findViewById(R.id.textView6);

                    currentView.setTag(holder);
                }
            } else if (message.getUserType() == UserType.OTHER) {
                if (message.getMessageType() == MessageType.message_TEXT) {

                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_item, null, false);

                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.timeTextView = currentView.findViewById(R.id.group_name);
                    holder.messageStatus = currentView.findViewById(R.id.user_reply_status);
                    holder.messageImageView = currentView.findViewById(R.id.sticker);
                    holder.viewed = currentView.findViewById(R.id.chat_author);
                    holder.bubble= currentView.findViewById(R.id.bubble);
                    holder.tv1 = currentView.findViewById(R.id.date);
                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.CONTACT) {
                    // The contact card inflated here has a status icon, chosen below. setListeners
                    // sets that icon again right after this, with the icons for codes 0 and 1
                    // swapped, so the setListeners choice is the one that shows.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_contact_item, null, false);

                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.viewed = currentView.findViewById(R.id.viewed);

                    holder.messageImageView  = currentView.findViewById(R.id.user_icon);
                    currentView.setTag(holder);

                    holder.messageTextView.setText(message.getMessageText());


                    String contact = message.getSender();
                    int from = message.getFrom();

                    // delivery status icon on the last message only
                    if (ChatListAdapter.chatMessages.size() - 1  == position) {
                        // The status code comes from getFrom. Codes 0, 1 and 2 pick a platform
                        // presence icon. Any other value shows the chat's "<serverid>.jpg" avatar,
                        // decoded at half size and rounded.
                        if (from == 0) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));


                        }else if (from == 1) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                        } else if (from == 2) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                            holder.viewed.setVisibility(View.VISIBLE);


                        } else {
                            File appFilesDir = AppData.getAppContext().getFilesDir();
                            // A NullPointerException on this decode path is logged and the icon is
                            // left unchanged.
                            try {

                                File resPath = new File(appFilesDir, serverid + ".jpg");
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                             holder.viewed.setImageDrawable(new RoundImage(bitmap));


                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        holder.viewed.setVisibility(View.INVISIBLE);

                    }
                } else if (message.getMessageType() == MessageType.GO_BETING) {

                } else if (message.getMessageType() == MessageType.message_MEETING) {

                    // Received meeting row: the meeting date text and a status icon.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_meeting_item, null, false);
                    holder.messageTextView = currentView.findViewById(R.id.ondate);
                    holder.viewed = currentView.findViewById(R.id.user_reply_status);
                    currentView.setTag(holder);
                    try {

                        // Shows the begin time as stored. setListeners replaces it with a
                        // formatted date when the time parses. A NullPointerException on this path
                        // is logged and the text is left as the layout set it.
                        holder.messageTextView.setText("on " + DB.readBook_meeting(serverid).getBeginTime());
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                } else if (message.getMessageType() == MessageType.NOTIFICATION) {
                    // Received notifications reuse the sent-message notification layout.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user1_notification_item, null, false);

                    holder.messageTextView = currentView.findViewById(R.id.message_text);
                    holder.joindre = currentView.findViewById(R.id.group_name);
                    currentView.setTag(holder);
                } else if (message.getMessageType() == MessageType.PAYEMENT_INFORMATION) {
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_pay_item, null, false);


                    // In this layout messagemoney holds the payment text and group_name holds the
                    // date.
                    holder.messagemoney = currentView.findViewById(R.id.moneytype);
                    holder.group_name = currentView.findViewById(R.id.group_name);
                    holder.viewed = currentView.findViewById(R.id.chat_author);

                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.message_IMAGE) {
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_image_item, null, false);

                    holder.messageImageView = currentView.findViewById(R.id.message_image);
                    holder.viewed = currentView.findViewById(R.id.chat_author);
                    holder.retry = currentView.findViewById(R.id.retryi);
                    // Here messageTextView is the time view, messagemoney the date header, prive
                    // the percent label and progress the retry spinner.
                    holder.messageTextView = currentView.findViewById(R.id.group_name);
                    holder.prive = currentView.findViewById(R.id.percent);
                    holder.messagemoney = currentView.findViewById(R.id.date);
                    holder.progress = currentView.findViewById(R.id.progressBarretry);

                    currentView.setTag(holder);

                } else if (message.getMessageType() == MessageType.message_AUDIO) {
                    kind = 1;
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_sound_item, null, false);

                    holder.viewed = currentView.findViewById(R.id.chat_author);

                    holder.play_pause = currentView.findViewById(R.id.play_pause);
                    holder.retry = currentView.findViewById(R.id.retryi);

                    holder.seekBar = currentView.findViewById(R.id.songProgressBar);
                    holder.timeTextView = currentView.findViewById(R.id.group_name);
                    holder.tv1 = currentView.findViewById(R.id.idtxt);
                    holder.progresstext = currentView.findViewById(R.id.progeresstext);
                    currentView.setTag(holder);
                    holder.audioFileName = message.getMessageText();
                    String sender = message.getSender();
                    int from = message.getFrom();

                    // Full path of the received audio file in the audio folder under the app's
                    // external-storage folder.
                    sound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/audio/" + message.getMessageText();


                } else if (message.getMessageType() == MessageType.message_VIDEO) {
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_video_item, null, false);
                    String m = Environment.getExternalStorageDirectory().getAbsolutePath();

                    final String mFilePath = message.getMessageText();
                    holder.video = currentView.findViewById(R.id.videoView);
                    holder.viewed = currentView.findViewById(R.id.chat_author);
                    holder.retry = currentView.findViewById(R.id.retry);
                    // play_pause is the overlay icon drawn over the video thumbnail.
                    holder.play_pause = currentView.findViewById(R.id.imageView5);
                    holder.progress = currentView.findViewById(R.id.progressBarretry);

                    currentView.setTag(holder);

                }
                else if (message.getMessageType() == MessageType.SHARED_GROUP) {
                    // Received shared-group row: group name, join text, privacy label, background
                    // layout, status icon and a group icon that is hidden below.
                    currentView = LayoutInflater.from(ChatListAdapter.context).inflate(R.layout.chat_user2_share_group, null, false);


                    holder.group_name = currentView.findViewById(R.id.group_name);
                    holder.joindre = currentView.findViewById(R.id.joindre);

                    holder.prive = currentView.findViewById(R.id.message_text);

                    holder.layout = currentView.findViewById(R.id.relic);

                    holder.viewed = currentView.findViewById(R.id.chat_auth);

                    holder.play_pause = currentView.findViewById(R.id.group_icon);

                    currentView.setTag(holder);


                    // The message text is the group id, and the group's local record supplies the
                    // title and type. A count of 0 picks the group_p2 label, and any other count
                    // picks group_p.
                    Book book = DB.readBook(message.getMessageText());
                    holder.group_name.setText(book.getTitle());

                    if (book.getCount() == 0) {
                        holder.prive.setText(R.string.group_p2);

                    } else {
                        holder.prive.setText(R.string.group_p);

                    }

                    holder.play_pause.setVisibility(View.GONE);

                    String contact = message.getSender();
                    int from = message.getFrom();

                    // The status icon is shown on the last message only, as for contact rows.
                    if (ChatListAdapter.chatMessages.size() - 1  == position) {
                        if (from == 0) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                        }else if (from == 1) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                        } else if (from == 2) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                            holder.viewed.setVisibility(View.VISIBLE);

                        } else {
                            File appFilesDir = AppData.getAppContext().getFilesDir();
                            try {

                                File resPath = new File(appFilesDir, serverid + ".jpg");
                                options = new BitmapFactory.Options();
                                options.inSampleSize = 2;
                                Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                                holder.viewed.setImageDrawable(new RoundImage(bitmap));


                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                            holder.viewed.setVisibility(View.VISIBLE);

                        }

                    } else {
                        holder.viewed.setVisibility(View.INVISIBLE);

                    }

                    // Background choice, step one: look at the thumbnail "thum_<id>.jpg" and the
                    // original "<id>.jpg" in the files directory, with sizes in whole KiB. A
                    // missing file has length 0, and integer division turns anything under 1024
                    // bytes into 0, so an 800-byte thumbnail counts as absent.
                    File thum = new File(appFilesDir, "thum_" + message.getMessageText() + ".jpg");
                    File ori = new File(appFilesDir, message.getMessageText() + ".jpg");

                    int thum_size = Integer.parseInt(String.valueOf(thum.length() / 1024));
                    int ori_size = Integer.parseInt(String.valueOf(ori.length() / 1024));

                    // If only a thumbnail is usable, it becomes a plain bitmap background. If both
                    // files are usable, the half-size original is wrapped in ArcImage. If neither
                    // is, the group type picks a bundled drawable, compared without regard to
                    // case, and any type not listed gets the conference picture. These drawables
                    // come from chat_2.context rather than the adapter's context.
                    if (thum.isFile() && !ori.isFile() && thum_size > 0 && ori_size <= 0) {
                        try {
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap thumbBitmap = BitmapFactory.decodeFile(thum.getAbsolutePath(), options);
                            background = new BitmapDrawable(chat_2.context.getResources(), thumbBitmap);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else if (thum.isFile() && ori.isFile() && thum_size > 0 && ori_size > 0) {
                        try {
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;

                            Bitmap picture = BitmapFactory.decodeFile(ori.getAbsolutePath(), options);
                            background = new ArcImage(picture);


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else if ("info".equalsIgnoreCase(book.getType())) {
                        infoDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.news);
                        background = infoDrawable;

                    } else if ("chat".equalsIgnoreCase(book.getType())) {
                        chatDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.usergroup);
                        background = chatDrawable;

                    } else if ("deals".equalsIgnoreCase(book.getType())) {
                        dealsDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.goldbars);

                        background = dealsDrawable;
                    } else if ("debate".equalsIgnoreCase(book.getType())) {
                        debateDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);

                        background = debateDrawable;

                    } else if (book.getType() == "") {
                        emptyTypeDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);
                        background = emptyTypeDrawable;
                    } else {
                        defaultTypeDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);
                        background = defaultTypeDrawable;
                    }
                    holder.layout.setBackgroundDrawable(background);
                    // Opens the group's chat screen with its id, type, news, history, title and
                    // phone flag, then finishes the current screen. That finish needs context to
                    // be an Activity.
                    holder.joindre.setOnClickListener(new View.OnClickListener()

                    {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(ChatListAdapter.context, chat_2.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            i.putExtra("id", book.getServerId());
                            i.putExtra("type", book.getType());
                            i.putExtra("n", book.getNews());
                            i.putExtra("h", book.getHistory());
                            i.putExtra("nom", book.getTitle());
                            i.putExtra("isphone", book.getisphone());


                            ChatListAdapter.context.startActivity(i);
                            ((Activity) ChatListAdapter.context).finish();
                        }
                    });

                }
            }
        } else {
            // A reused row already carries the holder that was stored as its tag when the row was
            // inflated.
            currentView = convertView;
            holder = (ViewHolder) convertView.getTag();

        }
        // Fills the row for this message. It must run after currentView and holder are set,
        // because it copies both.
        setListeners(position, parent);


        if (selIds.get(position)) {
            // Si l'élément dans la liste a été précédemment sélectionné
            currentView.setBackgroundColor(Color.parseColor("#95F5BD26"));
        } else {
            // Rows that are not highlighted get a disabled list-selector drawable from a library's
            // resources. This replaces any highlight colour left on a recycled row.
            currentView.setBackgroundResource(com.hbb20.R.drawable.abc_list_selector_disabled_holo_light);
        }


        return currentView;
    }

    /**
     * Shared listener for the audio seek bar. Touching the bar stops the timed progress updates so
     * they do not move the thumb during a drag. Releasing the bar seeks the player and starts the
     * updates again.
     */
    class SeekBarListener implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {
        SeekBar seek;

        @Override
        public void onCompletion(MediaPlayer arg0) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Points the player at the seek bar of currentView, which is the row most recently
            // built by getView.
            SeekBar songProgressBar= currentView.findViewById(R.id.songProgressBar);
            audioPlayer.songProgressBar = songProgressBar;

            // remove message Handler from updating progress bar
            audioPlayer.mHandler.removeCallbacks(audioPlayer.mUpdateTimeTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek position comes from the bar's progress and the total duration, converted by
            // the player's utils. A NullPointerException is swallowed and the position is left
            // unchanged.
            try {
                audioPlayer.mHandler.removeCallbacks(audioPlayer.mUpdateTimeTask);
                int totalDuration = audioPlayer.mPlayer.getDuration();
                int currentPosition = audioPlayer.utils.progressToTimer(seekBar.getProgress(), totalDuration);

                // forward or backward to certain seconds
                audioPlayer.mPlayer.seekTo(currentPosition);
                // update timer progress again
                audioPlayer.updateProgressBar(seekBar);
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Builds a full-screen-kind frame from the video at videoPath. ThumbnailUtils returns null
     * when no frame can be made, and callers catch Throwable around this call.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    /**
     * Returns true only when dir/name, after resolving "..", links and repeated separators, lies
     * strictly below dir. With dir "/data/files", the name "a.jpg" gives "/data/files/a.jpg" and
     * passes, while "../a.jpg" resolves to "/data/a.jpg" and fails. An empty name resolves to the
     * directory itself, which lacks the trailing separator, so it fails too. An IOException while
     * resolving also returns false. Each call site saves a download only when this returns true.
     */
    private static boolean isWithinDirectory(String dir, String name) {
        try {
            File base = new File(dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }




    class Setup extends AsyncTask<String, Object, String> {
        @Override
        protected String doInBackground(String... arg0) {
            return null;
        }
    }

    /**
     * Binds one message to its row. Sent and received messages take separate branches per message
     * type, and each branch sets texts, icons and status marks from the message and the local
     * database, then attaches click handlers. The handlers run later, possibly after the row has
     * been reused, so they work on the copies taken below rather than on the adapter fields.
     */
    private void setListeners(final int position, final View parent) {
        // The handlers below keep this row's message, holder and view; the fields move on to the
        // row bound next.
        final ChatMessage message = this.message;
        final ViewHolder holder = this.holder;
        final View currentView = this.currentView;

        // Sent messages.
        if (message.getUserType() == UserType.SELF) {
            // Sent text shows the incoming_msg bubble drawable and hides the sticker image.
            if (message.getMessageType() == MessageType.message_TEXT) {

                holder.messageTextView.setVisibility(View.VISIBLE);
                holder.messageImageView.setVisibility(View.GONE);
                holder.bubble.setBackgroundResource(R.drawable.incoming_msg);


                // hide the sender name when the previous message has the same sender
                if (position > 0) {
                    // Plus signs are removed before comparing, so "+15550100" and "15550100" count
                    // as the same sender. At position 0 there is no earlier message, and the name
                    // keeps the visibility it had in the layout or the recycled row.
                    String contact = message.getSender().replace("+", "");
                    String prev = chatMessages.get(position - 1).getSender().replace("+", "");

                    // The two senders are compared as plain text.
                    if (contact.equals(prev)) {
                        holder.sender.setVisibility(View.GONE);
                    } else {
                        holder.sender.setVisibility(View.VISIBLE);

                    }
                }
                holder.messageTextView.setMovementMethod(LinkMovementMethod.getInstance());
                // Texts shorter than 9 characters are drawn at size 17.
                if (message.getMessageText().length() < 9) {
                    holder.messageTextView.setTextSize(17);
                }
                // This date is replaced further down by the hours-and-minutes format, which is the
                // one that shows.
                holder.timeTextView.setText(Var.getDate(message.getMessageTime()));
                // Fills the date header tv1 from the message list and this row's position.
                Universel.setDATE(chatMessages,position, holder.tv1);

                try {


                    // Escapes in the stored text are undone first, and the result goes through
                    // Emoji.replaceEmoji with the view's font metrics and a 16 dp size. A
                    // NumberFormatException during this is logged and the view keeps its earlier
                    // text.
                    holder.messageTextView.setText(Emoji.replaceEmoji(Var.unescapeJava(message.getMessageText()), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                holder.timeTextView.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));



                // The contacts map is keyed by the sender with spaces removed. A match shows the
                // contact's title; otherwise the sender number is shown. Both pass through
                // filternum and emoji replacement.
                if (chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")) != null) {

                    String name = chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")).getTitle();

                    holder.sender.setText(Emoji.replaceEmoji(Var.filternum(name), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));

                } else {
                    holder.sender.setText(Emoji.replaceEmoji(Var.filternum(message.getSender().replaceAll(" ", "")), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                }


                holder.sender.setTextColor(message.getNickColor());



                // The pattern "/+" is a regular expression matching runs of slashes, so plus signs
                // stay while spaces are removed: "+1 555 0100" becomes "+15550100". This string is
                // the book id that the click reads, flags and passes to the new chat.
                final String s = message.getSender().replaceAll("/+", "").replaceAll(" ", "");
                holder.sender.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // The helper is fetched again if the field is null when the click arrives.
                        if (DB == null) {
                            DB = JCGSQLiteHelper.getHelper(context);
                        }
                        Book book = DB.readBook(s);
                        book.setFlag(1);
                        DB.updateBook(book);

                        // Marks the book with setFlag(1) and saves it, then opens a one-to-one chat
                        // with fixed "n" and "h" texts. The current Activity is finished before
                        // the new one starts.
                        Intent i = new Intent(context, chat_2.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("id", s);
                        i.putExtra("type", "chat");
                        i.putExtra("n", "Dear let us talk on Magrotte");
                        i.putExtra("h", "I've got your number");
                        i.putExtra("nom", s);
                        i.putExtra("isphone", 1);
                        ((Activity) context).finish();
                        context.startActivity(i);
                    }
                });
                // In a one-to-one phone chat, where the open chat's book has phone flag 1, sender
                // names are hidden. A NullPointerException here is logged and the visibility set
                // above is kept.
                try {
                    if (chat_2.sid != null && DB != null) {
                        if (chat_2.book.getisphone() == 1) {
                            holder.sender.setVisibility(View.GONE);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } else if (message.getMessageType() == MessageType.CONTACT) {
                // The name on the card comes from the message text through getNumeroname. The save
                // handler below parses both the number and the name from the same text.
                holder.messageTextView.setText(Var.getNumeroname(message.getMessageText()));

                if (chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")) != null) {
                    String name = chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")).getTitle();
                    holder.sender.setText(name);
                } else {
                    String num = message.getSender();
                    holder.sender.setText(num);

                }


                final String msg = message.getMessageText();
                // Opens the system insert-or-edit contact screen, filled with the number and name
                // parsed from the message, and asks it to close once the contact is saved.
                holder.joindreTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT, ContactsContract.Contacts.CONTENT_URI);
                        intent.setType("vnd.android.cursor.dir/contact");
                        intent.putExtra(ContactsContract.Intents.Insert.PHONE, Var.getNumero(msg));
                        intent.putExtra(ContactsContract.Intents.Insert.NAME, Var.getNumeroname(msg));
                        intent.putExtra("finishActivityOnSaveCompleted", true);
                        intent.setData(Uri.parse(ContactsContract.Contacts.CONTENT_LOOKUP_URI + "/" + Var.getNumero(msg)));
                        context.startActivity(intent);
                    }
                });

                /**
                 * found contact imgae in monitored folder.
                 */
                final File resPath = new File(appFilesDir, Var.getCleanNum(Var.getNumero(message.getMessageText())) + ".jpg");

                // The avatar file is named after the cleaned number. A local copy is decoded with
                // inSampleSize 2, which halves each side, so a 400 by 400 file becomes 200 by 200.
                // Without a local copy, up to 1 MiB (1048576 bytes) is fetched from the photos
                // folder, saved if the name stays inside the files directory, and decoded the same
                // way.
                if (resPath.exists()) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                        background = new BitmapDrawable(context.getResources(), this.bitmap);
                        holder.messageImageView.setImageDrawable(new RoundImage(bitmap));


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The whole download is held in memory as one byte array. A rejected
                        // executor is ignored and the avatar is left as it was.
                        storageRef.child("photos").child(Var.getCleanNum(Var.getNumero(message.getMessageText())) + ".jpg").getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                            @Override
                            public void onSuccess(byte[] bytes) {
                                String photoName = resPath.getName();
                                if (isWithinDirectory(appFilesDir.getPath(), photoName)) {
                                    Var.saveFile(bytes, appFilesDir.getPath(), photoName);
                                }
                                if (resPath.exists()) {
                                    options = new BitmapFactory.Options();
                                    options.inSampleSize = 2;
                                    Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                                    background = new BitmapDrawable(context.getResources(), ChatListAdapter.this.bitmap);
                                    holder.messageImageView.setImageDrawable(new RoundImage(bitmap));
                                }
                            }
                        });

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (RejectedExecutionException t) {

                    }

                }
            } else if (message.getMessageType() == MessageType.GO_BETING) {

            } else if (message.getMessageType() == MessageType.message_MEETING) {

                // The meeting record is read by chat id. A parsed begin time is shown through
                // dateWithMounth after the localized "on" text, and an unparsable one is shown as
                // stored. A NullPointerException leaves the text unchanged.
                try {
                    if (DB == null) {
                        DB = JCGSQLiteHelper.getHelper(context);
                    }

                    final Date beginDate = SIMPLE_FULL_DATE_FORMAT.parse(DB.readBook_meeting(serverid).getBeginTime());
                    holder.messageTextView.setText(context.getResources().getText(R.string.on) + " " + Universel.dateWithMounth(beginDate.getTime()));
                } catch (ParseException e) {
                    e.printStackTrace();
                    holder.messageTextView.setText(context.getResources().getText(R.string.on) + " " + DB.readBook_meeting(serverid).getBeginTime());
                } catch (NullPointerException e) {

                }

              holder.sender.setText(Var.filternum(message.getSender().replaceAll(" ", "")));


                // Opens the meeting screen for result code 500 with the chat id. If the begin time
                // has already passed, the screen opens at once. If it is in the future, a dialog
                // asks first: continue opens the screen and cancel just closes the dialog. An
                // unparsable time opens nothing, and a NullPointerException while reading the
                // record opens the screen directly.
                holder.joindre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SimpleDateFormat s = new SimpleDateFormat("MM-dd-yyyy -HH:mm");

                        Intent intent = new Intent(context, Setmeet.class);
                        intent.putExtra("serverid", serverid);
                        intent.putExtra("serverid", serverid);
                        intent.putExtra("serverid", serverid);
                        intent.putExtra("serverid", serverid);

                        try {
                            Date beginDate = s.parse(JCGSQLiteHelper.getHelper(context).readBook_meeting(serverid).getBeginTime());
                            Date now = new Date();

                            // before(now) is true when the meeting has already started.
                            if (beginDate.before(now) == true) {
                                ((Activity) context).startActivityForResult(intent, 500);

                            } else {
                                final MaterialDialog alertDialogBuilder = new MaterialDialog(context);
                                alertDialogBuilder.setMessage(context.getString(R.string.meetingin));
                                alertDialogBuilder.setCanceledOnTouchOutside(false).setPositiveButton(context.getString(R.string.continu),
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                Intent intent = new Intent(context, Setmeet.class);
                                                intent.putExtra("serverid", serverid);

                                                ((Activity) context).startActivityForResult(intent, 500);
                                                alertDialogBuilder.dismiss();

                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.cancel), new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                alertDialogBuilder.dismiss();
                                            }
                                        }).show();
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }catch (NullPointerException e) {
                            ((Activity) context).startActivityForResult(intent, 500);
                        }
                    }
                });
            } else if (message.getMessageType() == MessageType.NOTIFICATION) {

                // The token "join_group" is cut from the text and the localized join_group string
                // is appended, so "X join_group" becomes "X " followed by that string. Other texts
                // are shown unchanged.
                if (message.getMessageText().contains("join_group")) {
                    holder.messageTextView.setText(message.getMessageText().replace("join_group", "") + context.getString(R.string.join_group));
                } else {
                    holder.messageTextView.setText(message.getMessageText());
                }

                holder.joindre.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));


            } else if (message.getMessageType() == MessageType.PAYEMENT_INFORMATION) {
                // Tapping the text opens the payment screen for this message id.
                holder.messageTextView.setText(message.getMessageText());

                final String messageid = message.getMessageId();
                holder.messageTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, pay.class);
                        intent.putExtra("messageid", messageid);
                        ChatListAdapter.context.startActivity(intent);
                    }
                });


            } else if (message.getMessageType() == MessageType.message_IMAGE) {



                // Sent pictures are stored on external storage with a "chat_" prefix before the
                // message text. The tap opens that file in the player screen as an image.
                final String text = message.getMessageText();

                int from = message.getFrom();

                holder.messageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, Player.class);
                        intent.putExtra("path_type", "image");
                        intent.putExtra("path", "file://" + Environment.getExternalStorageDirectory() + "/Magrotte/chat_" + text);
                        intent.putExtra("messageid", message.getMessageId());
                        ChatListAdapter.context.startActivity(intent);
                    }
                });

               holder.sender.setTextColor(message.getNickColor());


                if (chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")) != null) {
                    String name = chat.app.magrotte.MainActivity.contacts.get(message.getSender().replaceAll(" ", "")).getTitle();
                    holder.sender.setText(Emoji.replaceEmoji(Var.filternum(name), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                } else {
                   holder.sender.setText(Emoji.replaceEmoji(Var.filternum(message.getSender().replaceAll(" ", "")), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                }


                // videoFile here is the local "chat_" picture, and its size in whole KiB decides
                // the button. Status 2, or a file of at least 1024 bytes, gets a share button;
                // anything else gets a retry button that downloads the picture.
                File videoFile = new File(Environment.getExternalStorageDirectory() + "/Magrotte/", "chat_" + message.getMessageText());

                int response_size = Integer.parseInt(String.valueOf(videoFile.length() / 1024));

                if (from == 2 || response_size > 0) {

                    holder.progresstext.setVisibility(View.GONE);

                    holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_menu_share, 64, 64));
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/Magrotte/chat_" + text));
                            context.startActivity(Intent.createChooser(share, "Share Image"));
                        }
                    });
                } else {

                    // Retry downloads at most 10 MiB (10485760 bytes) from the images folder in
                    // storage. It saves the picture under the same "chat_" name if that name stays
                    // inside the folder, and shows the retry button again whether the download
                    // succeeds or fails.
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The views are found again in this row at click time.
                            rowView = currentView;
                            holder.progress = rowView.findViewById(R.id.progressBarretry);
                            holder.retry = rowView.findViewById(R.id.retryi);

                            holder.retry.setVisibility(View.INVISIBLE);
                            holder.progress.setVisibility(View.VISIBLE);

                            int response_size = Integer.parseInt(String.valueOf(videoFile.length() / 1024));

                            try {


                                Log.e("Tag", "Resend "+ text);

                                storageRef.child("magrotte").child("images").child("chat_" + text).getBytes(10485760L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                    @Override
                                    public void onSuccess(byte[] bytes) {


                                        Log.e("Tag", "Resend OK "+ text);

                                        String imageDir = Environment.getExternalStorageDirectory().toString() + "/Magrotte/";
                                        if (isWithinDirectory(imageDir, "chat_" + text)) {
                                            Var.saveFile(bytes, imageDir, "chat_" + text);
                                        }
                                        try {
                                            holder.progress.setVisibility(View.GONE);
                                            holder.retry.setVisibility(View.VISIBLE);
                                        } catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {

                                        try {
                                            holder.progress.setVisibility(View.GONE);
                                            holder.retry.setVisibility(View.VISIBLE);

                                        } catch (NullPointerException p) {
                                        }
                                    }
                                });
                            } catch (RejectedExecutionException t) {
                                t.printStackTrace();
                            }
                        }
                    });
                }


                // An existing picture is loaded by Picasso, cropped to 350 by 350 and shaped with
                // ArcTransforme(23, 23). Otherwise a 230 by 230 bitmap filled with one flat colour
                // is shown as a placeholder.
                if (videoFile.exists()) {
                    try {

                        Picasso.get().load("file://" + Environment.getExternalStorageDirectory() + "/Magrotte/chat_" + text).transform(new ArcTransforme(23, 23)).resize(350,350).centerCrop().into(holder.messageImageView);

                    } catch (NullPointerException e) {
                    }
                } else {

                    options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    bitmap = Bitmap.createBitmap(230, 230, Bitmap.Config.ARGB_8888);
                    background = new BitmapDrawable(context.getResources(), this.bitmap);
                    Canvas c = new Canvas(bitmap);


                    c.drawColor(Color.parseColor("#e5e5e5"));

                    ArcImage placeholder = new ArcImage(bitmap);
                    holder.messageImageView.setImageDrawable(placeholder);

                }

            } else if (message.getMessageType() == MessageType.message_AUDIO) {
                // Sent audio sets the time in tv1, the sender name and colour, and the sender's
                // avatar "<sender>.jpg" from the files directory when that file exists.
                holder.audioFileName = message.getMessageText();
                holder.tv1.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));
                holder.sender.setText(Var.filternum(message.getSender().replaceAll(" ", "")));
                holder.sender.setTextColor(message.getNickColor());

                /**
                 * found contact imgae in monitored folder.
                 */
                File avatar = new File(appFilesDir, message.getSender().replaceAll(" ", "") + ".jpg");
                if (avatar.exists()) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(avatar.getAbsolutePath(), options);
                        background = new BitmapDrawable(context.getResources(), this.bitmap);
                        holder.messageImageView.setImageDrawable(new RoundImage(bitmap));
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                // With no local file, the retry button is shown. Its click downloads up to 1 MiB
                // from the audio folder in storage, but only while the name is set, the storage
                // root exists and the file is still missing. The file is saved if its name stays
                // inside the audio folder.
                if (!new File(Environment.getExternalStorageDirectory().toString() + "/Magrotte/audio/", holder.audioFileName).exists()) {
                    holder.retry.setVisibility(View.VISIBLE);
                    holder.progresstext.setVisibility(View.GONE);

                    // download the missing audio file
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (holder.audioFileName != null && holder.audioFileName != "" && storageRef != null
                                        && !new File(Environment.getExternalStorageDirectory().toString() + "/Magrotte/audio/", holder.audioFileName).exists()) {
                                    storageRef.child("audio").child(holder.audioFileName).getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] bytes) {
                                            String audioDir = Environment.getExternalStorageDirectory().toString() + "/Magrotte/audio/";
                                            if (holder.audioFileName != null && isWithinDirectory(audioDir, holder.audioFileName)) {
                                                Var.saveFile(bytes, audioDir, holder.audioFileName);
                                            }
                                        }
                                    });
                                }
                            } catch (RejectedExecutionException t) {
                                t.printStackTrace();
                            }
                        }
                    });
                } else {
                    holder.retry.setVisibility(View.GONE);
                    holder.progresstext.setVisibility(View.GONE);
                }

                new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
                final Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.adele);

                sound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/audio/" + message.getMessageText();

                final File aud = new File(sound);

                // A missing file swaps the play icon for the platform delete icon. The click
                // handler is attached either way.
                if (!aud.exists()) {
                    holder.play_pause.setImageDrawable(context.getResources().getDrawable(android.R.drawable.ic_delete));
                }
                // Attaches the play/pause handler. This row's view is passed so each click finds
                // the seek bar and labels of its own row.
                holder.play(position, sound, currentView);
            } else if (message.getMessageType() == MessageType.message_VIDEO) {

                // Sent video is stored under the message text directly, without the "chat_" prefix
                // used for pictures. Its first frame becomes the thumbnail, and any failure is
                // logged.
                final String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/" + message.getMessageText();

                try {
                    holder.video.setImageBitmap(retriveVideoFrameFromVideo(mFilePath));

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, Player.class);
                        intent.putExtra("path_type", "video");
                        intent.putExtra("path", mFilePath);
                        intent.putExtra("messageid", message.getMessageId());
                        ChatListAdapter.context.startActivity(intent);
                    }
                });

                holder.sender.setTextColor(message.getNickColor());

                  holder.sender.setText(Var.filternum(message.getSender().replaceAll(" ", "")));


                int from = message.getFrom();
                final String text = message.getMessageText();

                File videoFile = new File(Environment.getExternalStorageDirectory() + "/Magrotte/", message.getMessageText());
                // Status 2, or an existing local file, gets a share button for the video.
                if (from == 2 || videoFile.exists()) {
                    holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_menu_share, 64, 64));
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("video/*");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/Magrotte/" + text));
                            context.startActivity(Intent.createChooser(share, "Share Video"));
                        }
                    });
                } else {


                    // Retry downloads only when the local file measures 0 KiB, taking at most 20
                    // MiB (20971520 bytes) from the video folder. On success it saves the file,
                    // hides the progress bar and draws a fresh thumbnail. On failure it shows the
                    // retry button again.
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            // Child views are looked up again in this row before they are used.
                            rowView = currentView;
                            holder.progress = rowView.findViewById(R.id.progressBar);
                            holder.retry = rowView.findViewById(R.id.retry);
                            holder.video = rowView.findViewById(R.id.videoView);
                            holder.retry.setVisibility(View.INVISIBLE);
                            holder.progress.setVisibility(View.VISIBLE);

                            int response_size = Integer.parseInt(String.valueOf(videoFile.length() / 1024));


                            if (response_size == 0) {
                                try {

                                    storageRef.child("video").child(text).getBytes(20971520L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                        @Override
                                        public void onSuccess(byte[] bytes) {
                                            rowView = currentView;
                                            holder.progress = rowView.findViewById(R.id.progressBar);
                                            holder.retry = rowView.findViewById(R.id.retry);

                                            String videoPath = Environment.getExternalStorageDirectory().toString() + "/Magrotte/";
                                            if (isWithinDirectory(videoPath, text)) {
                                                Var.saveFile(bytes, videoPath, text);
                                            }
                                            holder.progress.setVisibility(View.GONE);
                                            holder.retry.setVisibility(View.VISIBLE);

                                            try {
                                                holder.video.setImageBitmap(retriveVideoFrameFromVideo(videoPath + text));
                                            } catch (Throwable throwable) {
                                                throwable.printStackTrace();
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            // Handle any errors
                                            rowView = currentView;
                                            holder.progress = rowView.findViewById(R.id.progressBar);
                                            holder.retry = rowView.findViewById(R.id.retry);

                                            holder.progress.setVisibility(View.GONE);
                                            holder.retry.setVisibility(View.VISIBLE);
                                        }
                                    }).addOnCompleteListener(new OnCompleteListener<byte[]>() {
                                        @Override
                                        public void onComplete(Task<byte[]> task) {

                                        }
                                    });
                                } catch (RejectedExecutionException t) {
                                    t.printStackTrace();
                                }

                            }
                        }
                    });
                }


            } else if (message.getMessageType() == MessageType.SHARED_GROUP) {
                // Joining takes three chained Firebase steps: mark this user false under the
                // group's members, add the group with value 0 to the user's own groups, then read
                // the group once. Only success moves the chain on, so a failed write stops it
                // without a message. The user key is Var.code followed by Var.num, with spaces
                // removed.
                holder.joindreTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        final Intent i = new Intent(context, chat_2.class);

                        final StorageReference stref = storageRef;
                        final DatabaseReference dbref = FirebaseDatabase.getInstance().getReference();

                        dbref.child("t_grotte").child("members").child(message.getMessageText()).child((Var.code + Var.num).replaceAll(" ", "")).setValue(false).addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {

                                dbref.child("t_grotte").child("person").child((Var.code + Var.num).replaceAll(" ", "")).child("groups").child(message.getMessageText()).setValue(0).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {


                                        dbref.child("t_grotte").child("group").child(message.getMessageText()).addListenerForSingleValueEvent(new ValueEventListener() {
                                            @Override
                                            public void onDataChange(final DataSnapshot dataSnapshot) {


                                                // The group that was read fills the chat screen's
                                                // extras and a local Book, and that Book is stored
                                                // before the chat screen opens.
                                                Group group = dataSnapshot.getValue(Group.class);



                                                i.putExtra("id", message.getMessageText());
                                                i.putExtra("type", group.type);
                                                i.putExtra("n", group.news);
                                                i.putExtra("h", group.history);
                                                i.putExtra("nom", group.name);
                                                i.putExtra("signed", "chat");
                                                i.putExtra("join", "chat");

Book book = new Book(group.name, group.type, 0, message.getMessageText(), group.history, group.news, "lienks", 0, group.city, 0, 0, group.numero, group.timeStamp);
                                                DB.createBook(book);
                                                context.startActivity(i);

                                                // The thumbnail is fetched under "thum_" + src and
                                                // saved as "thum_" + the group key + ".jpg", the name
                                                // the group's pictures are looked up by. A group made
                                                // without a picture has no src.
                                                if (group.src != null && !group.src.isEmpty()) {

                                                    stref.child("photos").child("thum_" + group.src + ".jpg").getBytes(1048576L).addOnSuccessListener(new OnSuccessListener<byte[]>() {
                                                        @Override
                                                        public void onSuccess(byte[] bytes) {
                                                            String poster = AppData.getAppContext().getFilesDir().toString();
                                                            Var.saveFile(bytes, poster, "thum_" + dataSnapshot.getKey() + ".jpg");

                                                        }
                                                    });
                                                }

                                            }

                                            @Override
                                            public void onCancelled(DatabaseError databaseError) {

                                                // A cancelled read shows a toast and no screen
                                                // opens.
                                                Toast.makeText(context, "Cannot reach chat group try it again", Toast.LENGTH_LONG).show();


                                            }
                                        });


                                    }
                                });
                            }
                        });
                    }
                });

            }
        } else if (message.getUserType() == UserType.OTHER)

        {

            if (message.getMessageType() == MessageType.message_TEXT) {


                // A text holding a YouTube link shows the video's still image under the text,
                // loaded by Glide from the service's thumbnail host. Other texts hide the image
                // and use the outgoing_msg bubble drawable.
                if (Var.testYoutube(message.getMessageText()) != null) {

                    String youTubeUrl = Var.testYoutube(message.getMessageText());
                    String videoId = Var.getVideoId(youTubeUrl);

                    holder.messageTextView.setVisibility(View.VISIBLE);
                    holder.messageImageView.setVisibility(View.VISIBLE);
                    Glide.with(context).load("http://img.youtube.com/vi/" + videoId + "/0.jpg").into(holder.messageImageView);

                } else {
                    holder.messageTextView.setVisibility(View.VISIBLE);
                    holder.messageImageView.setVisibility(View.GONE);
                    holder.bubble.setBackgroundResource(R.drawable.outgoing_msg);
                }

                // Received text is drawn in white.
                holder.messageTextView.setTextColor(Color.WHITE);






                holder.timeTextView.setText(Var.getDate(message.getMessageTime()));


                String contact = message.getSender();
                final int from = message.getFrom();
                Universel.setDATE(chatMessages,position, holder.tv1);
                // A new TemplateMatching wraps the status icon, and the message's own matching
                // object, if there is one, is pointed at the same icon. When the listener's
                // updateView is called, it switches the icon to the invisible-presence drawable.
                TemplateMatching matching= new TemplateMatching(holder.viewed);
                if(message.getMatching() != null) {
                    message.getMatching().setViewed(holder.viewed);

                }
                matching.setMyListener(new TemplateMatching.MagicListener() {

                    @Override

                    public void updateView(ImageView v) {
                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(),
                                android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    }

                });



                // Unlike the other received types, plain text shows its status on every row, not
                // only the last: 0 away, 1 invisible, 2 online, and any other value the chat's
                // avatar.
                if (from == 0) {

                    holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(),
                            android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                }else if (from == 1) {

                    holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(),
                            android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                } else if (from == 2) {

                    holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                    holder.viewed.setVisibility(View.VISIBLE);

                } else {

                    File appFilesDir = AppData.getAppContext().getFilesDir();
                    // If decoding the avatar runs out of memory, the same half-size decode is
                    // tried again on a background thread, and the rounded result is set when it
                    // finishes.
                    try {

                        File resPath = new File(appFilesDir, serverid + ".jpg");
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                        holder.viewed.setImageDrawable(new RoundImage(bitmap));



                    }
                                catch (OutOfMemoryError e) {
                               // retry the decoding off the UI thread
                               new AsyncTask<Void, Void, RoundImage>() {
                                  @Override
                        protected RoundImage doInBackground(Void... params) {
                                        File resPath = new File(appFilesDir, serverid + ".jpg");
                                        options = new BitmapFactory.Options();
                                       options.inSampleSize = 2;
                                      Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                                       return new RoundImage(bitmap);
                                    }

                                 @Override
                                protected void onPostExecute(RoundImage arcImage) {
                                     super.onPostExecute(arcImage);
                                     holder.viewed.setImageDrawable(arcImage);
                                   }
                               }.execute();
                            } catch (NullPointerException e) {
                        e.printStackTrace();
                   }
                    holder.viewed.setVisibility(View.VISIBLE);

                }




                if (message.getMessageText().length() < 9) {
                    holder.messageTextView.setTextSize(17);
                }
                try {

                    holder.messageTextView.setText(Emoji.replaceEmoji(Var.unescapeJava(message.getMessageText()), holder.messageTextView.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                holder.timeTextView.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));

                // A delivered message gets the online presence drawable as its status mark. Other
                // statuses leave the mark unchanged.
                if (message.getMessageStatus() == Status.DELIVERED) {
                    holder.messageStatus.setImageDrawable(context.getResources().getDrawable(android.R.drawable.presence_online));
                }
            } else if (message.getMessageType() == MessageType.CONTACT) {
                holder.messageTextView.setText(Var.getNumeroname(message.getMessageText()));
                String contact = message.getSender();

                /**
                 * found contact image in monitored folder
                 */
                File appFilesDir = AppData.getAppContext().getFilesDir();
                try {

                    // The name part is cut from the message text, and the number is taken from
                    // what remains and cleaned to name the avatar file.
                    String target = message.getMessageText().replace(Var.getNumeroname(message.getMessageText()),"");

                    File resPath = new File(appFilesDir, Var.getCleanNum(Var.getNumero(target)) + ".jpg");
                    options = new BitmapFactory.Options();
                    options.inSampleSize = 2;
                    Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                    holder.messageImageView.setImageDrawable(new RoundImage(bitmap));


                } catch (NullPointerException e) {
                    e.printStackTrace();
                }



                int from = message.getFrom();

                // On the last row only: 0 away, 1 invisible, 2 online, and any other value the
                // chat's avatar. Earlier rows hide the icon.
                if (ChatListAdapter.chatMessages.size() - 1  == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }else if (from == 1) {

                            holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                        } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        File appFilesDir2 = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir2, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    holder.viewed.setVisibility(View.VISIBLE);

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }
            } else if (message.getMessageType() == MessageType.GO_BETING) {

            } else if (message.getMessageType() == MessageType.message_MEETING) {

                // Same last-row status rule as for received contacts.
                int from = message.getFrom();
                if (ChatListAdapter.chatMessages.size() - 1  == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }

                    holder.viewed.setVisibility(View.VISIBLE);

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }



                // Replaces the stored begin time set at inflation with a formatted date. A missing
                // record or an unparsable time is logged and the earlier text is kept.
                try {
                    final Date beginDate = SIMPLE_FULL_DATE_FORMAT.parse(DB.readBook_meeting(serverid).getBeginTime());
                    holder.messageTextView.setText(context.getResources().getText(R.string.on) + " " + Universel.dateWithMounth(beginDate.getTime()));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else if (message.getMessageType() == MessageType.NOTIFICATION) {

                if (message.getMessageText().contains("join_group")) {
                    holder.messageTextView.setText(message.getMessageText().replace("join_group", "") + context.getString(R.string.join_group));
                } else {
                    holder.messageTextView.setText(message.getMessageText());
                }

                holder.joindre.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));
            } else if (message.getMessageType() == MessageType.PAYEMENT_INFORMATION) {
                // messagemoney carries the payment text and opens the payment screen for this
                // message id, and group_name shows the date.
                holder.messagemoney.setText(message.getMessageText());
                holder.group_name.setText(Var.getDate(message.getMessageTime()));
                final String messageid = message.getMessageId();
                String sender = message.getSender();
                int from = message.getFrom();
                if (ChatListAdapter.chatMessages.size() - 1  == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }

                holder.messagemoney.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, pay.class);
                        intent.putExtra("messageid", messageid);
                        ChatListAdapter.context.startActivity(intent);
                    }
                });
            } else if (message.getMessageType() == MessageType.message_IMAGE) {

                // messagemoney is the date header here, and messageTextView shows the time.
                Universel.setDATE(chatMessages,position, holder.messagemoney);
                final String text = message.getMessageText();

                int from = message.getFrom();
                holder.messageTextView.setText(SIMPLE_DATE_FORMAT.format(message.getMessageTime()));


                // Received pictures are opened under the message text itself, without the "chat_"
                // prefix used for sent ones.
                holder.messageImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, Player.class);
                        intent.putExtra("path_type", "image");
                        intent.putExtra("path", "file://" + Environment.getExternalStorageDirectory() + "/Magrotte/" + text);
                        intent.putExtra("messageid", message.getMessageId());
                        ChatListAdapter.context.startActivity(intent);
                    }
                });


                String sender = message.getSender();

                // On the last row only codes 0 to 3 set an icon, and code 3 is the one that shows
                // the chat's avatar.
                if (ChatListAdapter.chatMessages.size() - 1  == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                    else if (from == 3) {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }


                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }



                // Status 1 and above hides the percent label and makes retry a share button.
                // Status 0 is handled below, and negative values attach no new handler.
                if (from >= 1) {
                    holder.prive.setVisibility(View.GONE);
                    holder.prive.setEnabled(false);

                    holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_menu_share, 64, 64));
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/Magrotte/" + text));
                            context.startActivity(Intent.createChooser(share, "Share Image"));
                        }
                    });
                }
                else if (from == 0) {

                    // from == 0 shows progress and retry straight away. The retry click uploads
                    // the local file again under magrotte/images/chat_<text>: success restores the
                    // share icon, failure shows the replay icon.
                    holder.retry.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    /**
                     * handle resend event.
                     */

                     holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            rowView = currentView;
                            holder.retry.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            /**
                             * resend photo.
                             */
                            storageRef.child("magrotte").child("images").child("chat_" + text).putFile(Uri.parse("file://" + Environment.getExternalStorageDirectory() + "/Magrotte/" + text))
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                            holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_menu_share, 64, 64));

                                            holder.retry.setVisibility(View.VISIBLE);
                                            holder.progress.setVisibility(View.GONE);
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {

                                            exception.printStackTrace();
                                            holder.progress.setVisibility(View.GONE);
                                            holder.retry.setVisibility(View.VISIBLE);

                                            holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_replay, thumbnailSize, thumbnailSize));
                                        }
                                    });
                        }
                    });
                }

                // quarter-size thumbnail of the received picture
                try {
                    // The picture is decoded at full size, then cut to a quarter of each side, so
                    // a 1200 by 800 photo gives a 300 by 200 thumbnail. A missing file makes the
                    // decode return null, and the resulting NullPointerException leaves the image
                    // as it was; running out of memory does the same.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/Magrotte/" + message.getMessageText(),
                            options);
                    this.bitmap = bitmap;
                    Bitmap thumbnail = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 4, this.bitmap.getHeight() / 4);
                    ArcImage bt = new ArcImage(thumbnail);
                    holder.messageImageView.setImageDrawable(bt);

                } catch (NullPointerException e) {

                } catch (OutOfMemoryError e) {

                }
            } else if (message.getMessageType() == MessageType.message_AUDIO) {
                // Retry is hidden for status above 0 and shown for status 0. Status 2 on the last
                // row also hides it.
                kind = 1;
                holder.audioFileName = message.getMessageText();
                String sender = message.getSender();
                int from = message.getFrom();

                holder.progresstext.setVisibility(View.GONE);
                holder.retry.setVisibility(View.VISIBLE);

                if (from > 0) {
                    holder.retry.setVisibility(View.GONE);
                } else {
                    holder.retry.setVisibility(View.VISIBLE);
                }
                if (ChatListAdapter.chatMessages.size() - 1 == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    } else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {
                        holder.retry.setVisibility(View.GONE);
                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                    else {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }



                // This click only swaps the retry button for the progress text in the row.
                holder.retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        holder.progresstext = currentView.findViewById(R.id.progeresstext);

                        holder.retry = currentView.findViewById(R.id.retryi);
                        holder.progresstext.setVisibility(View.VISIBLE);
                        holder.retry.setVisibility(View.GONE);
                    }
                });
                new BitmapFactory.Options().inPreferredConfig = Bitmap.Config.ARGB_8888;
                sound = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/audio/" + message.getMessageText();
                final File aud = new File(sound);

                // A missing local file shows "No File" in the time label. The play handler is
                // still attached.
                if (!aud.exists()) {
                    holder.timeTextView.setText("No File");
                }
                holder.play(position, sound, currentView);
            } else if (message.getMessageType() == MessageType.message_VIDEO) {

                // Received video is read from the message text under the app's external-storage
                // folder, and its first frame becomes the thumbnail.
                final String mFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Magrotte/" + message.getMessageText();


                try {
                    holder.video.setImageBitmap(retriveVideoFrameFromVideo(mFilePath));

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }


                int from = message.getFrom();
                // Status 0 shows retry and progress together, and retry uploads the local video to
                // the video folder under the message text. Success shows the button again, with a
                // share icon if the file still exists. Failure swaps in the replay icon.
                if (from == 0) {

                    holder.retry.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);

                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {


                            holder.retry.setVisibility(View.GONE);
                            holder.progress.setVisibility(View.VISIBLE);
                            /**
                             * resend video.
                             */
                            storageRef.child("video").child(message.getMessageText()).putFile(Uri.parse("file://" + mFilePath))
                                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                                        @Override
                                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

                                            holder.retry.setVisibility(View.VISIBLE);
                                            holder.progress.setVisibility(View.GONE);
                                            /**
                                             * operation done successfully
                                             */


                                            File videoFile = new File(mFilePath);
                                            if (videoFile.exists()) {

                                                holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_share, thumbnailSize, thumbnailSize));

                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(Exception exception) {
                                            // Handle unsuccessful uploads
                                            holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_replay, thumbnailSize, thumbnailSize));
                                        }
                                    });

                        }
                    });


                } else {


                    // Any other status gets a share button that sends the local video through the
                    // system chooser.
                    holder.retry.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_share, thumbnailSize, thumbnailSize));
                    holder.retry.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("image/jpeg");
                            share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + mFilePath));
                            context.startActivity(Intent.createChooser(share, "Share Image"));
                        }
                    });
                }
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ChatListAdapter.context, Player.class);
                        intent.putExtra("path_type", "video");
                        intent.putExtra("path", mFilePath);
                        intent.putExtra("messageid", message.getMessageId());
                        ChatListAdapter.context.startActivity(intent);
                    }
                });
                String sender = message.getSender();
                from = message.getFrom();

                // On the last row only: 0 away, 1 invisible, 2 online, and any other value the
                // chat's avatar. Earlier rows hide the icon.
                if (ChatListAdapter.chatMessages.size() - 1 == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }
                    else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }

                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }


                // The overlay icon drawn over received video thumbnails.
                holder.play_pause.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.ic_action_play_over_video, thumbnailSize, thumbnailSize));

            }
           
            else if (message.getMessageType() == MessageType.SHARED_GROUP) {



                /**
                 * join group option
                 */

                Book book = DB.readBook(message.getMessageText());
                // Repeats the title, label, status and background work done at inflation, so a
                // recycled row shows this message's group.
                holder.group_name.setText(book.getTitle());

                    if (book.getCount() == 0) {
                        holder.prive.setText(R.string.group_p2);

                    } else {
                        holder.prive.setText(R.string.group_p);

                    }



                holder.play_pause.setVisibility(View.GONE);

                String contact = message.getSender();
                int from = message.getFrom();

                if (ChatListAdapter.chatMessages.size() - 1  == position) {
                    if (from == 0) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_away, thumbnailSize, thumbnailSize));

                    }else if (from == 1) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_invisible, thumbnailSize, thumbnailSize));

                    } else if (from == 2) {

                        holder.viewed.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.presence_online, thumbnailSize, thumbnailSize));

                        holder.viewed.setVisibility(View.VISIBLE);

                    } else {
                        File appFilesDir = AppData.getAppContext().getFilesDir();
                        try {

                            File resPath = new File(appFilesDir, serverid + ".jpg");
                            options = new BitmapFactory.Options();
                            options.inSampleSize = 2;
                            Bitmap bitmap = BitmapFactory.decodeFile(resPath.getAbsolutePath(), options);
                            holder.viewed.setImageDrawable(new RoundImage(bitmap));


                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        holder.viewed.setVisibility(View.VISIBLE);

                    }

                } else {
                    holder.viewed.setVisibility(View.INVISIBLE);

                }

                // Same size test as at inflation: files under 1024 bytes count as absent.
                File thum = new File(appFilesDir, "thum_" + message.getMessageText() + ".jpg");
                File ori = new File(appFilesDir, message.getMessageText() + ".jpg");

                int thum_size = Integer.parseInt(String.valueOf(thum.length() / 1024));
                int ori_size = Integer.parseInt(String.valueOf(ori.length() / 1024));

                if (thum.isFile() && !ori.isFile() && thum_size > 0 && ori_size <= 0) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;
                        Bitmap thumbBitmap = BitmapFactory.decodeFile(thum.getAbsolutePath(), options);
                        background = new BitmapDrawable(chat_2.context.getResources(), thumbBitmap  );
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if (thum.isFile() && ori.isFile() && thum_size > 0 && ori_size > 0) {
                    try {
                        options = new BitmapFactory.Options();
                        options.inSampleSize = 2;

                        Bitmap picture = BitmapFactory.decodeFile(ori.getAbsolutePath(), options);
                        background = new ArcImage(picture);


                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else if ("info".equalsIgnoreCase(book.getType())) {
                    infoDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.news);
                    background = infoDrawable;

                } else if ("chat".equalsIgnoreCase(book.getType())) {
                    chatDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.usergroup);
                    background = chatDrawable;

                } else if ("deals".equalsIgnoreCase(book.getType())) {
                    dealsDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.goldbars);

                    background = dealsDrawable;
                } else if ("debate".equalsIgnoreCase(book.getType())) {
                    debateDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);

                    background = debateDrawable;

                } else if (book.getType() == "") {
                    emptyTypeDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);
                    background = emptyTypeDrawable;
                } else {
                    defaultTypeDrawable = ContextCompat.getDrawable(chat_2.context, R.drawable.conference);
                    background = defaultTypeDrawable;
                }
                holder.layout.setBackgroundDrawable(background);
                // Opens the group chat and finishes the current screen, as the inflation-time
                // handler does.
                holder.joindre.setOnClickListener(new View.OnClickListener()

                {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(ChatListAdapter.context, chat_2.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        i.putExtra("id", book.getServerId());
                        i.putExtra("type", book.getType());
                        i.putExtra("n", book.getNews());
                        i.putExtra("h", book.getHistory());
                        i.putExtra("nom", book.getTitle());
                        i.putExtra("isphone", book.getisphone());


                        ChatListAdapter.context.startActivity(i);
                        ((Activity) ChatListAdapter.context).finish();
                    }
                });


            }
        }

        return;
    }


    /**
     * Caches the child views of one row. A field can mean different views in different layouts:
     * messagemoney is the payment text in received payment rows and the date header in received
     * picture rows.
     */
    public class ViewHolder {


        public TextView messagemoney;
        public  ImageView messageImageView;
        public TextView sender;
        public TextView group_name;
        public TextView joindreTextView;
        public TextView joindre;
        public TextView messageTextView;
        public TextView timeTextView;
        public  TextView prive;
        public ImageView messageStatus;
        public ImageView retry;
        public ProgressBar progress;
        public TextView progresstext;
        public ImageView viewed;
        public ImageView play_pause;
        public TextView tv1;
        public RelativeLayout layout;
        public ImageView video;
        public View bubble;
        /**
         * Name of the audio file inside the app's audio folder, taken from the message text.
         */
        public String audioFileName;
        public SeekBar seekBar;
        public WebView web;

        /**
         * Attaches the play/pause handler for one audio row. position keys the occurence and
         * selected arrays, audio is the full path of the file and parent the row's view.
         */
        public void play(final int position,final String audio, final View parent) {
            // Kept so the click handler can replace this holder's view references.
            final ViewHolder holder = this;

            play_pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The views are found again in this row on every click.
                    rowView = parent;
                    holder.play_pause =  rowView.findViewById(R.id.play_pause);
                    holder.seekBar = rowView.findViewById(R.id.songProgressBar);
                    holder.timeTextView = rowView.findViewById(R.id.group_name);
                    holder.tv1 = rowView.findViewById(R.id.idtxt);
                    holder.prive = rowView.findViewById(R.id.percent);

                    // The first click on any audio row creates the player and gives it this file
                    // and the duration label. It attaches the seek-bar and completion listeners
                    // only when occurence is true for the position.
                    if (audioPlayer == null) {
                        audioPlayer = new PlayAudio();
                        audioPlayer.setAudio(audio);
                        audioPlayer.setSongCurrentDurationLabel(holder.tv1);
                        audioPlayer.songProgressBar = seekBar;
                        if(occurence.get(position)) {
                            audioPlayer.songProgressBar.setOnSeekBarChangeListener(new SeekBarListener());
                            audioPlayer.mPlayer.setOnCompletionListener(new SeekBarListener());
                        }

                        audioPlayer.setSongTotalDurationLabel(holder.tv1);



                    }
                    // Every click hands the player this row's file and seek bar before it toggles
                    // playback.
                    audioPlayer.setAudio(audio);
                    audioPlayer.onPlay(playing, audio, seekBar, play_pause);
                    audioPlayer.songProgressBar = seekBar;
                    selected.put(position, playing);

                    // True means this click started playback, so the icon becomes pause. False
                    // stops playback and restores the play icon only when occurence is true for
                    // the position.
                    if (playing){// paused, so start play

                            play_pause.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_media_pause, thumbnailSize, thumbnailSize));


                    }
                    else {// playing, so stop
                        audioPlayer.songTotalDurationLabel = holder.tv1;
                        audioPlayer.stopPlaying(play_pause);

                            if(occurence.get(position)){
                                play_pause.setImageBitmap(Var.decodeSampledBitmapFromResource(context.getResources(), android.R.drawable.ic_media_play, thumbnailSize, thumbnailSize));


                        }


                    }
                    // The flag is shared by all rows. Tapping row A while the flag is true plays A
                    // and sets the flag to false; tapping row B next takes the stop branch and
                    // sets the flag to true again.
                    playing = !playing;



                }
            });
        }
    }

    /**
     * Turns a download snapshot into a percentage and posts it as a notification: 250000 of
     * 1000000 bytes gives 25.00. A notification is posted only when the bytes transferred are an
     * exact multiple of 1000, so 250000 posts and 250001 does not. A total of 0 makes the double
     * division Infinity or NaN, which is then formatted as text.
     */
    public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot){
        double progress = (100.0*taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

        long bytesTransferred = taskSnapshot.getBytesTransferred();

        String percentText = String.format("%.2f", progress);

        if (bytesTransferred % 1000 == 0) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("Downloading ")
                    .setContentText(" " +percentText + "% completed");
            NotificationManager mNotifyMgr =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Every post uses the same id, so each one replaces the previous notification.
            mNotifyMgr.notify(R.string.progressdown, mBuilder.build());

        }


    }

}
