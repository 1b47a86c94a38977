package model;

import android.view.View;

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
        holder2.messageTextView = v.findViewById(R.id.message_text);
        holder2.timeTextView = v.findViewById(R.id.group_name);
        holder2.messageStatus = v.findViewById(R.id.user_reply_status);
        // The holder is stored as the row's tag, so it can be retrieved from that view.
        v.setTag(holder2);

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

        holder1.messageTextView = v.findViewById(R.id.message_text);
        holder1.timeTextView = v.findViewById(R.id.group_name);
        holder1.sender = v.findViewById(R.id.chat_author);
        v.setTag(holder1);
    }
    else if (cm.getMessageType() == MessageType.CONTACT ||
            cm.getMessageType() == MessageType.GO_BETING || cm.getMessageType() == MessageType.message_MEETING ||
            cm.getMessageType() == MessageType.NOTIFICATION || cm.getMessageType() == MessageType.PAYEMENT_INFORMATION ||
            cm.getMessageType() == MessageType.message_IMAGE || cm.getMessageType() == MessageType.message_AUDIO || cm.getMessageType() == MessageType.message_VIDEO) {

    }

    return;
}

}
