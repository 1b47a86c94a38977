package model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import chat.app.magrotte.R;

import dorlarix.ChatListAdapter;

/**
 * Static helpers that fill a ChatListAdapter.ViewHolder from the shown row view of a message, by
 * message type.
 */
public class MessageProcess {


public static void showMyMessage(ChatMessage cm, ChatListAdapter.ViewHolder holder2, View v){


     // Only text messages get a layout and views assigned; for every other type, including
     // SHARED_GROUP, the holder is left unchanged.
     if (cm.getMessageType() == MessageType.message_TEXT) {

        // v is the shown row, a chat_user2_item layout; the holder points at its views.
        View view = v;
        holder2.messageTextView = (TextView) view.findViewById(R.id.message_text);
        holder2.timeTextView = (TextView) view.findViewById(R.id.group_name);
        holder2.messageStatus = (ImageView) view.findViewById(R.id.user_reply_status);
        // The holder is stored as the row's tag, so it can be retrieved from that view.
        view.setTag(holder2);

    } else if (cm.getMessageType() == MessageType.CONTACT ||
             cm.getMessageType()   == MessageType.GO_BETING || cm.getMessageType() == MessageType.message_MEETING ||
            cm.getMessageType() == MessageType.NOTIFICATION || cm.getMessageType() == MessageType.PAYEMENT_INFORMATION ||
            cm.getMessageType() == MessageType.message_IMAGE || cm.getMessageType() == MessageType.message_AUDIO || cm.getMessageType() == MessageType.message_VIDEO) {


    }

    return;
}

/**
 * Incoming-message counterpart of showMyMessage: v is a chat_user1_item row, and the author view is
 * bound too.
 */
public static void showMessage(ChatMessage cm, ChatListAdapter.ViewHolder holder1, View v){


    if (cm.getMessageType()== MessageType.message_TEXT) {

        View view = v;
        holder1.messageTextView = (TextView) view.findViewById(R.id.message_text);
        holder1.timeTextView = (TextView) view.findViewById(R.id.group_name);
        holder1.sender = (TextView) view.findViewById(R.id.chat_author);
        view.setTag(holder1);
    }
    else if (cm.getMessageType() == MessageType.CONTACT ||
            cm.getMessageType() == MessageType.GO_BETING || cm.getMessageType() == MessageType.message_MEETING ||
            cm.getMessageType() == MessageType.NOTIFICATION || cm.getMessageType() == MessageType.PAYEMENT_INFORMATION ||
            cm.getMessageType() == MessageType.message_IMAGE || cm.getMessageType() == MessageType.message_AUDIO || cm.getMessageType() == MessageType.message_VIDEO) {

    }

    return;
}

}
