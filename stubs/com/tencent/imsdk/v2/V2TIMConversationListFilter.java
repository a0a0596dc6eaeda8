// Stand-in for the chat SDK's V2TIMConversationListFilter: which conversations a list or an unread count takes (type 0 any, a conversation group, a mark, only unread, only with @ mentions; unset parts take all).
package com.tencent.imsdk.v2;

public class V2TIMConversationListFilter {
    private int conversationType;
    private String conversationGroup;
    private long markType;
    private boolean hasUnreadCount;
    private boolean hasGroupAtInfo;

    public V2TIMConversationListFilter() {
    }

    public int getConversationType() {
        return conversationType;
    }

    public void setConversationType(int conversationType) {
        this.conversationType = conversationType;
    }

    public String getConversationGroup() {
        return conversationGroup;
    }

    public void setConversationGroup(String conversationGroup) {
        this.conversationGroup = conversationGroup;
    }

    public long getMarkType() {
        return markType;
    }

    public void setMarkType(long markType) {
        this.markType = markType;
    }

    public boolean getHasUnreadCount() {
        return hasUnreadCount;
    }

    public void setHasUnreadCount(boolean hasUnreadCount) {
        this.hasUnreadCount = hasUnreadCount;
    }

    public boolean getHasGroupAtInfo() {
        return hasGroupAtInfo;
    }

    public void setHasGroupAtInfo(boolean hasGroupAtInfo) {
        this.hasGroupAtInfo = hasGroupAtInfo;
    }

    boolean sameAs(V2TIMConversationListFilter o) {
        return conversationType == o.conversationType && markType == o.markType && hasUnreadCount == o.hasUnreadCount
                && hasGroupAtInfo == o.hasGroupAtInfo
                && (conversationGroup == null ? o.conversationGroup == null : conversationGroup.equals(o.conversationGroup));
    }

    boolean matches(V2TIMConversation c) {
        return (conversationType == 0 || conversationType == c.type)
                && (conversationGroup == null || c.conversationGroupList.contains(conversationGroup))
                && (markType == 0 || c.markList.contains(markType))
                && (!hasUnreadCount || c.unreadCount > 0)
                && (!hasGroupAtInfo || !c.groupAtInfoList.isEmpty());
    }
}
