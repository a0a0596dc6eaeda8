// Stand-in for the chat SDK's V2TIMFriendInfo: a friend entry (the user's ID, the remark given to them, their profile).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    private String userID = "";
    private String friendRemark = "";
    private V2TIMUserFullInfo userProfile;

    public V2TIMFriendInfo() {
    }

    V2TIMFriendInfo(String userID, String friendRemark, V2TIMUserFullInfo userProfile) {
        this.userID = userID;
        this.friendRemark = friendRemark;
        this.userProfile = userProfile;
    }

    public String getUserID() {
        return userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }
}
