// Stand-in for the chat SDK's V2TIMFriendInfo: one entry of a friend list or blacklist (user ID, the owner's remark, the user's profile).
package com.tencent.imsdk.v2;

public class V2TIMFriendInfo {
    /** Relation type for addFriend / deleteFromFriendList: both sides; any other value means the caller's side only. */
    public static final int V2TIM_FRIEND_TYPE_BOTH = 2;

    private String userID;
    private String friendRemark;
    private V2TIMUserFullInfo userProfile = new V2TIMUserFullInfo();

    public V2TIMFriendInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    /** setFriendInfo changes the remark only when it was set (non-null). */
    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }

    public V2TIMUserFullInfo getUserProfile() {
        return userProfile;
    }

    static V2TIMFriendInfo of(V2TIMUserFullInfo profile, String remark) {
        V2TIMFriendInfo info = new V2TIMFriendInfo();
        info.userID = profile.getUserID();
        info.friendRemark = remark;
        info.userProfile = profile;
        return info;
    }
}
