package splinter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import streetview.Book_Like;
import streetview.Comments;

/**
 * The local database "magrotte.db". Tables:
 * <ul>
 * <li>t_grotte: one Book per chat, group, info post or contact, keyed by serverid;</li>
 * <li>chat: the messages (Book_chat), also the comments of a message (server = message id);</li>
 * <li>likes: who liked which message or post (Book_Like);</li>
 * <li>members: group members (Book_M); the group "suggestion" holds the suggestions;</li>
 * <li>meetings: one meeting per chat (Book_meet);</li>
 * <li>money: received and sent payments (Money), also created by the payment form.</li>
 * </ul>
 * getHelper gives the helper shared by the process; the public constructor opens another helper on
 * the same file.
 */
public class JCGSQLiteHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "magrotte.db";
    private static final int DATABASE_VERSION = 1;

    private static final String CREATE_MONEY = "CREATE TABLE IF NOT EXISTS money(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "messageid TEXT NOT NULL UNIQUE ,mamount TEXT ,code TEXT ,phonenumber TEXT ,name TEXT ,sender TEXT ,"
            + "address TEXT ,sender_address TEXT )";

    private static final String[] TABLES = {"t_grotte", "chat", "likes", "members", "meetings", "money"};

    private static JCGSQLiteHelper helper;

    public JCGSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper shared by the whole process, opened on the application context.
     */
    public static synchronized JCGSQLiteHelper getHelper(Context context) {
        if (helper == null) {
            helper = new JCGSQLiteHelper(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE t_grotte(id INTEGER PRIMARY KEY AUTOINCREMENT, serverid TEXT UNIQUE, title TEXT,"
                + " type TEXT, count INTEGER, history TEXT, news TEXT, links TEXT, b INTEGER, city TEXT,"
                + " isphone INTEGER, block INTEGER, numero TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE chat(id INTEGER PRIMARY KEY AUTOINCREMENT, server TEXT, infoid TEXT,"
                + " count INTEGER, origin TEXT, subgroup TEXT, leaf TEXT, leafvalue TEXT, timestamp INTEGER)");
        db.execSQL("CREATE TABLE likes(id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, groupid TEXT,"
                + " UNIQUE(messageid, groupid))");
        db.execSQL("CREATE TABLE members(id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, groupid TEXT,"
                + " name TEXT, isadmin INTEGER, UNIQUE(number, groupid))");
        db.execSQL("CREATE TABLE meetings(id INTEGER PRIMARY KEY AUTOINCREMENT, serverid TEXT UNIQUE, title TEXT,"
                + " type TEXT, count INTEGER, begintime TEXT, endtime TEXT, eventid TEXT, rrule TEXT,"
                + " location TEXT, allday INTEGER)");
        db.execSQL(CREATE_MONEY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /**
     * Runs a CREATE TABLE statement; a table that already exists is kept as it is.
     */
    public void creatTable(String sql) {
        getWritableDatabase().execSQL(
                sql.replaceFirst("(?i)^\\s*CREATE\\s+TABLE\\s+(?!IF\\s+NOT\\s+EXISTS)", "CREATE TABLE IF NOT EXISTS "));
    }

    /**
     * Whether table has a row whose column equals value. Table and column are names from the code.
     */
    public boolean CheckIsDataAlreadyInDBorNot(String table, String column, String value) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + table + " WHERE " + column + " = ? LIMIT 1", new String[]{value});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- t_grotte (Book)

    private static ContentValues bookValues(Book book) {
        ContentValues values = new ContentValues();
        values.put("serverid", book.getServerId());
        values.put("title", book.getTitle());
        values.put("type", book.getType());
        values.put("count", book.getCount());
        values.put("history", book.getHistory());
        values.put("news", book.getNews());
        values.put("links", book.getLinks());
        values.put("b", book.getFlag());
        values.put("city", book.getcity());
        values.put("isphone", book.getisphone());
        values.put("block", book.getBlock());
        values.put("numero", book.getNumero());
        values.put("timestamp", book.getTimestamp());
        return values;
    }

    private static Book toBook(Cursor c) {
        Book book = new Book(
                c.getString(c.getColumnIndexOrThrow("title")),
                c.getString(c.getColumnIndexOrThrow("type")),
                c.getInt(c.getColumnIndexOrThrow("count")),
                c.getString(c.getColumnIndexOrThrow("serverid")),
                c.getString(c.getColumnIndexOrThrow("history")),
                c.getString(c.getColumnIndexOrThrow("news")),
                c.getString(c.getColumnIndexOrThrow("links")),
                c.getInt(c.getColumnIndexOrThrow("b")),
                c.getString(c.getColumnIndexOrThrow("city")),
                c.getInt(c.getColumnIndexOrThrow("isphone")),
                c.getInt(c.getColumnIndexOrThrow("block")),
                c.getString(c.getColumnIndexOrThrow("numero")),
                c.getLong(c.getColumnIndexOrThrow("timestamp")));
        book.setId(c.getInt(c.getColumnIndexOrThrow("id")));
        return book;
    }

    private List<Book> readBooks(String sql, String[] args) {
        List<Book> books = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                books.add(toBook(c));
            }
        } finally {
            c.close();
        }
        return books;
    }

    /**
     * The first Book of the query, or an empty Book (every field null or 0) when there is none.
     */
    private Book readOneBook(String sql, String[] args) {
        List<Book> books = readBooks(sql, args);
        return books.isEmpty() ? new Book() : books.get(0);
    }

    /**
     * Stores a new Book and gives it its row id. A Book whose serverid is already stored is not
     * added again.
     */
    public void createBook(Book book) {
        long id = getWritableDatabase().insertWithOnConflict("t_grotte", null, bookValues(book),
                SQLiteDatabase.CONFLICT_IGNORE);
        if (id != -1) {
            book.setId((int) id);
        }
    }

    /**
     * The Book with this serverid; an empty Book (getServerId() and getTitle() null) when absent.
     */
    public Book readBook(String serverId) {
        return readOneBook("SELECT * FROM t_grotte WHERE serverid = ?", new String[]{serverId});
    }

    /**
     * The Book of row id (ids start at 1, in creation order); an empty Book when absent.
     */
    public Book readBook(int id) {
        return readOneBook("SELECT * FROM t_grotte WHERE id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The chat list: the groups, and the one-to-one chats flagged b = 1 (opened, or a person who
     * wrote; "forget" sets 0), the chat with the newest message first. A chat without messages
     * counts by its own timestamp.
     */
    public List<Book> readBook2() {
        return readBooks("SELECT t.* FROM t_grotte t WHERE t.b = 1 OR t.isphone = 0 ORDER BY COALESCE((SELECT MAX(c.timestamp) FROM chat c"
                + " WHERE c.server = t.serverid), t.timestamp) DESC, t.id DESC", null);
    }

    /**
     * The info posts (type "info", any case) whose isphone is the given "0" or "1", newest first,
     * less those the user stopped seeing (block 2). Every info post is stored with isphone 0, so
     * "0" gives the whole feed.
     */
    public List<Book> readBookInfos(String isphone) {
        return readBooks("SELECT * FROM t_grotte WHERE LOWER(type) = ? AND isphone = ? AND block IS NOT ? ORDER BY timestamp DESC, id DESC",
                new String[]{"info", isphone, "2"});
    }

    /**
     * The groups and posts the user created (numero is the own number, isphone 0), newest first.
     */
    public List<Book> readMyBook() {
        return readBooks("SELECT * FROM t_grotte WHERE numero = ? AND isphone = 0 ORDER BY timestamp DESC, id DESC",
                new String[]{Var.full_num()});
    }

    /**
     * The one-to-one chats (isphone 1): the contacts, by title.
     */
    public List<Book> readBook_contact() {
        return readBooks("SELECT * FROM t_grotte WHERE isphone = 1 ORDER BY title COLLATE NOCASE, id", null);
    }

    /**
     * Writes every field of the Book to the row with its serverid.
     */
    public void updateBook(Book book) {
        getWritableDatabase().update("t_grotte", bookValues(book), "serverid = ?",
                new String[]{book.getServerId()});
    }

    /**
     * Sets the count of the Book with this serverid.
     */
    public void updateBook(String serverId, int count) {
        ContentValues values = new ContentValues();
        values.put("count", count);
        getWritableDatabase().update("t_grotte", values, "serverid = ?", new String[]{serverId});
    }

    /**
     * Refreshes the row with the Book's serverid from server data: the texts that are not null
     * (a null title keeps the stored one) and count, isphone and timestamp. The local links, flag
     * b and block are kept.
     */
    public void updateBookwithsid(Book book) {
        ContentValues values = bookValues(book);
        values.remove("serverid");
        values.remove("links");
        values.remove("b");
        values.remove("block");
        for (String key : new String[]{"title", "type", "history", "news", "city", "numero"}) {
            if (values.getAsString(key) == null) {
                values.remove(key);
            }
        }
        getWritableDatabase().update("t_grotte", values, "serverid = ?", new String[]{book.getServerId()});
    }

    /**
     * Deletes the Book with the serverid of book.
     */
    public void deleteBook(Book book) {
        getWritableDatabase().delete("t_grotte", "serverid = ?", new String[]{book.getServerId()});
    }

    // ---------------------------------------------------------------- members (Book_M)

    private static ContentValues memberValues(Book_M member) {
        ContentValues values = new ContentValues();
        values.put("number", member.getNumber());
        values.put("groupid", member.getGroup());
        values.put("name", member.getName());
        values.put("isadmin", member.getIsadmin());
        return values;
    }

    private List<Book_M> readMembers(String sql, String[] args) {
        List<Book_M> members = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                members.add(new Book_M(c.getInt(c.getColumnIndexOrThrow("isadmin")),
                        c.getString(c.getColumnIndexOrThrow("number")),
                        c.getString(c.getColumnIndexOrThrow("groupid")),
                        c.getString(c.getColumnIndexOrThrow("name"))));
            }
        } finally {
            c.close();
        }
        return members;
    }

    /**
     * The first member of the query, or a Book_M whose getNumber() is null when there is none.
     */
    private Book_M readOneMember(String sql, String[] args) {
        List<Book_M> members = readMembers(sql, args);
        return members.isEmpty() ? new Book_M(0, null, null, null) : members.get(0);
    }

    /**
     * Adds a member to a group; a number already in the group is not added again.
     */
    public void createBook_M(Book_M member) {
        getWritableDatabase().insertWithOnConflict("members", null, memberValues(member),
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * Stores the flag and name of the member, adding the row when it is absent (a dismissed
     * suggestion is kept with -1).
     */
    public void updateBook_M(Book_M member) {
        ContentValues values = memberValues(member);
        int rows = getWritableDatabase().update("members", values, "number = ? AND groupid = ?",
                new String[]{member.getNumber(), member.getGroup()});
        if (rows == 0) {
            getWritableDatabase().insert("members", null, values);
        }
    }

    /**
     * Sets the admin flag of a stored member.
     */
    public void updateM(Book_M member) {
        ContentValues values = new ContentValues();
        values.put("isadmin", member.getIsadmin());
        getWritableDatabase().update("members", values, "number = ? AND groupid = ?",
                new String[]{member.getNumber(), member.getGroup()});
    }

    public void removeBook_M(String number, String group) {
        getWritableDatabase().delete("members", "number = ? AND groupid = ?", new String[]{number, group});
    }

    /**
     * The member number of group; never null, getNumber() is null when absent.
     */
    public Book_M readBook_M(String number, String group) {
        return readOneMember("SELECT * FROM members WHERE number = ? AND groupid = ?", new String[]{number, group});
    }

    /**
     * The members of group in the order they were added.
     */
    public List<Book_M> readBook_M(String group) {
        return readMembers("SELECT * FROM members WHERE groupid = ? ORDER BY id", new String[]{group});
    }

    /**
     * The index-th member of group, counting from 1 in the order they were added; getNumber() is
     * null past the last one.
     */
    public Book_M readBook_M(String group, int index) {
        return readOneMember("SELECT * FROM members WHERE groupid = ? ORDER BY id LIMIT 1 OFFSET ?",
                new String[]{group, String.valueOf(index - 1)});
    }

    /**
     * The first admin (flag 1) of group, its creator; getNumber() is null when there is none.
     */
    public Book_M readBook_M1(String group) {
        return readOneMember("SELECT * FROM members WHERE groupid = ? AND isadmin = 1 ORDER BY id LIMIT 1",
                new String[]{group});
    }

    /**
     * The number of members of group.
     */
    public int getAllBook_M(String group) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM members WHERE groupid = ?",
                new String[]{group});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- chat (Book_chat)

    private static Book_chat toBook_chat(Cursor c) {
        return new Book_chat(
                c.getString(c.getColumnIndexOrThrow("server")),
                c.getString(c.getColumnIndexOrThrow("infoid")),
                c.getInt(c.getColumnIndexOrThrow("count")),
                c.getString(c.getColumnIndexOrThrow("origin")),
                c.getString(c.getColumnIndexOrThrow("subgroup")),
                c.getString(c.getColumnIndexOrThrow("leaf")),
                c.getString(c.getColumnIndexOrThrow("leafvalue")),
                c.getLong(c.getColumnIndexOrThrow("timestamp")));
    }

    private List<Book_chat> readChats(String sql, String[] args) {
        List<Book_chat> chats = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                chats.add(toBook_chat(c));
            }
        } finally {
            c.close();
        }
        return chats;
    }

    public void createBook_chat(Book_chat chat) {
        ContentValues values = new ContentValues();
        values.put("server", chat.getServer());
        values.put("infoid", chat.getInfoId());
        values.put("count", chat.getCount());
        values.put("origin", chat.getOrigin());
        values.put("subgroup", chat.getSubgroup());
        values.put("leaf", chat.getLeaf());
        values.put("leafvalue", chat.getLeafvalue());
        values.put("timestamp", chat.getTimestamp());
        getWritableDatabase().insert("chat", null, values);
    }

    /**
     * The messages of chat sid, oldest first.
     */
    public List<Book_chat> readBook_chat(String sid) {
        return readChats("SELECT * FROM chat WHERE server = ? ORDER BY timestamp, id", new String[]{sid});
    }

    /**
     * The messages of every chat whose state is count and whose sender is not ownNumber, oldest
     * first; with 0, the received messages not yet handled.
     */
    public List<Book_chat> getAllBook_chat(int count, String ownNumber) {
        return readChats("SELECT * FROM chat WHERE count = ? AND (subgroup IS NULL OR subgroup != ?) ORDER BY timestamp, id",
                new String[]{String.valueOf(count), ownNumber});
    }

    /**
     * The message with this id; a Book_chat with null fields when absent.
     */
    public Book_chat readBook_chatSingle(String msgId) {
        List<Book_chat> chats = readChats("SELECT * FROM chat WHERE infoid = ? ORDER BY id DESC LIMIT 1",
                new String[]{msgId});
        return chats.isEmpty() ? new Book_chat() : chats.get(0);
    }

    /**
     * The time of the newest stored message, 0 when there is none.
     */
    public long readBook_chat_last() {
        Cursor c = getReadableDatabase().rawQuery("SELECT MAX(timestamp) FROM chat", null);
        try {
            return c.moveToFirst() ? c.getLong(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The newest message of chat sid; null when the chat has none.
     */
    public Book_chat getMaxTimeStamp(String sid) {
        List<Book_chat> chats = readChats("SELECT * FROM chat WHERE server = ? ORDER BY timestamp DESC, id DESC LIMIT 1",
                new String[]{sid});
        return chats.isEmpty() ? null : chats.get(0);
    }

    /**
     * Sets the state of every message with this id.
     */
    public void updateBook_chat(int viewed, String id) {
        ContentValues values = new ContentValues();
        values.put("count", viewed);
        getWritableDatabase().update("chat", values, "infoid = ?", new String[]{id});
    }

    /**
     * Sets the state of the newest message with this id only.
     */
    public void updateBook_chatone(int viewed, String msgId) {
        ContentValues values = new ContentValues();
        values.put("count", viewed);
        getWritableDatabase().update("chat", values,
                "id = (SELECT id FROM chat WHERE infoid = ? ORDER BY id DESC LIMIT 1)", new String[]{msgId});
    }

    /**
     * Deletes the messages of chat sid.
     */
    public void clearChat(String sid) {
        getWritableDatabase().delete("chat", "server = ?", new String[]{sid});
    }

    /**
     * The comments of message msgId (the chat rows stored with server = msgId), oldest first. The
     * commentator is the "you" label for the user, else the sender's number.
     */
    public List<Comments> readBook_cmt(String msgId) {
        List<Comments> comments = new ArrayList<>();
        for (Book_chat chat : readBook_chat(msgId)) {
            Comments comment = new Comments();
            comment.setCommentator(Var.you(Var.getCleanNum(chat.getSubgroup())));
            comment.setCommentValue(chat.getLeafvalue());
            comment.setCommentId(chat.getInfoId());
            comment.setMessageId(chat.getServer());
            comments.add(comment);
        }
        return comments;
    }

    // ---------------------------------------------------------------- meetings (Book_meet)

    private static ContentValues meetingValues(Book_meet meet) {
        ContentValues values = new ContentValues();
        values.put("serverid", meet.getServerId());
        values.put("title", meet.getTitle());
        values.put("type", meet.getType());
        values.put("count", meet.getCount());
        values.put("begintime", meet.getBeginTime());
        values.put("endtime", meet.getEndTime());
        values.put("eventid", meet.getEventId());
        values.put("rrule", meet.getRrule());
        values.put("location", meet.getLocation());
        values.put("allday", meet.isAllDay() ? 1 : 0);
        return values;
    }

    /**
     * Stores the meeting of its chat, replacing the chat's earlier meeting.
     */
    public void createBook_meeting(Book_meet meet) {
        getWritableDatabase().insertWithOnConflict("meetings", null, meetingValues(meet),
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void updateBook_meeting(Book_meet meet) {
        getWritableDatabase().update("meetings", meetingValues(meet), "serverid = ?",
                new String[]{meet.getServerId()});
    }

    /**
     * The meeting of chat sid; null when there is none.
     */
    public Book_meet readBook_meeting(String sid) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM meetings WHERE serverid = ?", new String[]{sid});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new Book_meet(
                    c.getString(c.getColumnIndexOrThrow("title")),
                    c.getString(c.getColumnIndexOrThrow("type")),
                    c.getString(c.getColumnIndexOrThrow("serverid")),
                    c.getInt(c.getColumnIndexOrThrow("count")),
                    c.getString(c.getColumnIndexOrThrow("begintime")),
                    c.getString(c.getColumnIndexOrThrow("endtime")),
                    c.getString(c.getColumnIndexOrThrow("eventid")),
                    c.getString(c.getColumnIndexOrThrow("rrule")),
                    c.getString(c.getColumnIndexOrThrow("location")),
                    c.getInt(c.getColumnIndexOrThrow("allday")));
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- likes (Book_Like)

    /**
     * Stores a like; a like already stored is not added again.
     */
    public void createLike(Book_Like like) {
        ContentValues values = new ContentValues();
        values.put("messageid", like.getMessageid());
        values.put("groupid", like.getSid());
        getWritableDatabase().insertWithOnConflict("likes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    private boolean hasLike(String msgId, String number) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM likes WHERE messageid = ? AND groupid = ? LIMIT 1",
                new String[]{msgId, number});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * The like of number on msgId; never null, getSid() is null when absent.
     */
    public Book_Like readLike(String msgId, String number) {
        return new Book_Like(msgId, hasLike(msgId, number) ? number : null);
    }

    /**
     * msgId when number liked it, else null.
     */
    public String readBook_Like(String msgId, String number) {
        return hasLike(msgId, number) ? msgId : null;
    }

    public int countLikes(String msgId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM likes WHERE messageid = ?", new String[]{msgId});
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- money (Money)

    /**
     * Stores a payment under its message id, replacing an earlier row of the same id.
     */
    public void createMoney(Money money) {
        ContentValues values = new ContentValues();
        values.put("messageid", money.getMessageid());
        values.put("mamount", money.getAmount());
        values.put("code", money.getCode());
        values.put("phonenumber", money.getPhonenumber());
        values.put("name", money.getName());
        values.put("sender", money.getSender());
        values.put("address", money.getAddress());
        values.put("sender_address", money.getSender_address());
        getWritableDatabase().insertWithOnConflict("money", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The payment of message messageId; null when absent.
     */
    public Money readMoney(String messageId) {
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM money WHERE messageid = ?", new String[]{messageId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            Money money = new Money(
                    c.getString(c.getColumnIndexOrThrow("code")),
                    c.getString(c.getColumnIndexOrThrow("address")),
                    c.getString(c.getColumnIndexOrThrow("phonenumber")),
                    c.getString(c.getColumnIndexOrThrow("sender")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getString(c.getColumnIndexOrThrow("messageid")),
                    c.getString(c.getColumnIndexOrThrow("sender_address")),
                    c.getString(c.getColumnIndexOrThrow("mamount")));
            money.setId(c.getInt(c.getColumnIndexOrThrow("id")));
            return money;
        } finally {
            c.close();
        }
    }
}
