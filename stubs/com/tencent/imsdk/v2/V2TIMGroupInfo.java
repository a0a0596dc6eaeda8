// Stand-in for the chat SDK's V2TIMGroupInfo: a group's profile as the viewer sees it (own role and receive option included); it remembers which setters were called so setGroupInfo changes only those fields.
package com.tencent.imsdk.v2;

public class V2TIMGroupInfo {
    // Bits of the fields a setter was called for.
    static final int FIELD_NAME = 1;
    static final int FIELD_FACE_URL = 1 << 1;
    static final int FIELD_NOTIFICATION = 1 << 2;
    static final int FIELD_ADD_OPT = 1 << 3;
    static final int FIELD_APPROVE_OPT = 1 << 4;

    private String groupID;
    private String groupType;
    private String groupName;
    private String faceUrl;
    private String notification;
    /** The stand-in's groups have no introduction (null). */
    private String introduction;
    private String owner;
    private int groupAddOpt;
    private int groupApproveOpt;
    private int memberCount;
    private boolean allMuted;
    private int role;
    private int recvOpt;

    private int setFields;

    public V2TIMGroupInfo() {
    }

    V2TIMGroupInfo(String groupID, String groupType, String groupName, String faceUrl, String notification, String owner,
                   int groupAddOpt, int groupApproveOpt, int memberCount, boolean allMuted, int role, int recvOpt) {
        this.groupID = groupID;
        this.groupType = groupType;
        this.groupName = groupName;
        this.faceUrl = faceUrl;
        this.notification = notification;
        this.owner = owner;
        this.groupAddOpt = groupAddOpt;
        this.groupApproveOpt = groupApproveOpt;
        this.memberCount = memberCount;
        this.allMuted = allMuted;
        this.role = role;
        this.recvOpt = recvOpt;
    }

    public String getGroupID() {
        return groupID;
    }

    /** createGroup: null or empty lets the server choose one. */
    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    /** "Work", "Public", "Meeting", "AVChatRoom" or "Community". */
    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
        setFields |= FIELD_NAME;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public void setFaceUrl(String faceUrl) {
        this.faceUrl = faceUrl;
        setFields |= FIELD_FACE_URL;
    }

    public String getNotification() {
        return notification;
    }

    public void setNotification(String notification) {
        this.notification = notification;
        setFields |= FIELD_NOTIFICATION;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getOwner() {
        return owner;
    }

    /** Who may join: 0 nobody, 1 after an admin approves, 2 anyone. */
    public int getGroupAddOpt() {
        return groupAddOpt;
    }

    public void setGroupAddOpt(int groupAddOpt) {
        this.groupAddOpt = groupAddOpt;
        setFields |= FIELD_ADD_OPT;
    }

    /** Who may invite: 0 and 1 the owner and admins, 2 any member. */
    public int getGroupApproveOpt() {
        return groupApproveOpt;
    }

    public void setGroupApproveOpt(int groupApproveOpt) {
        this.groupApproveOpt = groupApproveOpt;
        setFields |= FIELD_APPROVE_OPT;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isAllMuted() {
        return allMuted;
    }

    /** The viewer's role: 200 member, 300 admin, 400 owner, 0 not a member. */
    public int getRole() {
        return role;
    }

    /** The viewer's receive option for the group's messages. */
    public int getRecvOpt() {
        return recvOpt;
    }

    boolean isSet(int field) {
        return (setFields & field) != 0;
    }
}
