/*
 * Holds one chat message as plain mutable state: id, text, time, sender, user type, delivery
 * status, content type, a reference, a nick colour and a template match. The no-argument
 * constructor sets nothing, so every field starts at its Java default, null or zero. Readers must
 * therefore handle unset values.
 */
package model;

import chat.app.magrotte.TemplateMatching;

public class ChatMessage {

    private String messageId;
    private String messageText;
    /**
     * Stored exactly as passed to setMessageTime; no unit or clock is enforced here.
     */
    private long messageTime;
    private String sender;
    private UserType userType;
    private Status messageStatus;
    private MessageType messageType;
    private int messageFrom;
    private int counterid;
    /**
     * Free-form reference string with its own accessors, kept apart from messageId.
     */
    private String messageRef;
    /**
     * Read and written only through getNickColor and setNickColor.
     */
    private int color;


    /**
     * The setter stores the given reference and the getter returns that same object.
     */
    private TemplateMatching matching;

    public ChatMessage(){
    }

    public void setMessageId(String id) {
        this.messageId = id;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setNickColor(int color){
        this.color = color;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setFrom(int from) {
        this.messageFrom = from;
    }

    public int getFrom() {
        return messageFrom;
    }

    public void setMessageTime(long timestamp) {
        this.messageTime = timestamp;
    }

    public void setMessageType(MessageType type) {
        this.messageType = type;
    }
    public void setMessageText(String text) {
        this.messageText = text;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public void setUserType(UserType userType) {
        this.userType = userType;
    }
    public void setMessageStatus(Status messageStatus) {
        this.messageStatus = messageStatus;
    }

    public int getNickColor(){
        return color;
    }

    public String getMessageText() {
        return messageText;
    }


    public TemplateMatching getMatching() {
        return matching;
    }

    public void setMatching(TemplateMatching matching) {
        this.matching = matching;
    }

    public String getSender() {
        return sender;
    }

    public UserType getUserType() {
        return userType;
    }

    public Status getMessageStatus() {
        return messageStatus;
    }

    public MessageType getMessageType() {
        return messageType;
    }


    public void setMessageRef(String ref) {
        this.messageRef = ref;
    }
    public String getMessageRef() {
        return messageRef;
    }
}
