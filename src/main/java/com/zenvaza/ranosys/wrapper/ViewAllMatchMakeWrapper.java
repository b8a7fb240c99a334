/*
 * Stores a server contact's IDs, name, picture URL, birthdate and match flag. Only getName and
 * getImg read values back out.
 */
package com.zenvaza.ranosys.wrapper;

/**
 * A contact of the user on the server, looked up by group ID for the matchmaking list.
 */
public class ViewAllMatchMakeWrapper {
    private String objectId;
    private String groupId;
    private String name;
    private String img;
    private String birthdate;
    /**
     * The flag is false unless setIsMatched is called.
     */
    private boolean matched;

    public void setObjectId(String objectId) {
        this.objectId = objectId;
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

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setIsMatched(boolean matched) {
        this.matched = matched;
    }
}
