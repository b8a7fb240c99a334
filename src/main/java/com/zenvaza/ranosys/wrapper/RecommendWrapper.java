/*
 * A plain holder for one recommendation record. It has two IDs, the matchmaker's name, a
 * matchmaking date, reasons and a type. It also has the proposed person's name, thumbnail and
 * birth date, plus an accepted flag. Every field is private and has exactly one getter and one
 * setter. These store and return the value as given, with no validation, parsing or defaults
 * beyond Java's, so nulls pass straight through. Callers fill the object field by field and read
 * it back the same way.
 */
package com.zenvaza.ranosys.wrapper;

import org.json.JSONObject;

public class RecommendWrapper {

    private String iso;
    private String id;
    private String matchMakerName;
    /**
     * The date is kept as a JSONObject rather than a parsed date. The getter returns the stored
     * object itself, so changes made through it show up here.
     */
    private JSONObject matchMakingDate;
    private String matchMakingId;
    /**
     * Reasons are held as one string, not a list.
     */
    private String matchMakingReasons;
    private String proposedName;
    private String proposedThumbnail;

    /**
     * The birth date stays a string; any date parsing is left to the caller.
     */
    private String proposedBirthDate;
    private String type;

    /**
     * Starts false until setAccepted is called.
     */
    private boolean accepted;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getMatchMakerName() {
        return matchMakerName;
    }

    public void setMatchMakerName(String matchMakerName) {
        this.matchMakerName = matchMakerName;
    }

    public JSONObject getMatchMakingDate() {
        return matchMakingDate;
    }

    public void setMatchMakingDate(JSONObject matchMakingDate) {
        this.matchMakingDate = matchMakingDate;
    }

    public String getMatchMakingId() {
        return matchMakingId;
    }

    public void setMatchMakingId(String matchMakingId) {
        this.matchMakingId = matchMakingId;
    }

    public String getMatchMakingReasons() {
        return matchMakingReasons;
    }

    public void setMatchMakingReasons(String matchMakingReasons) {
        this.matchMakingReasons = matchMakingReasons;
    }

    public String getProposedName() {
        return proposedName;
    }

    public void setProposedName(String proposedName) {
        this.proposedName = proposedName;
    }

    public String getProposedThumbnail() {
        return proposedThumbnail;
    }

    public void setProposedThumbnail(String proposedThumbnail) {
        this.proposedThumbnail = proposedThumbnail;
    }

    public String getProposedBirthDate() {
        return proposedBirthDate;
    }

    public void setProposedBirthDate(String proposedBirthDate) {
        this.proposedBirthDate = proposedBirthDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }
}
