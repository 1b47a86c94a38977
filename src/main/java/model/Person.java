/*
 * Public-field record of a user profile: contact details, a map of groups, a number, a timestamp,
 * an active value and nametouse.
 */
package model;

import java.util.HashMap;

public class Person {


    public String serverid;
    public String city;
    public String history;
    public String name;
    public String news;
    public String type;
    public String src;
    /**
     * Keyed by string with untyped values, so readers must cast each value.
     */
    public HashMap<String, Object> groups;
    public String numero;
    public long timestamp;
    public long active;
    public String nametouse;

    public Person() {
    }

    /**
     * Sets every field except serverid; the groups map is stored as the given reference.
     */
    public Person(
            String city, String history, String name, String news,
            String type, String src, HashMap<String, Object> groups, String numero,
            long timestamp, long active, String nametouse) {
        this.city = city;
        this.history = history;
        this.name = name;
        this.news = news;
        this.type = type;
        this.src = src;
        this.groups = groups;
        this.numero = numero;
        this.timestamp = timestamp;
        this.active = active;
        this.nametouse = nametouse;
    }



}
