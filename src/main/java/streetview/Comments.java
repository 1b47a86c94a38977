/*
 * Shows a message's comment thread and posts new comments. The class plays two roles: as a
 * fragment it inflates the thread screen, and plain instances serve as list items carrying a
 * commentator and a value. populate reads the stored comments for the message given to
 * setChatMessage from chat_2.db; without a message it does nothing and the list stays empty.
 * Submitting sends the comment through TemplateMatching, adds it to the visible list and writes it
 * to chat_2.db under the message's id.
 */
package streetview;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import chat.app.magrotte.R;
import chat.app.magrotte.TemplateMatching;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import model.ChatMessage;

import splinter.Book_chat;
import splinter.Var;

import widgets.ChatLayout;

public class Comments extends Fragment {

    /**
     * timestamp, pendingText and msgid describe the comment being sent; submitText sets all three
     * before firebase() reads them.
     */
    long timestamp;
    String pendingText;
    String commentator;
    String msgid;
    /**
     * Comments shown in the list; the adapter holds this same list, so adding to it and calling
     * notifyDataSetChanged shows the new row.
     */
    List<Comments> commentses;
    String commentValue;
    String commentId;
    String messageId;
    View view;
    AdapterForthis adapter;
    EditText text;
    public ImageView viewed;
    TextView sender;
    TextView time;
    public ImageView messageImageView;
    TextView textview;
    ListView CommentsList;
    public ImageView sender_image;
    public  ChatLayout chatLayout;

    public ChatMessage getChatMessage() {
        return chatMessage;
    }

    public void populate(){

        // Without a message or its id there is nothing to look up, and the current list is kept.
        if(chatMessage!=null&&chatMessage.getMessageId()!=null) {
            // A NullPointerException anywhere in the read or adapter setup, such as CommentsList
            // still being null before onCreateView, is printed and ignored; commentses may already
            // hold the read list by then.
            try {


                commentses=chat_2.db.readBook_cmt(chatMessage.getMessageId());




                Log.e("tag",commentses.size()+" sizezzzzzz");


                adapter = new AdapterForthis(commentses);
                CommentsList.setAdapter(adapter);


            }catch (NullPointerException e){e.printStackTrace();}

        }
    }
    public void setChatMessage(ChatMessage chatMessage) {
        this.chatMessage =chatMessage;
    }

    ChatMessage chatMessage;


    void submitText(String commentText){

        // A comment is about the message shown above; a chat with no message has none to comment.
        if(chatMessage==null)
            return;
        // The new item is a bare Comments instance used only as list data, labelled with the
        // localized you string.
        Comments comments= new Comments();
        comments.setCommentator(getString(R.string.you));
        comments.setCommentId("jsakjdas");
        comments.setCommentValue(commentText);

        // One millisecond timestamp serves as the send time, the message id (e.g. 1234 gives msgid
        // "1234") and the stored chat entry's id, so all three refer to the same comment.
        final long timestamp=new Date().getTime();
        pendingText=commentText;
        msgid=timestamp+"";
        this.timestamp=timestamp;
        // firebase() reads pendingText, msgid and timestamp from the fields, so it has to run
        // after they are set.
        firebase();
        commentses.add(comments);
        adapter.notifyDataSetChanged();
        // The comment is stored under the message it is about.
        chat_2.db.createBook_chat(new Book_chat(chatMessage.getMessageId(),timestamp+"",0, chat_2.sid,Var.full_num(),"text",commentText,timestamp));

    }



    /**
     * Sends the pending comment as a text message through TemplateMatching, with chat_2.sid as the
     * target and chat_2.isphone passed along.
     */
    private void firebase() {

            TemplateMatching templateMatching=new TemplateMatching();

            templateMatching.sendMessage(pendingText,chat_2.sid,msgid,"text",timestamp, chat_2.isphone);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
// Drops the inflated view reference when the fragment is destroyed.
view=null;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        view=   inflater.inflate(R.layout.chat_comments,container,false);
        // The text and time ids come from the com.hbb20 library's resources rather than the app's
        // own R.
        textview=view.findViewById(com.hbb20.R.id.text);
        time=view.findViewById(com.hbb20.R.id.time);
        sender=view.findViewById(R.id.user);
        this.messageImageView=view.findViewById(R.id.imageview);
        this.viewed=view.findViewById(R.id.viewed);
        this.sender_image=view.findViewById(R.id.senderim);
        this.chatLayout=view.findViewById(R.id.chat_view);

        this.CommentsList=view.findViewById(R.id.chat_list_view);
        text=view.findViewById(R.id.editText);


        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tapping the input while chat_2 holds no chat messages switches chat_2.mPager to
                // page 1.
                if(chat_2.chatMessages.size()==0){

               chat_2.mPager.setCurrentItem(1);
                }

            }
        });

        CommentsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, final int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The input is visible only while the first comment row is at the top of the list,
                // and hidden once the list scrolls down.
                text.setVisibility(firstVisibleItem==0?View.VISIBLE:View.GONE);


            }
        });
        text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {


                // The keyboard's action comes without a key event; a key sends on its press, Enter
                // in the second check.
                if(event == null || event.getAction() == KeyEvent.ACTION_DOWN && (
                        event.getKeyCode()==KeyEvent.KEYCODE_NUMPAD_ENTER||
                        event.getKeyCode()==KeyEvent.KEYCODE_DPAD_DOWN)){
                    submitText(text.getText().toString());
                    text.setText("");
                }

                // Plain Enter also sends, on key down only, so the key's up event does not send a
                // second time.
                if(event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    submitText(text.getText().toString());
                    text.setText("");
                }


                // Every editor action is reported as handled, even one that sent nothing.
                return true;
            }
        });

        // Starts from an empty list so the adapter and submitText have a list even when populate
        // finds no message.
        commentses=new ArrayList<>();
        populate();

        // These values belong to the fragment instance itself, not to any comment in the list.
        commentator="user";
        commentValue="Hdp right i get yo message ma lemme i love you tell me what you think";

        // Builds the adapter over whatever commentses now holds: the stored comments if populate
        // read them, otherwise the empty list.
        adapter =new AdapterForthis(commentses);
        CommentsList.setAdapter(adapter);

        return view;
    }


    /**
     * Lists Comments items by position; its own commentses field shadows the fragment's, and both
     * point at the list passed in when the fragment builds it.
     */
    class AdapterForthis extends BaseAdapter {
        public AdapterForthis(List<Comments> comments){
            commentses=comments;

        }
        List<Comments> commentses;
        @Override
        public int getCount() {
            return commentses.size();
        }

        @Override
        public Object getItem(int position) {
            return commentses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so a row's id changes if items are inserted before it.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call and filled with the item's value and
            // commentator.
            LayoutInflater layoutInflater=LayoutInflater.from(getContext());
            View view= layoutInflater.inflate(R.layout.com_item,parent,false);
            TextView valueView=view.findViewById(com.hbb20.R.id.text);
            TextView commentatorView=view.findViewById(R.id.user);
            valueView.setText(commentses.get(position).getCommentValue());
            commentatorView.setText(commentses.get(position).getCommentator());

            return  view;
        }
    }


    public String getCommentator() {
        return commentator;
    }

    public void setCommentator(String commentator) {
        this.commentator = commentator;
    }

    public String getCommentValue() {
        return commentValue;
    }

    public void setCommentValue(String commentValue) {
        this.commentValue = commentValue;
    }

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }


}
