/*
 * Delivery states a chat message can carry: sent, delivered or recent.
 */
package model;

public enum Status {
    SENT,
    DELIVERED,
    RECENT;

}
