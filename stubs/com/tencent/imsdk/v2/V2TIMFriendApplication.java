// Stand-in for the chat SDK's V2TIMFriendApplication: a pending friend application as one side sees it (Serializable, since the project parcels it).
package com.tencent.imsdk.v2;

import java.io.Serializable;

public class V2TIMFriendApplication implements Serializable {
    /** acceptFriendApplication: agree and add the applicant back, so the friendship goes both ways. */
    public static final int V2TIM_FRIEND_ACCEPT_AGREE_AND_ADD = 1;
    /** type: the application came in to the viewer. */
    static final int TYPE_COME_IN = 1;
    /** type: the viewer sent it. */
    static final int TYPE_SEND_OUT = 2;

    private String userID;
    private String nickname;
    private String faceUrl;
    private String addSource;
    private String addWording;
    private long addTime;
    private int type;

    V2TIMFriendApplication(V2TIMUserFullInfo other, String addSource, String addWording, long addTime, int type) {
        this.userID = other.getUserID();
        this.nickname = other.getNickName();
        this.faceUrl = other.getFaceUrl();
        this.addSource = addSource;
        this.addWording = addWording;
        this.addTime = addTime;
        this.type = type;
    }

    /** The other side: the applicant for a received application, the addressee for a sent one. */
    public String getUserID() {
        return userID;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getAddSource() {
        return addSource;
    }

    public String getAddWording() {
        return addWording;
    }

    public long getAddTime() {
        return addTime;
    }

    /** 1 received, 2 sent. */
    public int getType() {
        return type;
    }
}
