// Stand-in for the chat SDK's V2TIMGroupMemberInfo: a group member (user ID, nickname, name card in the group, avatar).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String userID;
    private String nickName;
    private String nameCard;
    private String faceUrl;

    public V2TIMGroupMemberInfo() {
    }

    V2TIMGroupMemberInfo(V2TIMUserFullInfo profile, String nameCard) {
        this.userID = profile.getUserID();
        this.nickName = profile.getNickName();
        this.nameCard = nameCard;
        this.faceUrl = profile.getFaceUrl();
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    /** setGroupMemberInfo changes the name card only when it was set (non-null). */
    public void setNameCard(String nameCard) {
        this.nameCard = nameCard;
    }

    public String getFaceUrl() {
        return faceUrl;
    }
}
