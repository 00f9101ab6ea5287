package com.tencent.qcloud.timchat.greendao;

/**
 * Entity mapped to table "CURRENT_USER_PROFILE": the IM signature of one user as the signature server
 * answers it ({"error_code":0,"usersign":"...","expire":"..."}), kept under the user's IM identifier.
 */
public class CurrentUserProfile {

    private String identifier;
    private String usersign;
    private String expire;
    private int error_code;

    public CurrentUserProfile() {
    }

    public CurrentUserProfile(String identifier, String usersign, String expire, int error_code) {
        this.identifier = identifier;
        this.usersign = usersign;
        this.expire = expire;
        this.error_code = error_code;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getUsersign() {
        return usersign;
    }

    public void setUsersign(String usersign) {
        this.usersign = usersign;
    }

    public String getExpire() {
        return expire;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }
}
