/*
 * Lists the kinds of chat message content and maps a stored name back to its constant.
 */
package model;

public enum MessageType {

    message_IMAGE,
    message_TEXT,
    message_VIDEO,
    message_MEETING,
    NOTIFICATION,
    CONTACT,
    PAYEMENT_INFORMATION,
    message_AUDIO,
    SHARED_GROUP,
    GO_BETING;

    /**
     * String.matches treats the name as a regular expression that must match the whole input, and
     * these names hold no special characters, so only exact names match. For example, "CONTACT"
     * gives CONTACT, while "contact" or any unknown text gives message_TEXT. A null name throws
     * NullPointerException.
     */
    public static MessageType toEnum(String name) {

        // Default kept when no branch matches.
        MessageType messageType = message_TEXT;

        if (name.matches("message_TEXT")) {
            messageType = message_TEXT;
        } else if (name.matches("message_IMAGE")) {
            messageType = message_IMAGE;
        } else if (name.matches("message_VIDEO")) {
            messageType = message_VIDEO;
        } else if (name.matches("message_MEETING")) {
            messageType = message_MEETING;
        } else if (name.matches("NOTIFICATION")) {
            messageType = NOTIFICATION;
        } else if (name.matches("CONTACT")) {
            messageType = CONTACT;
        } else if (name.matches("PAYEMENT_INFORMATION")) {
            messageType = PAYEMENT_INFORMATION;
        } else if (name.matches("message_AUDIO")) {
            messageType = message_AUDIO;
        } else if (name.matches("SHARED_GROUP")) {
            messageType = SHARED_GROUP;
        } else if (name.matches("GO_BETING")) {
            messageType = GO_BETING;
        }

        return messageType;
    }
}
