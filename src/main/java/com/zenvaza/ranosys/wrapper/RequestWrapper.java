/*
 * Carries one recommendation request: several identifiers, the requester's name, gender, e-mail
 * and picture, a proposal count, a type, and the request date both as a JSON object and as ISO
 * text. Every field has a getter and a setter and nothing is checked, so any field may be null,
 * and the count 0, until set.
 */
package com.zenvaza.ranosys.wrapper;

import org.json.JSONObject;

/**
 * A request to recommend a match, made to the user by one of the people who know them.
 */
public class RequestWrapper {
    /**
     * id, objectId and registerdObjectID are stored independently; nothing here ties one to
     * another.
     */
    private String id;
    private String groupId;
    private String objectId;
    private String firstName;
    private String lastName;
    private String gender;
    /**
     * The count is 0 until set, and no range is enforced, so negative values pass.
     */
    private int proposalCount;
    private String thumbnail;
    private String email;
    /**
     * requestDate and iso are not kept in step here; whoever fills the wrapper sets each.
     */
    private JSONObject requestDate;
    /**
     * The type is free text; no set of allowed values is checked.
     */
    private String type;
    private String iso;
    private String registerdObjectID;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getProposalCount() {
        return proposalCount;
    }

    public void setProposalCount(int proposalCount) {
        this.proposalCount = proposalCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public JSONObject getRequestDate() {
        return requestDate;
    }

    public void setRequestDate(JSONObject requestDate) {
        this.requestDate = requestDate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getRegisterdObjectID() {
        return registerdObjectID;
    }

    public void setRegisterdObjectID(String registerdObjectID) {
        this.registerdObjectID = registerdObjectID;
    }
}
