package streetview;

/**
 * One like, a row of the local "likes" table: the liked message or post and the number of the
 * person who liked it (the sid).
 */
public class Book_Like {

    private String messageid;
    private String sid;

    public Book_Like(String msgId, String number) {
        this.messageid = msgId;
        this.sid = number;
    }

    public String getMessageid() {
        return messageid;
    }

    public String getSid() {
        return sid;
    }
}
