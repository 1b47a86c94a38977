/*
 * Plain public-field record of one stored chat message: server and message ids, text, type, nick,
 * source and timestamp.
 */
package model;

/**
 * Chat Model class
 */

public class Chat_model {
    public String serverid;
    public String msgid;
    public String message;
    /**
     * Stays 1 when built with the empty constructor; the full constructor overwrites it.
     */
    public int    viewed   = 1;
    public String type;
    public String nick;
    public String src;
    public long timeStamp;

    public Chat_model() {
    }

    public Chat_model(String serverid, String msgid, String message, int viewed, String type,String src,String nick,long timeStamp) {
        this.serverid = serverid;
        this.msgid = msgid;
        this.message = message;
        this.viewed   = viewed;
        this.type = type;
        this.nick = nick;
        this.src = src;
        this.timeStamp = timeStamp;

    }

}
