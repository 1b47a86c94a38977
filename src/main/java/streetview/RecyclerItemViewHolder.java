/*
 * Binds one row of a chat list: a title, a last-activity time, a type icon, a presence dot, a
 * preview of the newest message and a date or time stamp. newInstance looks up the row's child
 * views by id and hands them to the constructor. One of the two setItem overloads then fills those
 * views from the local database in MainActivity.db, one keyed by a server id string and one by a
 * Book. Both read the newest message through getMaxTimeStamp and style its preview as unread when
 * its timestamp is above the value stored under "max_timestamp_" plus the server id in default
 * shared preferences. Each catches NullPointerException, so a missing record stops the update part
 * way.
 */
package streetview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import chat.app.magrotte.AppData;
import chat.app.magrotte.MainActivity;
import chat.app.magrotte.R;
import chat.app.magrotte.RoundImage;

import dorlarix.AndroidUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import model.MessageType;

import splinter.Book;
import splinter.Book_chat;
import splinter.JCGSQLiteHelper;
import splinter.Var;

import widgets.Emoji;

public class RecyclerItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView mItemTextView;
    private final TextView mcount;
    private final TextView cur;
    public final ImageView icon;
    private final TextView mlastmsg;


    public  final ImageView imageView9;
    ImageView presence;
    public Book_chat book_chat;
    /**
     * Static and overwritten by every constructor, so all holders share the listener passed last;
     * newInstance passes this same field back in, so it keeps whatever value it already holds.
     */
    public  static IMyViewHolderClicks mListener;
    public int position;
    Context context;
    private final TextView textView40;
    JCGSQLiteHelper db ;

    /**
     * Read once when the class loads. Both setItem overloads look up per-chat "max_timestamp_"
     * keys here with a default of 0, so a chat with no stored key treats any newest message with a
     * positive timestamp as unread.
     */
    static SharedPreferences settings    = PreferenceManager.getDefaultSharedPreferences(AppData.getAppContext());



    public RecyclerItemViewHolder(final View parent, TextView itemTextView,TextView count,TextView mcur, TextView lastmsg,ImageView iconio, IMyViewHolderClicks listener,ImageView imageView,ImageView pres,TextView textView) {
        super(parent);

        mListener = listener;
        mItemTextView = itemTextView;
        mcount = count;
        cur=mcur;
        icon=iconio;
        mlastmsg=lastmsg;
        imageView9=imageView;
        this.presence=pres;
        textView40=textView;

    }

    /**
     * Looks up the child views of a row that was inflated elsewhere; an id missing from that
     * layout gives a null view, and the first later call on that view throws.
     */
    public static RecyclerItemViewHolder newInstance(View parent) {
        final TextView itemTextView = parent.findViewById(R.id.itemTextView);
        TextView mcount = parent.findViewById(R.id.mcount);
        TextView textview40 = parent.findViewById(R.id.textView40);
        TextView curo = parent.findViewById(R.id.curo);
        TextView lastmsg = parent.findViewById(R.id.lastmsg);
        ImageView micon = parent.findViewById(R.id.micon);
        ImageView imageView9=parent.findViewById(R.id.imageView9);
        ImageView presence=parent.findViewById(R.id.presence);


        return new RecyclerItemViewHolder(parent, itemTextView, mcount, curo, lastmsg, micon, mListener,imageView9,presence,textview40);
    }

    /**
     * serverId is the chat's server id. A NullPointerException in the main block abandons the rest of
     * the row update, leaving views as a previous bind left them.
     */
    public void setItem(CharSequence text,CharSequence countbook,CharSequence last_time,  String serverId  ) {

                // Read from MainActivity on every bind rather than kept from construction.
                db   = MainActivity.db;
        try {

                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-yyyy -HH:mm");
                // A null last_time throws at toString and lands in the NullPointerException catch;
                // text that does not match the pattern lands in the ParseException catch. In
                // either case no color changes.
                Date date = formatter.parse(last_time.toString());
                Date   currentt = new Date();
                 // Only the past case sets a color; a future time leaves the time, title and count
                 // colors as an earlier bind left them.
                 if (date.before(currentt)) {
                    cur.setTextColor(Color.parseColor("#f4f4f4"));
                    mItemTextView.setTextColor(Color.parseColor("#f4f4f4"));
                    mcount.setTextColor(Color.parseColor("#f4f4f4"));
                 }
            }
            catch (ParseException e) {
                e.printStackTrace();
            }

        catch (NullPointerException e) {

        }

        // The title is set only when both text and serverId are non-null.
        if(text!=null) {

            try {

                if (serverId != null) {

                    // Both branches set the same filtered text.
                    if (serverId.contains(text)) {
                        mItemTextView.setText(Var.filternum(text.toString()));
                    } else {
                        mItemTextView.setText(Var.filternum(text.toString()));
                    }
                }
            } catch (NullPointerException e) {

                e.printStackTrace();
            }
        }

        mcount.setText("");

        cur.setText(last_time);
        // Visible by default, so the dot stays shown when serverId is null or the book lookup
        // throws.
        presence.setVisibility(View.VISIBLE);

        try {

            if (serverId != null) {

                Book book    = db.readBook(serverId);


                Date    currentt = new Date();
                // The book timestamp is compared with Date.getTime as epoch milliseconds: more
                // than Var.UNE_MINUTE before now hides the dot, anything newer shows it.
                if(currentt.getTime()-book.getTimestamp() >Var.UNE_MINUTE ) {

                   presence.setVisibility(View.GONE);

                }

                else{

                    presence.setVisibility(View.VISIBLE);
                }
                 // Newest message of this chat: its leaf picks the preview kind, and its leaf
                 // value is the text shown for ordinary messages.
                 book_chat= db.getMaxTimeStamp(serverId);
                 String maxchattitlemsg =book_chat.getLeafvalue();
                 String book_type=book.getType();

                String leaf=book_chat.getLeaf()  ;


                RoundImage drawable;

                             // Type matching ignores case. Phone chats (getisphone() == 1) and
                             // unknown or null types share Var.personIcon, and only an exact empty string
                             // gets Var.emptyTypeIcon.
                             if ("info".equalsIgnoreCase(book_type)) {

                                 drawable = Var.infoIcon;
                             }
                             else if ("chat".equalsIgnoreCase(book_type)){

                                 if(book.getisphone()==1){

                                     drawable = Var.personIcon;
                                 }
                                 else{
                                     drawable = Var.groupIcon;
                                 }
                             }
                             else if("deals".equalsIgnoreCase(book_type)){

                                 drawable = Var.dealsIcon;
                             }
                             else if("debate".equalsIgnoreCase(book_type)){

                                 drawable = Var.debateIcon;
                             }
                              else if("".equals(book_type)) {
                                 drawable = Var.emptyTypeIcon;
                             }
                             else{
                                 drawable = Var.personIcon;

                             }

                                 icon.setImageDrawable(drawable);

                             // Unread test: for example, a stored value of 1000 and a newest
                             // message at 1500 gives bold #4f778a; a newest message at 1000 or
                             // earlier gives normal grey.
                             if(book_chat.getTimestamp()> settings.getLong("max_timestamp_"+serverId,0)){

                                 mlastmsg.setTextColor(Color.parseColor("#4f778a"));
                                 mlastmsg.setTypeface(null, Typeface.BOLD);
                             }
                             else{

                                 mlastmsg.setTextColor(Color.parseColor("#FF9A9A9A"));
                                 mlastmsg.setTypeface(null, Typeface.NORMAL);
                             }

                             try {
                                        // Image, audio, meeting and payment leaves get a fixed
                                        // label; any other leaf shows the leaf value with emoji
                                        // drawn at 16dp.
                                        if (Var.getMessageType(leaf) == MessageType.message_IMAGE) {

                                            mlastmsg.setText("Photo");

                                        }
                                        else if (Var.getMessageType(leaf) == MessageType.message_AUDIO) {

                                            mlastmsg.setText("Audio");

                                        }
                                        else if (Var.getMessageType(leaf) == MessageType.message_MEETING) {

                                            mlastmsg.setText("Meeting");

                                        }
                                         else if (Var.getMessageType(leaf) == MessageType.PAYEMENT_INFORMATION) {

                                             mlastmsg.setText("Payment");

                                         }

                                        else {

                                            mlastmsg.setText(Emoji.replaceEmoji(maxchattitlemsg, mlastmsg.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                                        }
                                    }
                                catch  (NullPointerException ee) {

                                         ee.printStackTrace();


                                    // If the type lookup throws, the raw leaf value is still
                                    // shown, so the preview does not keep text from another row.
                                    mlastmsg.setText(Emoji.replaceEmoji(maxchattitlemsg, mlastmsg.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                                }
                }
            }
        catch  (NullPointerException e) {

        e.printStackTrace();

    }}





    /**
     * Variant for a caller that already holds the Book. It adds a video label, a writing
     * indicator, a date or time stamp in textView40 and a red highlight for "sos" leaves, and it
     * always hides the presence dot.
     */
    public void setItem(CharSequence text, CharSequence countbook,CharSequence  last_time, Book  book    ) {
        db   = MainActivity.db;
        try {
            // A server id that contains the text gets Var.filternum; otherwise the text is shown
            // as is. A null text, book or server id throws here and leaves the title unchanged,
            // and the rest of the method still runs.
            if(book.getServerId().contains(text)){
                mItemTextView.setText(Var.filternum(text.toString()));
            }
            else{
                mItemTextView.setText(text);
            }
        }
        catch  (NullPointerException e) {

                e.printStackTrace();
        }
         mcount.setText("");

        cur.setText(last_time);

        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }
        }.execute();
        try {
            if (book.getServerId() != null) {
                 book_chat= db.getMaxTimeStamp( book.getServerId());
                String maxchattitlemsg =book_chat.getLeafvalue();
                book.getType();
                String leaf=book_chat.getLeaf()  ;

                        try {
                            // A throw inside this block skips only the preview; the stamp, the
                            // unread styling and the sos check below still run.
                            if (Var.getMessageType(leaf) == MessageType.message_IMAGE) {

                                mlastmsg.setText("Photo");
                                Var.decodeSampledBitmapFromResource(context.getResources(), R.drawable.camera50,28,28);


                            }
                            else if (Var.getMessageType(leaf) == MessageType.message_AUDIO) {

                                mlastmsg.setText("Audio");

                            }
                            else if (Var.getMessageType(leaf) == MessageType.message_MEETING) {

                                mlastmsg.setText("Meeting");

                            }
                                else if (Var.getMessageType(leaf) == MessageType.message_VIDEO) {

                                    mlastmsg.setText("Video");

                                }
                                else if (Var.getMessageType(leaf) == MessageType.NOTIFICATION) {

                                    // notifications leave the last message text as it is

                                }
                                else if (Var.getMessageType(leaf) == MessageType.PAYEMENT_INFORMATION) {

                                mlastmsg.setText("Payment");

                                }
                                else{

                                mlastmsg.setText(Emoji.replaceEmoji(maxchattitlemsg, mlastmsg.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16)));
                             }
                        }
                        catch  (NullPointerException e) {
                                        e.printStackTrace();

                        }

                presence.setVisibility(View.GONE);
                    // A book timestamp of exactly 55555, together with Edit2.isOnline returning
                    // true, replaces the preview with the writing_tag string, overriding the text
                    // set above.
                    if (book.getTimestamp()==55555 && Edit2.isOnline(AppData.getAppContext())) {

                        mlastmsg.setText(Var.getResoucesString(R.string.writing_tag));


                    }

                               // A positive timestamp is printed into textView40: older than
                               // Var.UN_JOUR milliseconds shows MM/dd/yyyy, newer shows HH:mm, and
                               // zero or below clears it. format receives the long boxed as a
                               // Long, which SimpleDateFormat reads as epoch milliseconds.
                               if (book_chat.getTimestamp() > 0) {

                                   Date    currentt = new Date();

                                  if(currentt.getTime()-book_chat.getTimestamp() >Var.UN_JOUR ) {

                                      SimpleDateFormat format = new java.text.SimpleDateFormat("MM/dd/yyyy");
                                            textView40.setText(format.format(book_chat.getTimestamp()));

                                  }

                                else{

                                      SimpleDateFormat format = new java.text.SimpleDateFormat("HH:mm");
                                      textView40.setText(format.format(book_chat.getTimestamp()));
                                  }
                               }
                               else{

                textView40.setText("");

                            }
                                    Var.getCleanNum(book_chat.getSubgroup());
                book_chat.getCount();


                                    // Same unread test as the other overload, keyed by the book's
                                    // server id.
                                    if(book_chat.getTimestamp()> settings.getLong("max_timestamp_"+book.getServerId(),0)){

                                        mlastmsg.setTextColor(Color.parseColor("#4f778a"));
                                        mlastmsg.setTypeface(null, Typeface.BOLD);
                                    }
                                    else{

                                        mlastmsg.setTextColor(Color.parseColor("#FF9A9A9A"));
                                        mlastmsg.setTypeface(null, Typeface.NORMAL);
                                    }

                // Runs after the unread styling, so an "sos" leaf is red whether or not it is
                // unread, while the bold or normal typeface set above stays.
                if(book_chat.getLeaf().contains("sos")){
                    mlastmsg.setTextColor(Color.RED);

                }

                }     }
        catch (NullPointerException e) {

            e.printStackTrace();
        }
    }

    /**
     * Callback pair held in the static mListener; each method receives the view that was tapped.
     */
    public interface IMyViewHolderClicks {
        public void onPotato(View caption);
        public void onTomato(ImageView imageView);
    }

}
