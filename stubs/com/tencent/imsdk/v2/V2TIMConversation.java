// Stand-in for the chat SDK's V2TIMConversation: a conversation (type, peer user or group, receive option).
package com.tencent.imsdk.v2;

public class V2TIMConversation {
    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    private int type;
    private String userID;
    private String groupID;
    private int recvOpt;

    public V2TIMConversation() {
    }

    public int getType() {
        return type;
    }

    /** The peer of a one-to-one conversation. */
    public String getUserID() {
        return userID;
    }

    public String getGroupID() {
        return groupID;
    }

    public int getRecvOpt() {
        return recvOpt;
    }
}
