// Stand-in for the chat SDK's V2TIMGroupMemberChangeInfo: a member's mute changed (seconds from now, 0 = unmuted).
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberChangeInfo implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    private String userID;
    private long muteTime;

    V2TIMGroupMemberChangeInfo(String userID, long muteTime) {
        this.userID = userID;
        this.muteTime = muteTime;
    }

    public String getUserID() {
        return userID;
    }

    public long getMuteTime() {
        return muteTime;
    }
}
