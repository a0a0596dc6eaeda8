// Stand-in for the chat SDK's V2TIMUserFullInfo: a user's profile; it remembers which setters were called so setSelfInfo changes only those fields.
package com.tencent.imsdk.v2;

import java.util.HashMap;
import java.util.Map;

public class V2TIMUserFullInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    // Bits of the fields a setter was called for.
    static final int FIELD_NICK_NAME = 1;
    static final int FIELD_FACE_URL = 1 << 1;
    static final int FIELD_SELF_SIGNATURE = 1 << 2;
    static final int FIELD_GENDER = 1 << 3;
    static final int FIELD_ROLE = 1 << 4;
    static final int FIELD_LEVEL = 1 << 5;
    static final int FIELD_BIRTHDAY = 1 << 6;
    static final int FIELD_ALLOW_TYPE = 1 << 7;
    static final int FIELD_CUSTOM_INFO = 1 << 8;

    private String userID = "";
    private String nickName = "";
    private String faceUrl = "";
    private String selfSignature = "";
    private int gender;
    private int role;
    private int level;
    private long birthday;
    private int allowType;
    private Map<String, byte[]> customInfo = new HashMap<>();

    private int setFields;

    public V2TIMUserFullInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickname(String nickName) {
        this.nickName = nickName;
        setFields |= FIELD_NICK_NAME;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        setFields |= FIELD_FACE_URL;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public void setSelfSignature(String selfSignature) {
        this.selfSignature = selfSignature;
        setFields |= FIELD_SELF_SIGNATURE;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
        setFields |= FIELD_GENDER;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
        setFields |= FIELD_ROLE;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        setFields |= FIELD_LEVEL;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
        setFields |= FIELD_BIRTHDAY;
    }

    public int getAllowType() {
        return allowType;
    }

    public void setAllowType(int allowType) {
        this.allowType = allowType;
        setFields |= FIELD_ALLOW_TYPE;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
        setFields |= FIELD_CUSTOM_INFO;
    }

    // ---- stand-in internals (used by IMServer) ----

    static V2TIMUserFullInfo newProfile(String userID) {
        V2TIMUserFullInfo info = new V2TIMUserFullInfo();
        info.userID = userID;
        return info;
    }

    boolean isSet(int field) {
        return (setFields & field) != 0;
    }

    boolean hasAnySet() {
        return setFields != 0;
    }

    /** A detached copy (byte arrays included) with no fields marked as set. */
    V2TIMUserFullInfo copy() {
        V2TIMUserFullInfo c = new V2TIMUserFullInfo();
        c.userID = userID;
        c.nickName = nickName;
        c.faceUrl = faceUrl;
        c.selfSignature = selfSignature;
        c.gender = gender;
        c.role = role;
        c.level = level;
        c.birthday = birthday;
        c.allowType = allowType;
        c.customInfo = copyMap(customInfo);
        return c;
    }

    /** Applies the fields that were set on the request; custom fields are merged key by key. */
    void mergeFrom(V2TIMUserFullInfo request) {
        if (request.isSet(FIELD_NICK_NAME)) nickName = request.nickName;
        if (request.isSet(FIELD_FACE_URL)) faceUrl = request.faceUrl;
        if (request.isSet(FIELD_SELF_SIGNATURE)) selfSignature = request.selfSignature;
        if (request.isSet(FIELD_GENDER)) gender = request.gender;
        if (request.isSet(FIELD_ROLE)) role = request.role;
        if (request.isSet(FIELD_LEVEL)) level = request.level;
        if (request.isSet(FIELD_BIRTHDAY)) birthday = request.birthday;
        if (request.isSet(FIELD_ALLOW_TYPE)) allowType = request.allowType;
        if (request.isSet(FIELD_CUSTOM_INFO) && request.customInfo != null) {
            customInfo.putAll(copyMap(request.customInfo));
        }
    }

    private static Map<String, byte[]> copyMap(Map<String, byte[]> source) {
        HashMap<String, byte[]> out = new HashMap<>();
        if (source != null) {
            for (Map.Entry<String, byte[]> e : source.entrySet()) {
                byte[] v = e.getValue();
                out.put(e.getKey(), v == null ? null : v.clone());
            }
        }
        return out;
    }
}
