package splinter;

import model.ChatMessage;

/**
 * One stored chat message, a row of the local "chat" table. server is the chat it belongs to
 * (for a comment, the commented message's id), infoId the message id, count the delivery state
 * (0 stored, 1 sent, 2 delivered, 3 seen), subgroup the sender (the own number, or the sender's
 * nick "number name"), leaf the kind ("text", ".jpg", "notification", ...) and leafvalue the text
 * or file name.
 */
public class Book_chat {

    private String server;
    private String infoId;
    private int count;
    private String origin;
    private String subgroup;
    private String leaf;
    private String leafvalue;
    private long timestamp;

    public Book_chat() {
    }

    public Book_chat(String server, String infoId, int count, String origin, String subgroup,
                     String leaf, String leafvalue, long timestamp) {
        this.server = server;
        this.infoId = infoId;
        this.count = count;
        this.origin = origin;
        this.subgroup = subgroup;
        this.leaf = leaf;
        this.leafvalue = leafvalue;
        this.timestamp = timestamp;
    }

    /**
     * The row of a message the user sends in chatId: the message id, delivery state, sender, text
     * and time come from the message; leaf is the info id it is sent with.
     */
    public Book_chat(ChatMessage message, String chatId, String infoId) {
        this(chatId, message.getMessageId(), message.getFrom(), chatId, message.getSender(),
                infoId, message.getMessageText(), message.getMessageTime());
    }

    public String getServer() {
        return server;
    }

    public String getInfoId() {
        return infoId;
    }

    public int getCount() {
        return count;
    }

    public String getOrigin() {
        return origin;
    }

    public String getSubgroup() {
        return subgroup;
    }

    public String getLeaf() {
        return leaf;
    }

    public String getLeafvalue() {
        return leafvalue;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
