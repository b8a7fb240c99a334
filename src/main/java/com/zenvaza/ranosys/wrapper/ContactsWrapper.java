/*
 * Holds one address-book contact: the local row id, name, phone and e-mail lists, server
 * identifiers, picture URLs and the block and match flags. It checks nothing. Each constructor
 * fills only some fields and leaves the rest at null, 0 or false, so readers must expect nulls.
 */
package com.zenvaza.ranosys.wrapper;

import java.util.ArrayList;

/**
 * One contact of the device address book, as stored locally and on the server.
 */
public class ContactsWrapper {
    /**
     * The local row id is 0 unless set.
     */
    private int id;
    private String name;
    private ArrayList<String> mobileNumber;
    private String cursor_ID;
    private ArrayList<String> email;
    private String objectId;
    private String groupId;
    private String facebookId;
    private String img;
    private String thumbnailURL;
    private boolean block;
    private boolean matched;

    /**
     * Both lists stay null until setMobileNumber and setEmail are called.
     */
    public ContactsWrapper() {
    }

    /**
     * The phone value is the stored comma-joined text, kept as a one-entry list.
     */
    public ContactsWrapper(int id, String name, String mobileNumber) {
        this.id = id;
        this.name = name;
        // A null mobileNumber still adds one null entry, so this list is never empty.
        this.mobileNumber = new ArrayList<>();
        this.mobileNumber.add(mobileNumber);
    }

    /**
     * Fills only the name and picture; the phone and e-mail lists stay null.
     */
    public ContactsWrapper(String name, String img) {
        this.name = name;
        this.img = img;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the list itself, so a caller's changes show in this contact.
     */
    public ArrayList<String> getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(ArrayList<String> mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCursor_ID() {
        return cursor_ID;
    }

    public void setCursor_ID(String cursor_ID) {
        this.cursor_ID = cursor_ID;
    }

    public ArrayList<String> getEmail() {
        return email;
    }

    public void setEmail(ArrayList<String> email) {
        this.email = email;
    }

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

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public void setThumbnailURL(String thumbnailURL) {
        this.thumbnailURL = thumbnailURL;
    }

    public boolean isBlock() {
        return block;
    }

    public void setIsBlock(boolean block) {
        this.block = block;
    }

    public boolean isMatched() {
        return matched;
    }

    public void setIsMatched(boolean matched) {
        this.matched = matched;
    }
}
