/*
 * Holds a matched contact's server IDs, name, picture URL and birthdate text, and its latest
 * message with that message's time as a long. It only stores values; MatchFriendsAdapter reads the
 * name, last message and picture for each row.
 */
package com.zenvaza.ranosys.wrapper;

/**
 * A matched contact the user can chat with.
 */
public class MatchFriendsWrapper {
    private String objectId;
    private String groupId;
    private String name;
    /**
     * The URL may be left null or empty; MatchFriendsAdapter then keeps the placeholder picture.
     */
    private String img;
    private String birthdate;
    private long lastMessageDate;
    /**
     * This text fills the row's second line, in the email view of contact_list_item.
     */
    private String lastMessage;
    private boolean matched;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setIsMatched(boolean matched) {
        this.matched = matched;
    }
}
