// Stand-in for the chat SDK's V2TIMConversation: one conversation as its user sees it (peer user or group, name, avatar, receive option, unread count, last message, draft, pin, order, marks, conversation groups, @ mentions); a plain field bag that travels by Java serialization and JSON.
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

public class V2TIMConversation implements java.io.Serializable {
    private static final long serialVersionUID = 1L;

    public static final int V2TIM_C2C = 1;
    public static final int V2TIM_GROUP = 2;

    public static final long V2TIM_CONVERSATION_MARK_TYPE_STAR = 1L;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_UNREAD = 1L << 1;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_FOLD = 1L << 2;
    public static final long V2TIM_CONVERSATION_MARK_TYPE_HIDE = 1L << 3;

    String conversationID;
    int type;
    String userID;
    String groupID;
    String groupType;
    String showName;
    String faceUrl;
    int recvOpt;
    int unreadCount;
    V2TIMMessage lastMessage;
    String draftText;
    long draftTimestamp;
    boolean pinned;
    long orderKey;
    List<Long> markList = new ArrayList<>();
    List<String> conversationGroupList = new ArrayList<>();
    List<V2TIMGroupAtInfo> groupAtInfoList = new ArrayList<>();

    public V2TIMConversation() {
    }

    /** "c2c_" + the peer's user ID, or "group_" + the group ID. */
    public String getConversationID() {
        return conversationID;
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

    /** The group's type ("Work", "Public", ...); null for one-to-one. */
    public String getGroupType() {
        return groupType;
    }

    /** The peer's remark, nickname or user ID; the group's name. */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getRecvOpt() {
        return recvOpt;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }

    public String getDraftText() {
        return draftText;
    }

    /** Seconds; 0 without a draft. */
    public long getDraftTimestamp() {
        return draftTimestamp;
    }

    public boolean isPinned() {
        return pinned;
    }

    /** Larger is more recent activity. */
    public long getOrderKey() {
        return orderKey;
    }

    public List<Long> getMarkList() {
        return markList;
    }

    public List<String> getConversationGroupList() {
        return conversationGroupList;
    }

    public List<V2TIMGroupAtInfo> getGroupAtInfoList() {
        return groupAtInfoList;
    }
}
