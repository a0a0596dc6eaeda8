// Stand-in for the chat SDK's V2TIMGroupApplication: a request to join a group as its owner or admins see it (Serializable, since the project parcels it).
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMGroupApplication implements Serializable {
    private String groupID;
    private String fromUser;
    private String fromUserNickName;
    private String fromUserFaceUrl;
    private String toUser;
    private long addTime;
    private String requestMsg;
    private String handledMsg;
    private int handleStatus;
    private int handleResult;
    private int applicationType;

    V2TIMGroupApplication(String groupID, V2TIMUserFullInfo from, String toUser, long addTime, String requestMsg,
                          String handledMsg, int handleStatus, int handleResult, int applicationType) {
        this.groupID = groupID;
        this.fromUser = from.getUserID();
        this.fromUserNickName = from.getNickName();
        this.fromUserFaceUrl = from.getFaceUrl();
        this.toUser = toUser;
        this.addTime = addTime;
        this.requestMsg = requestMsg;
        this.handledMsg = handledMsg;
        this.handleStatus = handleStatus;
        this.handleResult = handleResult;
        this.applicationType = applicationType;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public String getFromUserFaceUrl() {
        return fromUserFaceUrl;
    }

    /** Empty for a join request, which goes to the group's owner and admins. */
    public String getToUser() {
        return toUser;
    }

    /** Seconds of server time. */
    public long getAddTime() {
        return addTime;
    }

    public String getRequestMsg() {
        return requestMsg;
    }

    /** The reason the handler gave. */
    public String getHandledMsg() {
        return handledMsg;
    }

    /** 0 not handled, 1 handled by someone else, 2 handled by the viewer. */
    public int getHandleStatus() {
        return handleStatus;
    }

    /** 0 refused, 1 agreed. */
    public int getHandleResult() {
        return handleResult;
    }

    /** 0 a request to join. */
    public int getApplicationType() {
        return applicationType;
    }
}
