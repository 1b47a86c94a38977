package streetview;

/**
 * Firebase model of t_grotte/meetings/<chat id>, as Setmeet writes it.
 */
public class Meeting {

    public String title;
    public String beginTime;
    public String endTime;
    public String event_id;
    public Boolean allDay;
    public String rrule;
    public String eventLocation;

    public Meeting() {
    }
}
