// Stand-in for the chat SDK's V2TIMUserInfo: a user in a list (user ID, nickname, avatar, birthday).
package com.tencent.imsdk.v2;

public class V2TIMUserInfo {
    private final String userID;
    private final String nickName;
    private final String faceUrl;
    private final long birthday;

    V2TIMUserInfo(V2TIMUserFullInfo profile) {
        this.userID = profile.getUserID();
        this.nickName = profile.getNickName();
        this.faceUrl = profile.getFaceUrl();
        this.birthday = profile.getBirthday();
    }

    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public long getBirthday() {
        return birthday;
    }
}
