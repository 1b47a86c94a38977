/*
 * Public-field record of a group or contact entry. numero starts empty rather than null, and the
 * empty constructor sets the timestamp to zero.
 */
package model;

import java.util.HashMap;
import java.util.Map;

public class Group {


    public String serverid;
    public long timeStamp;
    public String numero = "";
    public String city;
    public String history;
    public String name;
    public String news;
    public String type;
    public String src;
    public int isgroup, publique;

    public Group() {
        this.timeStamp = 0;
    }

    /**
     * Sets every field except serverid, which stays null until assigned directly.
     */
    public Group(String city, String history, String name, String news, String type, String src, long timestamp, int isgroup, int publique, String numero) {
        this.city = city;
        this.history = history;
        this.name = name;
        this.news = news;
        this.type = type;
        this.src = src;
        this.timeStamp = timestamp;
        this.isgroup = isgroup;
        this.publique = publique;
        this.numero = numero;
        timeStamp = timestamp;
    }

    /**
     * Returns a new, empty map on each call; no fields are put into it.
     */
    public Map<String, Object> getParams() {
        HashMap<String, Object> result = new HashMap<>();

        return result;
    }


}
