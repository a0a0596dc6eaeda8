// Stand-in for the chat SDK's V2TIMCreateGroupMemberInfo: a member named at createGroup, with the role it gets.
package com.tencent.imsdk.v2;

public class V2TIMCreateGroupMemberInfo {
    private String userID;
    private int role = V2TIMGroupMemberFullInfo.ROLE_MEMBER;

    public V2TIMCreateGroupMemberInfo() {
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }
}
