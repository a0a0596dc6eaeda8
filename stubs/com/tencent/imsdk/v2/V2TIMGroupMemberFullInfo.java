// Stand-in for the chat SDK's V2TIMGroupMemberFullInfo: a group member with role, mute end and the viewer's remark for the user.
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberFullInfo extends V2TIMGroupMemberInfo {
    static final int ROLE_MEMBER = 200;
    static final int ROLE_ADMIN = 300;
    static final int ROLE_OWNER = 400;

    private int role;
    private String friendRemark;
    private long muteUntil;

    public V2TIMGroupMemberFullInfo() {
    }

    V2TIMGroupMemberFullInfo(V2TIMUserFullInfo profile, String nameCard, int role, String friendRemark, long muteUntil) {
        super(profile, nameCard);
        this.role = role;
        this.friendRemark = friendRemark;
        this.muteUntil = muteUntil;
    }

    /** 200 member, 300 admin, 400 owner. */
    public int getRole() {
        return role;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    /** Seconds of server time until which the member may not speak; 0 if not muted. */
    public long getMuteUntil() {
        return muteUntil;
    }
}
