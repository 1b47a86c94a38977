/*
 * Public-field record pairing a timestamp with an integer sold value.
 */
package model;

public class magrotte_credit {
    public long timestamp;
    public int sold;
    public magrotte_credit(long timestamp, int sold){
        this.timestamp=timestamp;
        this.sold=sold;
    }
    public magrotte_credit(){

    }

}
