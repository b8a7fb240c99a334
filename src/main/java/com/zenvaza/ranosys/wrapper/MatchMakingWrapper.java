/*
 * A plain holder for a proposed pairing of two sides, A and B. Each side has a contact string, an
 * image string and a group ID, and a boolean records whether the pair matches. Fields are public
 * and also have getters and setters, with no checks or conversion between them.
 */
package com.zenvaza.ranosys.wrapper;

public class MatchMakingWrapper {

    public String contactA;
    public String contactB;
    public String contactAImg;
    public String contactBImg;

    /**
     * Group IDs for side A and side B, kept as plain strings and set separately from the contact
     * strings.
     */
    public String groupIdA;
    public String groupIdB;

    /**
     * Starts false until setMatch is called.
     */
    public boolean match;


    public String getContactA() {
        return contactA;
    }

    public void setContactA(String contactA) {
        this.contactA = contactA;
    }

    public String getContactAImg() {
        return contactAImg;
    }

    public void setContactAImg(String contactAImg) {
        this.contactAImg = contactAImg;
    }


    public String getContactB() {
        return contactB;
    }

    public void setContactB(String contactB) {
        this.contactB = contactB;
    }


    public String getContactBImg() {
        return contactBImg;
    }

    public void setContactBImg(String contactBImg) {
        this.contactBImg = contactBImg;
    }

    public String getGroupIdA() {
        return groupIdA;
    }

    public void setGroupIdA(String groupIdA) {
        this.groupIdA = groupIdA;
    }

    public String getGroupIdB() {
        return groupIdB;
    }

    public void setGroupIdB(String groupIdB) {
        this.groupIdB = groupIdB;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
