/*
 * Two-valued marker, OTHER or SELF, held by ChatMessage as its user type.
 */
package model;

public enum UserType {
    OTHER,
    SELF;

}
