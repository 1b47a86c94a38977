package splinter;

import java.util.HashMap;

/**
 * A meeting of one chat, a row of the local "meetings" table. The object is also the map that is
 * written to t_grotte/meetings/<serverId>: it holds the keys title, beginTime, endTime, event_id,
 * allDay (Boolean), rrule and eventLocation, the fields streetview.Meeting reads back. Keys whose
 * value is not given are left out. Times have the form "MM-dd-yyyy -HH:mm".
 */
public class Book_meet extends HashMap<String, Object> {

    private final String type;
    private final String serverId;
    private final int count;

    /**
     * A meeting known only by its title: the map holds title and event_id (the chat id).
     */
    public Book_meet(String title, String type, String serverId, int count) {
        this.type = type;
        this.serverId = serverId;
        this.count = count;
        putValue("title", title);
        putValue("event_id", serverId);
    }

    /**
     * type is the one-line summary of the meeting (begin and end joined by "mm"); allDay is 1 for
     * an all-day meeting.
     */
    public Book_meet(String title, String type, String serverId, int count, String beginTime,
                     String endTime, String eventId, String rrule, String location, int allDay) {
        this.type = type;
        this.serverId = serverId;
        this.count = count;
        putValue("title", title);
        putValue("beginTime", beginTime);
        putValue("endTime", endTime);
        putValue("event_id", eventId);
        put("allDay", allDay != 0);
        putValue("rrule", rrule);
        putValue("eventLocation", location);
    }

    private void putValue(String key, String value) {
        if (value != null) {
            put(key, value);
        }
    }

    public String getTitle() {
        return (String) get("title");
    }

    public String getType() {
        return type;
    }

    public String getServerId() {
        return serverId;
    }

    public int getCount() {
        return count;
    }

    public String getBeginTime() {
        return (String) get("beginTime");
    }

    public String getEndTime() {
        return (String) get("endTime");
    }

    public String getEventId() {
        return (String) get("event_id");
    }

    public String getRrule() {
        return (String) get("rrule");
    }

    public String getLocation() {
        return (String) get("eventLocation");
    }

    public boolean isAllDay() {
        return Boolean.TRUE.equals(get("allDay"));
    }
}
