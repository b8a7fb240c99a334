/*
 * Holds one chat message: its sender flag, text and contact details, plus the send time in three
 * forms, a JSON object, ISO text and a Date. It only stores values; ChatListAdapter reads
 * isSender, getContactFirstName and getMessage to build a row.
 */
package com.zenvaza.ranosys.wrapper;

import java.util.Date;
import org.json.JSONObject;

/**
 * One message of a conversation; sender is true for a message the user sent.
 */
public class ChatWrapper {
    /**
     * The flag is false by default, so a message built without setSender shows the contact's name
     * in ChatListAdapter.
     */
    private boolean sender;
    private String contactThumbnail;
    private String contactGroupId;
    private String contactFirstName;
    private String message;
    /**
     * Nothing here keeps sendOn, iso and dateIso in step; whoever fills the wrapper must set each
     * one.
     */
    private JSONObject sendOn;
    private String iso;
    private Date dateIso;

    public boolean isSender() {
        return sender;
    }

    public void setSender(boolean sender) {
        this.sender = sender;
    }

    public void setContactThumbnail(String contactThumbnail) {
        this.contactThumbnail = contactThumbnail;
    }

    public void setContactGroupId(String contactGroupId) {
        this.contactGroupId = contactGroupId;
    }

    public String getContactFirstName() {
        return contactFirstName;
    }

    public void setContactFirstName(String contactFirstName) {
        this.contactFirstName = contactFirstName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONObject getSendOn() {
        return sendOn;
    }

    public void setSendOn(JSONObject sendOn) {
        this.sendOn = sendOn;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public Date getDateIso() {
        return dateIso;
    }

    public void setDateIso(Date dateIso) {
        this.dateIso = dateIso;
    }
}
